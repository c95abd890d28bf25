// Stand-in for NeoForge's net.neoforged.neoforge.registries.DeferredItem: a DeferredHolder for items.
package net.neoforged.neoforge.registries;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;

/**
 * Unlike NeoForge's DeferredItem, this stub is not an ItemLike and has no toStack methods.
 */
public class DeferredItem<T extends Item> extends DeferredHolder<Item, T> {
    DeferredItem(ResourceKey<Item> key) {
        super(key);
    }
}
