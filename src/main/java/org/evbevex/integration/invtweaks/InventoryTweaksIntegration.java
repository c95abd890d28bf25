/*
 * During inter-mod enqueue, sends two blacklist-screen messages to invtweaks naming the pattern
 * screen classes, with each name supplied lazily by a method reference.
 */
package org.evbevex.integration.invtweaks;

import net.neoforged.fml.InterModComms;
import net.neoforged.fml.event.lifecycle.InterModEnqueueEvent;

import org.evbevex.client.screen.Pp2mpCompactPatternScreen;
import org.evbevex.client.screen.Pp2mpPatternScreen;

public final class InventoryTweaksIntegration {
    /**
     * Not instantiable; only the static register is used.
     */
    private InventoryTweaksIntegration() {
    }

    public static void register(InterModEnqueueEvent event) {
        InterModComms.sendTo("ae2_batchcraft", "invtweaks", "blacklist-screen",
                Pp2mpPatternScreen.class::getName);
        InterModComms.sendTo("ae2_batchcraft", "invtweaks", "blacklist-screen",
                Pp2mpCompactPatternScreen.class::getName);
    }
}
