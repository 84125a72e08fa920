// Stand-in for NeoForge's PayloadRegistrar (records each payload's codec and handler for the in-process loopback), written for this project from its calls.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    public record Registration(StreamCodec<? super FriendlyByteBuf, ?> codec, IPayloadHandler<?> handler) {
    }

    private static final Map<ResourceLocation, Registration> TO_CLIENT = new HashMap<>();
    private static final Map<ResourceLocation, Registration> TO_SERVER = new HashMap<>();

    /**
     * Returns itself unchanged, while NeoForge's registrar records the version for channel
     * negotiation.
     */
    public PayloadRegistrar versioned(String version) {
        return this;
    }

    /**
     * Has no effect here, while in NeoForge it lets a peer lacking the channel still connect.
     */
    public PayloadRegistrar optional() {
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        TO_CLIENT.put(type.id(), new Registration(codec, handler));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        TO_SERVER.put(type.id(), new Registration(codec, handler));
        return this;
    }

    public static Registration registration(ResourceLocation id, boolean toClient) {
        Registration registration = (toClient ? TO_CLIENT : TO_SERVER).get(id);
        if (registration == null) {
            throw new IllegalStateException("No " + (toClient ? "client" : "server") + " handler registered for " + id);
        }
        return registration;
    }

    public static Set<ResourceLocation> registeredIds(boolean toClient) {
        return (toClient ? TO_CLIENT : TO_SERVER).keySet();
    }
}
