// Stand-in for Minecraft 1.21.1's ServerPlayer, written for this project from its calls.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(true);
    private final GameProfile gameProfile = new GameProfile();

    public ServerPlayer(MinecraftServer server) {
        this.server = server;
        server.players.add(this);
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    /** Goes to this player's client chat. */
    public void sendSystemMessage(Component message) {
        displayClientMessage(message, false);
    }
}
