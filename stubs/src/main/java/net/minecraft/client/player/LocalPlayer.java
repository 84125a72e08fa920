// Stand-in for Minecraft 1.21.1's LocalPlayer; as in the game with TaCZ, it is also TaCZ's client gun operator, written for this project from its calls.
package net.minecraft.client.player;

import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;

import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player implements IClientPlayerGunOperator {
    private boolean aiming;

    public void setAiming(boolean aiming) {
        this.aiming = aiming;
    }

    @Override
    public boolean isAim() {
        return aiming;
    }

    /** Aiming is taken as complete at once. */
    @Override
    public float getClientAimingProgress(float partialTicks) {
        return aiming ? 1.0f : 0.0f;
    }
}
