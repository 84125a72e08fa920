// Stand-in for Minecraft 1.21.1's ServerGamePacketListenerImpl with NeoForge's channel query, written for this project from its calls.
package net.minecraft.server.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** A client with this mod has all of its channels; one without it has none. */
public class ServerGamePacketListenerImpl {
    private final boolean clientHasMod;

    public ServerGamePacketListenerImpl(boolean clientHasMod) {
        this.clientHasMod = clientHasMod;
    }

    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return clientHasMod;
    }
}
