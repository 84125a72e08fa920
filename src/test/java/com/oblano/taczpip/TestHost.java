/*
 * Brings the shared example world back to a known start for each test. start replaces the players
 * and the held gun, then the LPVO config settings get fixed values, the config file is deleted and
 * reloaded, server-sent config is cleared, left Alt is released and chat is emptied. This is all
 * static or singleton state, so a skipped step lets one test's changes reach the next.
 */
package com.oblano.taczpip;

import com.oblano.taczpip.common.ScopeHelper;
import com.oblano.taczpip.config.LpvoConfig;
import com.oblano.taczpip.example.ExampleHost;
import com.mojang.blaze3d.platform.InputConstants;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.FMLPaths;

/** The example host's world, brought back to its start before each test. */
public final class TestHost {
    public static final Path CONFIG = FMLPaths.CONFIGDIR.get().resolve("tacz_pip_lpvo.json");

    public static void fresh(boolean singleplayer) {
        ExampleHost.start(singleplayer);
        LpvoConfig.setMouseWheelEnabled(true);
        LpvoConfig.setRequireAltKey(false);
        LpvoConfig.setDefaultStep(1.5f);
        LpvoConfig.setScopeModelFov(0.0f);
        LpvoConfig.setDefaultOpticScale(1.85f);
        writeConfig(null);
        LpvoConfig.clearServerConfig();
        // Only left Alt is released here, so a test that presses right Alt must release it itself.
        InputConstants.setKeyDown(InputConstants.KEY_LALT, false);
        mc().messages.clear();
    }

    /** Writes the config file (or deletes it, for null) and loads it. */
    public static void writeConfig(String json) {
        try {
            if (json == null) {
                Files.deleteIfExists(CONFIG);
            } else {
                Files.writeString(CONFIG, json);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        LpvoConfig.load();
    }

    /** The client becomes a guest of the singleplayer world opened to LAN, holding the same stack. */
    public static void joinAsLanGuest() {
        // The stack is read before the server player is replaced by a new one on the same server,
        // then held again on both sides. The new player is not the one that opened the world, so
        // commands limited to the owner refuse it.
        ItemStack stack = held();
        mc().serverPlayer = new ServerPlayer(mc().serverPlayer.server);
        ExampleHost.hold(stack);
    }

    public static Minecraft mc() {
        return Minecraft.getInstance();
    }

    public static ItemStack held() {
        return mc().player.getMainHandItem();
    }

    public static CompoundTag pip() {
        return ScopeHelper.getPipOpticsTag(held());
    }

    public static String seen() {
        return String.join("\n", mc().messages);
    }
}
