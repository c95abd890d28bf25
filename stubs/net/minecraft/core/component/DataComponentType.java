// Stand-in for Minecraft's net.minecraft.core.component.DataComponentType: only the members this mod calls.
package net.minecraft.core.component;

public class DataComponentType {
}
