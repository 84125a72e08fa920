/*
 * Drives the network code through posted events and packets sent to the server. Login sends the
 * scope table to the client and logout drops it, the admin save packet writes a scope entry, and
 * the apply-gun-NBT packet writes or clears the pip tag. Results are read back from LpvoConfig,
 * pip() and the chat messages in seen().
 */
package com.oblano.taczpip.network;

import static com.oblano.taczpip.TestHost.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.oblano.taczpip.config.LpvoConfig;
import com.oblano.taczpip.example.ExampleHost;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/** J14, and the permission branches of the packets that NetworkHandler registered. */
class PacketsTest {

    @Test
    void loginSendsTheServerTableAndLogoutClearsIt() {
        fresh(false);
        LpvoConfig.setScopeSetting("tacz:scope_acog", new LpvoConfig.ScopeSetting(2.0f, 5.0f, 1.5f, 30.0f, 2.0f, 4.0f, true));

        // Logging in over a connection built with false leaves the client non-authoritative; only
        // the connection built with true delivers the table.
        mc().serverPlayer.connection = new ServerGamePacketListenerImpl(false);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(mc().serverPlayer));
        assertFalse(LpvoConfig.isServerAuthoritative());

        mc().serverPlayer.connection = new ServerGamePacketListenerImpl(true);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(mc().serverPlayer));

        assertTrue(LpvoConfig.isServerAuthoritative());
        // The acog entry set before login arrives whole, with its model FOV, clicks and lpvo flag
        // as well as its min and max.
        LpvoConfig.ScopeSetting synced = LpvoConfig.getActiveScopes().get("tacz:scope_acog");
        assertEquals(5.0f, synced.max);
        assertEquals(30.0f, synced.modelFov);
        assertEquals(4.0f, synced.clicks);
        assertTrue(synced.lpvo);

        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        assertFalse(LpvoConfig.isServerAuthoritative());
    }

    @Test
    void adminSaveNeedsTheSingleplayerOwnerOrAnOperator() {
        PacketAdminSaveScope save = new PacketAdminSaveScope("tacz:scope_acog", 2.0f, 8.0f, 2.0f, 30.0f, 1.5f, 3.0f, true);

        fresh(true);
        ServerPlayer owner = mc().serverPlayer;
        // The LAN guest's save is refused, and no entry is added.
        joinAsLanGuest();
        PacketDistributor.sendToServer(save);
        assertFalse(LpvoConfig.getScopes().containsKey("tacz:scope_acog"));

        mc().serverPlayer = owner;
        PacketDistributor.sendToServer(save);
        assertEquals(8.0f, LpvoConfig.getScopes().get("tacz:scope_acog").max);
        assertTrue(seen().contains("Optic settings saved for scope tacz:scope_acog."), seen());

        // Outside the fresh(true) setup, a plain player is refused with a chat message until
        // ExampleHost.op(2) is called.
        fresh(false);
        PacketDistributor.sendToServer(save);
        assertFalse(LpvoConfig.getScopes().containsKey("tacz:scope_acog"));
        assertTrue(seen().contains("Only operators can change optic settings."), seen());

        ExampleHost.op(2);
        PacketDistributor.sendToServer(save);
        assertTrue(LpvoConfig.getScopes().containsKey("tacz:scope_acog"));
    }

    @Test
    void adminSaveIgnoresAnEmptyScopeId() {
        fresh(true);
        PacketDistributor.sendToServer(new PacketAdminSaveScope(null, 2.0f, 8.0f, 2.0f, 30.0f, 1.5f, 3.0f, true));
        assertEquals(1, LpvoConfig.getScopes().size());
        // A null id saves nothing, leaves only the seeded entry and sends no message at all.
        assertEquals("", seen());
    }

    @Test
    void applyGunNbtNeedsAnOperatorAndAnEmptyTagClears() {
        CompoundTag tag = new CompoundTag();
        tag.putFloat("ZoomAll", 3.0f);

        fresh(true);
        // The fresh(true) player who could save scope settings above is refused here, so applying
        // NBT needs an operator even then.
        PacketDistributor.sendToServer(new PacketApplyGunNbt(tag));
        assertNull(pip());
        assertTrue(seen().contains("Only operators can change optic settings."), seen());

        ExampleHost.op(2);
        PacketDistributor.sendToServer(new PacketApplyGunNbt(tag));
        assertEquals(3.0f, pip().getFloat("ZoomAll"));

        // A null tag clears the pip tag instead of writing an empty one.
        PacketDistributor.sendToServer(new PacketApplyGunNbt(null));
        assertNull(pip());
    }
}
