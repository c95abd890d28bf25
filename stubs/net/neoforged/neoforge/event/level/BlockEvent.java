// Stand-in for NeoForge's net.neoforged.neoforge.event.level.BlockEvent: only the members this mod calls.
package net.neoforged.neoforge.event.level;

public class BlockEvent {
}
