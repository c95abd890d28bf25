// Stand-in for Minecraft's net.minecraft.world.inventory.MenuType: only named and compared by identity here.
package net.minecraft.world.inventory;

public class MenuType<T extends AbstractContainerMenu> {
}
