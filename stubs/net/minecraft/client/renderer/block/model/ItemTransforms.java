// Stand-in for Minecraft's net.minecraft.client.renderer.block.model.ItemTransforms: only named as a type by this mod.
package net.minecraft.client.renderer.block.model;

public class ItemTransforms {
}
