// Stand-in for Minecraft 1.21.1's ServerPlayer, written for this project from its calls.
package net.minecraft.server.level;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer server;

    public ServerPlayer(MinecraftServer server) {
        this.server = server;
        server.players.add(this);
    }

    /** Goes to this player's client chat. */
    public void sendSystemMessage(Component message) {
        displayClientMessage(message, false);
    }
}
