// Stand-in for TaCZ's IClientPlayerGunOperator (the LocalPlayer stand-in implements it), written for this project from its calls.
package com.tacz.guns.api.client.gameplay;

import net.minecraft.client.player.LocalPlayer;

public interface IClientPlayerGunOperator {
    static IClientPlayerGunOperator fromLocalPlayer(LocalPlayer player) {
        return (IClientPlayerGunOperator) player;
    }

    float getClientAimingProgress(float partialTicks);

    boolean isAim();
}
