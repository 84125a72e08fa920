/*
 * Runs the mod from a console. The first start registers a sample gun and three scopes with
 * TimelessAPI, builds TaczPipMod on a new mod bus and posts the setup, payload and command events
 * it listens for. Every start then gives fresh client and server players holding the gun with the
 * LPVO scope. main reads standard input line by line, handle turns each line into an action on
 * that world, and printSeen echoes new chat lines and the open screen. handle, command, tooltip,
 * hold and op all read the players that start puts on the Minecraft singleton, so start must run
 * first.
 */
package com.oblano.taczpip.example;

import com.oblano.taczpip.TaczPipMod;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.api.item.nbt.AttachmentItemDataAccessor;
import com.tacz.guns.client.resource.GunDisplayInstance;
import com.tacz.guns.client.resource.index.ClientAttachmentIndex;
import com.tacz.guns.item.AttachmentItem;
import com.tacz.guns.item.GunItem;
import com.tacz.guns.resource.index.CommonAttachmentIndex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/**
 * Example host: does the game's part on the stand-ins in stubs/ and no more. It loads the mod
 * as the loader would, joins a world with a small sample gun pack, and reads the player's input
 * from standard input.
 */
public final class ExampleHost {
    public static final ResourceLocation GUN = ResourceLocation.parse("tacz:sample_rifle");
    public static final ResourceLocation LPVO_SCOPE = ResourceLocation.parse("tacz:scope_lpvo_1_6");
    public static final ResourceLocation FIXED_SCOPE = ResourceLocation.parse("tacz:scope_fixed_4x");
    public static final ResourceLocation RED_DOT = ResourceLocation.parse("tacz:sight_red_dot");
    public static final GunItem GUN_ITEM = new GunItem("Sample Rifle");
    public static final AttachmentItem ATTACHMENT_ITEM = new AttachmentItem("Attachment");
    /**
     * Shared across starts; the mod's commands are registered into it only on the first start, so
     * later starts reuse the same command tree.
     */
    public static final CommandDispatcher<CommandSourceStack> DISPATCHER = new CommandDispatcher<>();

    /**
     * Set on the first start and never cleared, so registration and mod construction happen once
     * per JVM even when tests call start again.
     */
    private static boolean loaded;

    /**
     * Loads the mod once (mod bus, client setup, payloads, commands), then joins a new world with
     * the player holding the gun with the LPVO scope.
     */
    public static void start(boolean singleplayer) {
        if (!loaded) {
            loaded = true;
            // The tests rely on these entries: the LPVO reports base zooms 1x and 6x, the fixed
            // scope has views 1 and 2 with FOVs 60 and 17.5, the red dot is registered with false
            // and is not treated as an optic, and the gun's 55 is the model FOV used for a scope
            // without view FOVs.
            TimelessAPI.registerGunDisplay(GUN, new GunDisplayInstance(1.2f, 55.0f));
            TimelessAPI.registerAttachment(LPVO_SCOPE, new CommonAttachmentIndex(AttachmentType.SCOPE),
                    new ClientAttachmentIndex(true, new float[]{1.0f, 6.0f}, null, null));
            TimelessAPI.registerAttachment(FIXED_SCOPE, new CommonAttachmentIndex(AttachmentType.SCOPE),
                    new ClientAttachmentIndex(true, null, new int[]{1, 2}, new float[]{60.0f, 17.5f}));
            TimelessAPI.registerAttachment(RED_DOT, new CommonAttachmentIndex(AttachmentType.SCOPE),
                    new ClientAttachmentIndex(false, null, new int[]{1}, new float[]{60.0f}));

            // The mod is constructed before any event is posted so that its listeners are on the
            // bus; client setup and payload registration go to the mod bus, and commands go to the
            // global bus where the constructor hooked them.
            IEventBus modBus = BusBuilder.builder().build();
            new TaczPipMod(modBus);
            modBus.post(new FMLClientSetupEvent());
            modBus.post(new RegisterPayloadHandlersEvent());
            NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(DISPATCHER));
        }
        Minecraft mc = Minecraft.getInstance();
        // Each start replaces both players, the level, the screen and the chat log, and the
        // singleplayer flag goes to the new server.
        mc.serverPlayer = new ServerPlayer(new MinecraftServer(singleplayer));
        mc.player = new LocalPlayer();
        mc.level = new ClientLevel();
        mc.setScreen(null);
        mc.messages.clear();
        // The gun is in both hands before the login event, so handlers of that event see it.
        hold(gunWith(LPVO_SCOPE));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(mc.serverPlayer));
    }

    public static ItemStack gunWith(ResourceLocation scope) {
        return GUN_ITEM.create(GUN, scope);
    }

    /** Both ends of the connection hold the same stack, as if item sync were instant. */
    public static void hold(ItemStack stack) {
        Minecraft.getInstance().player.setMainHandItem(stack);
        Minecraft.getInstance().serverPlayer.setMainHandItem(stack);
    }

    /** Sets the zoom number of the gun's scope or of a loose scope, as TaCZ's zoom key does. */
    public static void setZoomNumber(ItemStack stack, int number) {
        // The scope tag is fetched before the item check. The number is stored as given, with no
        // range check, and a gun without a scope or any other item is left unchanged.
        CompoundTag scope = GUN_ITEM.getAttachmentTag(stack, AttachmentType.SCOPE);
        if (stack.getItem() == GUN_ITEM && scope != null) {
            scope.putInt(AttachmentItemDataAccessor.ZOOM_NUMBER_TAG, number);
            GUN_ITEM.setAttachmentTag(stack, AttachmentType.SCOPE, scope);
        } else if (stack.getItem() == ATTACHMENT_ITEM) {
            // A loose scope keeps the number in the stack's custom data instead of in an
            // attachment tag.
            CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putInt(AttachmentItemDataAccessor.ZOOM_NUMBER_TAG, number));
        }
    }

    /**
     * Both sides get the same level; tests use 2 to pass the operator checks.
     */
    public static void op(int level) {
        Minecraft.getInstance().player.setPermissionLevel(level);
        Minecraft.getInstance().serverPlayer.setPermissionLevel(level);
    }

    /** Runs a command as the player; a wrong one shows the dispatcher's error in chat. */
    public static int command(String line) {
        // Returns the command's result; a syntax error is shown in chat and gives 0, and other
        // exceptions propagate.
        try {
            return DISPATCHER.execute(line, new CommandSourceStack(Minecraft.getInstance().serverPlayer));
        } catch (CommandSyntaxException e) {
            Minecraft.getInstance().show(Component.literal(e.getMessage()), false);
            return 0;
        }
    }

    public static List<String> tooltip() {
        ItemStack held = Minecraft.getInstance().player.getMainHandItem();
        // The list starts with the hover name and listeners append their own lines; the colour
        // codes written into the text stay in the strings that the tests compare.
        ItemTooltipEvent event = NeoForge.EVENT_BUS.post(new ItemTooltipEvent(held, new ArrayList<>(List.of(held.getHoverName()))));
        return event.getToolTip().stream().map(Component::getString).toList();
    }

    /** Handles one input line; false on quit. */
    public static boolean handle(String line) {
        Minecraft mc = Minecraft.getInstance();
        // A blank line yields a single empty word and falls to default, which prints nothing; for
        // example, "  zoom   2 " gives [zoom, 2].
        String[] words = line.trim().split("\\s+");
        switch (words[0]) {
            case "hold" -> {
                if (words.length > 2 && words[1].equals("item")) {
                    hold(ATTACHMENT_ITEM.create(ResourceLocation.parse(words[2])));
                } else if (words.length > 1 && words[1].equals("nothing")) {
                    hold(ItemStack.EMPTY);
                } else if (words.length > 1) {
                    hold(gunWith(ResourceLocation.parse(words[1])));
                }
            }
            case "aim" -> mc.player.setAiming(words.length > 1 && words[1].equals("on"));
            // zoom, scroll, click and op parse their words unchecked, so a missing or non-numeric
            // word throws out of handle and ends main.
            case "zoom" -> setZoomNumber(mc.player.getMainHandItem(), Integer.parseInt(words[1]));
            case "alt" -> InputConstants.setKeyDown(InputConstants.KEY_LALT, words.length > 1 && words[1].equals("on"));
            case "scroll" -> NeoForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(Double.parseDouble(words[1])));
            case "tooltip" -> tooltip().forEach(text -> System.out.println("[tooltip] " + text));
            case "click" -> {
                if (mc.screen != null) {
                    mc.screen.mouseClicked(Double.parseDouble(words[1]), Double.parseDouble(words[2]), 0);
                }
            }
            case "op" -> op(Integer.parseInt(words[1]));
            case "quit" -> {
                // Listeners get the logout before the loop stops, and main still prints what this
                // last line produced.
                NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
                return false;
            }
            default -> {
                // Commands are recognised on the untrimmed line, so spaces before the slash make
                // it unknown input.
                if (line.startsWith("/")) {
                    command(line.substring(1));
                } else if (!line.isBlank()) {
                    System.out.println("Unknown input: " + line);
                }
            }
        }
        return true;
    }

    /** Prints what the player sees: new chat and action-bar lines, and the open screen. */
    private static void printSeen(int[] shown) {
        Minecraft mc = Minecraft.getInstance();
        // shown[0] is a cursor that main keeps across calls, so each chat line prints once.
        for (; shown[0] < mc.messages.size(); shown[0]++) {
            System.out.println(mc.messages.get(shown[0]));
        }
        if (mc.screen != null) {
            GuiGraphics graphics = new GuiGraphics();
            // The screen is rendered with the mouse at 0, 0 into a fresh GuiGraphics, and all the
            // text it draws is printed on one line.
            mc.screen.render(graphics, 0, 0, 0.0f);
            System.out.println("[screen] " + String.join(" | ", graphics.drawnText));
            for (AbstractWidget widget : mc.screen.getWidgets()) {
                System.out.println("  [widget] " + widget);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        // Singleplayer unless --multiplayer appears among the arguments.
        boolean singleplayer = !List.of(args).contains("--multiplayer");
        start(singleplayer);
        System.out.println("Joined a " + (singleplayer ? "singleplayer" : "multiplayer") + " world holding "
                + Minecraft.getInstance().player.getMainHandItem().getHoverName().getString() + " with " + LPVO_SCOPE
                + ". Type /pip ..., hold <id> | hold item <id> | hold nothing, zoom <n>, aim on|off, alt on|off,"
                + " scroll <d>, tooltip, click <x> <y>, op <level>, quit.");
        int[] shown = {0};
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // End of input leaves the loop without the logout event that quit posts.
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            System.out.println("> " + line);
            boolean more = handle(line);
            printSeen(shown);
            if (!more) {
                break;
            }
        }
    }
}
