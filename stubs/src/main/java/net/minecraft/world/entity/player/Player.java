// Stand-in for Minecraft 1.21.1's Player, written for this project from its calls.
package net.minecraft.world.entity.player;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class Player extends LivingEntity {
    public AbstractContainerMenu containerMenu = new AbstractContainerMenu();
    private final Inventory inventory = new Inventory();
    private int permissionLevel;

    public Inventory getInventory() {
        return inventory;
    }

    public boolean hasPermissions(int level) {
        return permissionLevel >= level;
    }

    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    /** Shown on this process's one client, in chat or on the action bar. */
    public void displayClientMessage(Component message, boolean actionBar) {
        Minecraft.getInstance().show(message, actionBar);
    }
}
