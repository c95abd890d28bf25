// Stand-in for Minecraft's net.minecraft.world.item.ItemDisplayContext: only named by model code here.
package net.minecraft.world.item;

/**
 * Only NONE here; Minecraft's enum also has the hand, head, GUI, ground and fixed contexts.
 */
public enum ItemDisplayContext {
    NONE
}
