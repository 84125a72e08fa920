// Stand-in for Minecraft 1.21.1's CommandSourceStack, written for this project from its calls.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class CommandSourceStack {
    private final Entity entity;

    /** A null entity is the server console. */
    public CommandSourceStack(Entity entity) {
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }

    /** The console may do anything; a player as far as its permission level goes. */
    public boolean hasPermission(int level) {
        return entity == null || entity instanceof Player player && player.hasPermissions(level);
    }

    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        send(message.get());
    }

    public void sendFailure(Component message) {
        send(message);
    }

    private void send(Component message) {
        if (entity instanceof ServerPlayer player) {
            player.sendSystemMessage(message);
        } else {
            System.out.println("[server console] " + message.getString());
        }
    }
}
