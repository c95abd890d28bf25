// Stand-in for Minecraft's net.minecraft.world.item.component.ItemContainerContents: only the members this mod calls.
package net.minecraft.world.item.component;

public class ItemContainerContents {
}
