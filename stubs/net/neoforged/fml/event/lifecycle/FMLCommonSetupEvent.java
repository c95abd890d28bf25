// Stand-in for FML's net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent: only the members this mod calls.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;

public class FMLCommonSetupEvent extends Event {
    /** The stand-in host is single-threaded, so queued work runs at once. */
    public void enqueueWork(Runnable work) {
        // Unlike FML's, which returns a CompletableFuture, this returns nothing.
        work.run();
    }
}
