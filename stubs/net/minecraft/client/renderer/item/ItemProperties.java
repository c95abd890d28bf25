// Stand-in for Minecraft's net.minecraft.client.renderer.item.ItemProperties: a table of item model properties.
package net.minecraft.client.renderer.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public class ItemProperties {
    private static final Map<Item, Map<ResourceLocation, ClampedItemPropertyFunction>> PROPERTIES = new HashMap<>();

    public static void register(Item item, ResourceLocation name, ClampedItemPropertyFunction property) {
        PROPERTIES.computeIfAbsent(item, i -> new HashMap<>()).put(name, property);
    }

    /** What the item renderer would read. */
    public static @Nullable ClampedItemPropertyFunction getProperty(ItemStack stack, ResourceLocation name) {
        // This stub looks only at per-item properties, while Minecraft checks generic ones such as
        // damage first.
        return PROPERTIES.getOrDefault(stack.getItem(), Map.of()).get(name);
    }
}
