// Stand-in for FML's net.neoforged.fml.event.lifecycle.InterModEnqueueEvent: the time to send messages to other mods.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;

/**
 * Lacks FML's enqueueWork.
 */
public class InterModEnqueueEvent extends Event {
}
