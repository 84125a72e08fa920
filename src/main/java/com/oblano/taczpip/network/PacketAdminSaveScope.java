/*
 * Client request to store one scope's zoom settings in the server config. Encode and decode move
 * eight fields in the same fixed order. The handler runs on the main thread, checks permission,
 * saves through LpvoConfig, then broadcasts the whole table to all players. Clients that already
 * have a table are kept in step this way.
 */
package com.oblano.taczpip.network;

import com.oblano.taczpip.config.LpvoConfig;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record PacketAdminSaveScope(
        String scopeId,
        float min,
        float max,
        float step,
        float modelFov,
        float opticScale,
        float clicks,
        boolean lpvo
) implements CustomPacketPayload {
    
    public static final CustomPacketPayload.Type<PacketAdminSaveScope> TYPE =
        new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("tacz_pip", "admin_save_scope"));

    public static final StreamCodec<FriendlyByteBuf, PacketAdminSaveScope> STREAM_CODEC = StreamCodec.of(
        (buf, msg) -> msg.encode(buf),
        PacketAdminSaveScope::decode
    );

    public void encode(FriendlyByteBuf buf) {
        // A null id is sent as an empty string, which the handler rejects.
        buf.writeUtf(this.scopeId != null ? this.scopeId : "");
        buf.writeFloat(this.min);
        buf.writeFloat(this.max);
        buf.writeFloat(this.step);
        buf.writeFloat(this.modelFov);
        buf.writeFloat(this.opticScale);
        buf.writeFloat(this.clicks);
        buf.writeBoolean(this.lpvo);
    }

    /**
     * Reads fields in exactly the order encode writes them; any change must be made on both sides.
     */
    public static PacketAdminSaveScope decode(FriendlyByteBuf buf) {
        String scopeId = buf.readUtf();
        float min = buf.readFloat();
        float max = buf.readFloat();
        float step = buf.readFloat();
        float modelFov = buf.readFloat();
        float opticScale = buf.readFloat();
        float clicks = buf.readFloat();
        boolean lpvo = buf.readBoolean();

        return new PacketAdminSaveScope(scopeId, min, max, step, modelFov, opticScale, clicks, lpvo);
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Runs on the main thread. Saving needs permission level 2, except for the owner of a
     * singleplayer world (not for guests once it is opened to LAN).
     */
    public static void handle(PacketAdminSaveScope msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) {
                return;
            }

            boolean isSingleplayerOwner = player.server.isSingleplayerOwner(player.getGameProfile());
            if (!isSingleplayerOwner && !player.hasPermissions(2)) {
                player.sendSystemMessage(Component.translatable("message.tacz_pip.admin_only"));
                return;
            }

            // Checked after permission, so an empty id from an admin is dropped without any
            // message.
            if (msg.scopeId() == null || msg.scopeId().isEmpty()) {
                return;
            }

            LpvoConfig.ScopeSetting setting = new LpvoConfig.ScopeSetting(
                msg.min(),
                msg.max(),
                msg.step(),
                msg.modelFov(),
                msg.opticScale(),
                msg.clicks(),
                msg.lpvo()
            );

            LpvoConfig.setScopeSetting(msg.scopeId(), setting);
            // The full table is resent rather than the single entry, so every client replaces its
            // copy with the server's.
            PacketDistributor.sendToAllPlayers(new PacketSyncScopeConfig(LpvoConfig.getScopes()));

            player.sendSystemMessage(
                Component.translatable("gui.tacz_pip.saved_scope_success", msg.scopeId())
            );
        });
    }
}
