// Stand-in for Minecraft's net.minecraft.world.inventory.InventoryMenu: only the members this mod calls.
package net.minecraft.world.inventory;

public class InventoryMenu {
}
