// Stand-in for Minecraft 1.21.1's Camera (plain), written for this project from its calls.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;

public class Camera {
    private Entity entity;

    public Entity getEntity() {
        return entity;
    }
}
