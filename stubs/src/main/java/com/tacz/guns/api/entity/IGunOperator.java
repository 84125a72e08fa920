// Stand-in for TaCZ's IGunOperator (plain: only a mixin names it), written for this project from its calls.
package com.tacz.guns.api.entity;

import net.minecraft.world.entity.LivingEntity;

public interface IGunOperator {
    static IGunOperator fromLivingEntity(LivingEntity entity) {
        return (IGunOperator) entity;
    }

    float getSynAimingProgress();
}
