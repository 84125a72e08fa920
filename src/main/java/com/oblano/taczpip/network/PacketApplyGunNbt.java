/*
 * Admin request to write a picture-in-picture optics tag onto the server-side copy of the item in
 * the sender's main hand. An empty tag clears it instead. The tag is sent as NBT, and a null tag
 * is turned into an empty one on both encode and decode. The handler therefore never sees null.
 */
package com.oblano.taczpip.network;

import com.oblano.taczpip.common.ScopeHelper;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record PacketApplyGunNbt(CompoundTag pipTag) implements CustomPacketPayload {
    
    public static final CustomPacketPayload.Type<PacketApplyGunNbt> TYPE =
        new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("tacz_pip", "apply_gun_nbt"));

    public static final StreamCodec<FriendlyByteBuf, PacketApplyGunNbt> STREAM_CODEC = StreamCodec.of(
        (buf, msg) -> msg.encode(buf),
        PacketApplyGunNbt::decode
    );

    public void encode(FriendlyByteBuf buf) {
        buf.writeNbt(this.pipTag != null ? this.pipTag : new CompoundTag());
    }

    public static PacketApplyGunNbt decode(FriendlyByteBuf buf) {
        // readNbt may yield null; it is normalized to an empty tag, which means clear.
        CompoundTag tag = buf.readNbt();
        return new PacketApplyGunNbt(tag != null ? tag : new CompoundTag());
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(PacketApplyGunNbt msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) {
                return;
            }

            // Here only permission level 2 is checked; there is no singleplayer-owner exception.
            if (!player.hasPermissions(2)) {
                player.sendSystemMessage(Component.translatable("message.tacz_pip.admin_only"));
                return;
            }

            ItemStack held = player.getMainHandItem();
            if (held.isEmpty()) {
                // An empty hand ends the request without any message.
                return;
            }

            if (msg.pipTag().isEmpty()) {
                ScopeHelper.clearPipOpticsTag(held);
            } else {
                ScopeHelper.setPipOpticsTag(held, msg.pipTag());
            }

            // Marks the inventory dirty and broadcasts container changes, so the changed stack is
            // sent back to the client.
            player.getInventory().setChanged();
            if (player.containerMenu != null) {
                player.containerMenu.broadcastChanges();
            }

            player.sendSystemMessage(Component.translatable("gui.tacz_pip.saved_held_success"));
        });
    }
}
