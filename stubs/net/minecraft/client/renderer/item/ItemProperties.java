// Stand-in for Minecraft's net.minecraft.client.renderer.item.ItemProperties: only the members this mod calls.
package net.minecraft.client.renderer.item;

public class ItemProperties {
}
