/*
 * Wires the client side together. init puts the setup listener on the mod bus and registers the
 * scope helper, the zoom handler and this class on the game event bus so their static
 * @SubscribeEvent methods receive events. Setup creates the PiP render targets and registers the
 * dynamic lens texture. openAdminMenu opens the admin screen only for a single-player host or a
 * player with permission level 2 who holds an optic scope. Logging out drops any server-supplied
 * LPVO config.
 */
package com.oblano.taczpip.client;

import com.oblano.taczpip.TaczPipMod;
import com.oblano.taczpip.client.gui.RealScopesAdminScreen;
import com.oblano.taczpip.config.LpvoConfig;
import com.oblano.taczpip.render.PipRenderTarget;
import com.oblano.taczpip.render.PipTexture;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;

public class ClientModHandler {

    public static void init(IEventBus modEventBus) {
        modEventBus.addListener(ClientModHandler::onClientSetup);
        
        // Register all client event listeners in one location
        NeoForge.EVENT_BUS.register(ClientScopeHelper.class);
        NeoForge.EVENT_BUS.register(ClientLpvoHandler.class);
        NeoForge.EVENT_BUS.register(ClientModHandler.class);
    }

    public static void onClientSetup(FMLClientSetupEvent event) {
        // enqueueWork defers render target creation and texture registration to the main client
        // thread, since setup events may run in parallel.
        event.enqueueWork(() -> {
            // Initialize render targets
            PipRenderTarget.init();
            
            // Register dynamic texture
            Minecraft mc = Minecraft.getInstance();
            if (mc.getTextureManager() != null) {
                // The PiP texture is registered under a fixed location, which the lens can then
                // reference.
                mc.getTextureManager().register(TaczPipMod.PIP_LENS_LOCATION, new PipTexture());
                TaczPipMod.LOGGER.info("[TACZ-PiP] Registered dynamic PiP lens texture at: {}", TaczPipMod.PIP_LENS_LOCATION);
            }
        });
    }

    // ==========================================
    // Admin Console / Admin GUI Triggering Helpers
    // ==========================================

    public static void openAdminMenu(Minecraft mc) {
        if (mc.player == null) return;

        // Check operator status: singleplayer worlds are host-operated, multiplayer requires OP permission level 2
        boolean isSingleplayer = mc.hasSingleplayerServer();
        // In a single-player world the host always passes; otherwise the player needs permission
        // level 2.
        boolean hasPermission = isSingleplayer || mc.player.hasPermissions(2);

        if (!hasPermission) {
            mc.player.displayClientMessage(Component.translatable("message.tacz_pip.admin_only"), false);
            return;
        }

        ItemStack held = mc.player.getMainHandItem();
        // The admin screen receives the held stack and its scope id; without an optic scope the
        // player gets a message instead.
        if (!held.isEmpty() && ClientScopeHelper.isOpticScope(held)) {
            ResourceLocation scopeId = ClientScopeHelper.getScopeId(held);
            mc.setScreen(new RealScopesAdminScreen(held, scopeId));
        } else {
            mc.player.displayClientMessage(Component.translatable("message.tacz_pip.no_scope_held"), false);
        }
    }



    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clearing the server-sent LPVO config on logout stops the next world from inheriting it.
        LpvoConfig.clearServerConfig();
    }
}
