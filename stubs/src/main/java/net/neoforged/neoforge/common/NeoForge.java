// Stand-in for NeoForge's NeoForge class: its game bus is a real bus from net.neoforged:bus, written for this project from its calls.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public final class NeoForge {
    public static final IEventBus EVENT_BUS = BusBuilder.builder().build();
}
