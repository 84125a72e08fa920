/*
 * An empty payload that tells the receiving client to open the optics admin menu. TYPE names it,
 * STREAM_CODEC writes no bytes and reads back a new empty record, and handle only schedules the
 * opening.
 */
package com.oblano.taczpip.network;

import com.oblano.taczpip.client.ClientModHandler;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record PacketOpenAdminGui() implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<PacketOpenAdminGui> TYPE =
        new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("tacz_pip", "open_admin_gui"));

    /**
     * The packet carries no data.
     */
    public static final StreamCodec<FriendlyByteBuf, PacketOpenAdminGui> STREAM_CODEC = StreamCodec.of(
        (buf, msg) -> { },
        buf -> new PacketOpenAdminGui()
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * enqueueWork moves the call off the network thread onto the main client thread, where the
     * screen and player live; openAdminMenu itself reports in chat when it refuses.
     */
    public static void handle(PacketOpenAdminGui msg, IPayloadContext ctx) {
        // The client checks permission and the held item itself before opening the screen.
        ctx.enqueueWork(() -> ClientModHandler.openAdminMenu(Minecraft.getInstance()));
    }
}
