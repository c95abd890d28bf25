// Stand-in for Minecraft's net.minecraft.world.item.Items: only AIR, the item of empty stacks.
package net.minecraft.world.item;

public final class Items {
    public static final Item AIR = new Item(new Item.Properties());

    private Items() {
    }
}
