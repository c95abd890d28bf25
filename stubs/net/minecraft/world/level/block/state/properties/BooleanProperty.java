// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.BooleanProperty: only the members this mod calls.
package net.minecraft.world.level.block.state.properties;

public class BooleanProperty {
}
