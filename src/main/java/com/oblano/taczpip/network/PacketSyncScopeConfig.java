/*
 * Server-to-client copy of the whole scope settings table, keyed by scope id. It is written as a
 * count followed by, for each entry, the id, six floats and a boolean. Decode rebuilds a HashMap
 * from this. The client stores it through LpvoConfig.setServerConfig on the main thread. It is
 * sent at login and after every admin save.
 */
package com.oblano.taczpip.network;

import com.oblano.taczpip.config.LpvoConfig;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record PacketSyncScopeConfig(Map<String, LpvoConfig.ScopeSetting> scopes) implements CustomPacketPayload {
    
    public static final CustomPacketPayload.Type<PacketSyncScopeConfig> TYPE =
        new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("tacz_pip", "sync_scope_config"));

    public static final StreamCodec<FriendlyByteBuf, PacketSyncScopeConfig> STREAM_CODEC = StreamCodec.of(
        (buf, msg) -> msg.encode(buf),
        PacketSyncScopeConfig::decode
    );

    public void encode(FriendlyByteBuf buf) {
        // The count prefix tells decode how many entries to read; an empty map sends just 0.
        buf.writeVarInt(this.scopes.size());
        for (Map.Entry<String, LpvoConfig.ScopeSetting> entry : this.scopes.entrySet()) {
            buf.writeUtf(entry.getKey());
            
            LpvoConfig.ScopeSetting s = entry.getValue();
            buf.writeFloat(s.min);
            buf.writeFloat(s.max);
            buf.writeFloat(s.step);
            buf.writeFloat(s.modelFov);
            buf.writeFloat(s.opticScale);
            buf.writeFloat(s.clicks);
            buf.writeBoolean(s.lpvo);
        }
    }

    public static PacketSyncScopeConfig decode(FriendlyByteBuf buf) {
        int size = buf.readVarInt();
        // Sized from the count; a repeated id would keep the last entry read.
        Map<String, LpvoConfig.ScopeSetting> map = new HashMap<>(size);
        
        for (int i = 0; i < size; i++) {
            String id = buf.readUtf();
            float min = buf.readFloat();
            float max = buf.readFloat();
            float step = buf.readFloat();
            float modelFov = buf.readFloat();
            float opticScale = buf.readFloat();
            float clicks = buf.readFloat();
            boolean lpvo = buf.readBoolean();
            
            map.put(id, new LpvoConfig.ScopeSetting(min, max, step, modelFov, opticScale, clicks, lpvo));
        }

        return new PacketSyncScopeConfig(map);
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(PacketSyncScopeConfig msg, IPayloadContext ctx) {
        // Deferred to the main thread, so the table is never replaced from the network thread
        // during a render.
        ctx.enqueueWork(() -> LpvoConfig.setServerConfig(msg.scopes()));
    }
}
