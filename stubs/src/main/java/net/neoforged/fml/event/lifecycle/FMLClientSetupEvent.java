// Stand-in for NeoForge FML's FMLClientSetupEvent (mod bus), written for this project from its calls.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;

public class FMLClientSetupEvent extends Event {
    /** The host posts this on its main thread, so the work runs at once. */
    public void enqueueWork(Runnable work) {
        work.run();
    }
}
