// Stand-in for NeoForge's net.neoforged.neoforge.common.util.BlockSnapshot: only the members this mod calls.
package net.neoforged.neoforge.common.util;

public class BlockSnapshot {
}
