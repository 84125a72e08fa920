// Stand-in for NeoForge's IPayloadContext, written for this project from its calls.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The loopback runs on one thread, so the work runs at once. */
    void enqueueWork(Runnable task);

    /** The receiving side's player. */
    Player player();
}
