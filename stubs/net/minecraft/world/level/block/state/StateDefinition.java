// Stand-in for Minecraft's net.minecraft.world.level.block.state.StateDefinition: only the members this mod calls.
package net.minecraft.world.level.block.state;

public class StateDefinition {
}
