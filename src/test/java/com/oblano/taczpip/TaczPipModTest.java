/*
 * Checks that one ExampleHost.start brings up the whole mod: the config file is written with the
 * LPVO scope, the four payload ids are registered in two sets keyed by the boolean, both the pip
 * and taczpip command roots run, and the lens texture is a PipTexture. start does this loading
 * only on its first call in a JVM, so this class must run before any other test calls start.
 */
package com.oblano.taczpip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.oblano.taczpip.example.ExampleHost;
import com.oblano.taczpip.render.PipTexture;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

/** J1 and J2: the mod loads on the stand-in host, as the loader starts it. Runs first. */
@Order(1)
class TaczPipModTest {

    @Test
    void loadsConfigPayloadsCommandsAndLensTexture() throws Exception {
        Path config = FMLPaths.CONFIGDIR.get().resolve("tacz_pip_lpvo.json");
        // The file is deleted first so that finding the LPVO id in it shows the mod's startup
        // wrote it.
        Files.deleteIfExists(config);

        ExampleHost.start(true);

        assertTrue(Files.readString(config).contains("\"tacz:scope_lpvo_1_6\""));

        assertEquals(Set.of(id("sync_scope_config"), id("open_admin_gui")), PayloadRegistrar.registeredIds(true));
        assertEquals(Set.of(id("admin_save_scope"), id("apply_gun_nbt")), PayloadRegistrar.registeredIds(false));

        assertEquals(1, ExampleHost.command("pip lpvo list"));
        assertEquals(1, ExampleHost.command("taczpip lpvo list"));

        assertInstanceOf(PipTexture.class, Minecraft.getInstance().getTextureManager().getTexture(TaczPipMod.PIP_LENS_LOCATION));
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("tacz_pip", path);
    }
}
