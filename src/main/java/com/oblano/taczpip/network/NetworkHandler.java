/*
 * Registers this mod's four payloads and sends the scope table to each player who joins with the
 * mod installed. init must be given the mod event bus: payload registration goes there, while the
 * login listener goes on the global bus. Two payloads run from client to server (admin saves), and
 * two run from server to client (config sync, opening the admin screen). Each handler forwards to
 * its packet class's static handle.
 */
package com.oblano.taczpip.network;

import com.oblano.taczpip.config.LpvoConfig;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class NetworkHandler {

    public static void init(IEventBus modEventBus) {
        modEventBus.addListener(NetworkHandler::registerPayloads);
        NeoForge.EVENT_BUS.addListener(NetworkHandler::onPlayerLoggedIn);
    }

    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // Payloads are versioned "1.0.0" and marked optional, so a side without the mod can still
        // connect.
        PayloadRegistrar registrar = event.registrar("tacz_pip").versioned("1.0.0").optional();

        registrar.playToClient(
            PacketSyncScopeConfig.TYPE,
            PacketSyncScopeConfig.STREAM_CODEC,
            (payload, context) -> PacketSyncScopeConfig.handle(payload, context)
        );

        registrar.playToServer(
            PacketAdminSaveScope.TYPE,
            PacketAdminSaveScope.STREAM_CODEC,
            (payload, context) -> PacketAdminSaveScope.handle(payload, context)
        );

        registrar.playToServer(
            PacketApplyGunNbt.TYPE,
            PacketApplyGunNbt.STREAM_CODEC,
            (payload, context) -> PacketApplyGunNbt.handle(payload, context)
        );

        registrar.playToClient(
            PacketOpenAdminGui.TYPE,
            PacketOpenAdminGui.STREAM_CODEC,
            (payload, context) -> PacketOpenAdminGui.handle(payload, context)
        );
    }

    private static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // A client without the mod has no channel for the table, and sending it there fails.
        if (!(event.getEntity() instanceof ServerPlayer player) || !player.connection.hasChannel(PacketSyncScopeConfig.TYPE)) {
            return;
        }

        // Sends a full snapshot of the server's current scope table.
        PacketDistributor.sendToPlayer(player, new PacketSyncScopeConfig(LpvoConfig.getScopes()));
    }
}
