// Stand-in for Minecraft's net.minecraft.world.item.Items: AIR, the item of empty stacks, and a few plain items.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Items {
    /**
     * AIR is not put in the item registry here, unlike Minecraft, where it is registered.
     */
    public static final Item AIR = new Item(new Item.Properties());
    public static final Item IRON_INGOT = register("iron_ingot");
    public static final Item GOLD_INGOT = register("gold_ingot");

    private Items() {
    }

    private static Item register(String path) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(path),
                new Item(new Item.Properties()));
    }
}
