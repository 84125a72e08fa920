/*
 * Mod entry point built with the mod event bus. It loads the LPVO config, registers network
 * payloads on that bus, hooks command registration on the global NeoForge bus, and initialises the
 * client handlers only when running on the client.
 */
package com.oblano.taczpip;

import com.oblano.taczpip.client.ClientModHandler;
import com.oblano.taczpip.command.PipOpticsCommand;
import com.oblano.taczpip.config.LpvoConfig;
import com.oblano.taczpip.network.NetworkHandler;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod("tacz_pip")
public class TaczPipMod {
    public static final Logger LOGGER = LoggerFactory.getLogger("tacz_pip");

    /**
     * Where the PiP lens texture is registered; the lens render type samples it.
     */
    public static final ResourceLocation PIP_LENS_LOCATION = ResourceLocation.fromNamespaceAndPath("tacz_pip", "pip_lens");

    public TaczPipMod(IEventBus modEventBus) {
        LpvoConfig.init();
        NetworkHandler.init(modEventBus);
        // Commands are added whenever RegisterCommandsEvent is posted on the global bus, as
        // ExampleHost does once.
        NeoForge.EVENT_BUS.addListener(PipOpticsCommand::onRegisterCommands);
        if (FMLEnvironment.dist.isClient()) {
            ClientModHandler.init(modEventBus);
        }
    }
}
