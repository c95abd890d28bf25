// Stand-in for Minecraft's net.minecraft.core.component.DataComponentMap: only the members this mod calls.
package net.minecraft.core.component;

public class DataComponentMap {
}
