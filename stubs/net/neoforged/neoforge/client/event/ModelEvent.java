// Stand-in for NeoForge's net.neoforged.neoforge.client.event.ModelEvent: only the members this mod calls.
package net.neoforged.neoforge.client.event;

public class ModelEvent {
}
