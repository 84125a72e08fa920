// Stand-in for NeoForge's PacketDistributor: an in-process loopback, as in a singleplayer world, written for this project from its calls.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Each payload is encoded, decoded and handed to the handler registered for the receiving side.
 * This process has one client: whatever goes to a player reaches it.
 */
public final class PacketDistributor {

    /** As in the game, a payload whose channel the player's client lacks is refused with an exception. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (!player.connection.hasChannel(payload.type())) {
            throw new UnsupportedOperationException("The client of this player has no channel for " + payload.type().id());
        }
        deliver(payload, true, Minecraft.getInstance().player);
        for (CustomPacketPayload more : payloads) {
            deliver(more, true, Minecraft.getInstance().player);
        }
    }

    public static void sendToAllPlayers(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (ServerPlayer player : Minecraft.getInstance().serverPlayer.server.players) {
            sendToPlayer(player, payload, payloads);
        }
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        deliver(payload, false, Minecraft.getInstance().serverPlayer);
        for (CustomPacketPayload more : payloads) {
            deliver(more, false, Minecraft.getInstance().serverPlayer);
        }
    }

    @SuppressWarnings("unchecked")
    private static void deliver(CustomPacketPayload payload, boolean toClient, Player receiver) {
        PayloadRegistrar.Registration registration = PayloadRegistrar.registration(payload.type().id(), toClient);
        StreamCodec<FriendlyByteBuf, CustomPacketPayload> codec = (StreamCodec<FriendlyByteBuf, CustomPacketPayload>) registration.codec();
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        codec.encode(buffer, payload);
        CustomPacketPayload received = codec.decode(buffer);
        ((IPayloadHandler<CustomPacketPayload>) registration.handler()).handle(received, new IPayloadContext() {
            @Override
            public void enqueueWork(Runnable task) {
                task.run();
            }

            @Override
            public Player player() {
                return receiver;
            }
        });
    }
}
