/*
 * Registers one colored unit manager part item per AEColor and exposes lookup and item-tint
 * helpers. The helpers read the map held in ItemRegistry.PP2MP_UNIT_MANAGERS.
 */
package org.evbevex.part.unit.manager;

import appeng.api.util.AEColor;
import appeng.items.parts.ColoredPartItem;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import net.minecraft.util.FastColor;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.registries.DeferredHolder;

import org.evbevex.registry.ItemRegistry;

public final class Pp2mpUnitManagerItem {

    public static Map<AEColor, DeferredHolder<Item, ColoredPartItem<Pp2mpUnitManagerPart>>> register() {
        var result = new EnumMap<AEColor, DeferredHolder<Item, ColoredPartItem<Pp2mpUnitManagerPart>>>(AEColor.class);
        for (var color : AEColor.values()) {
            // Each id is the fixed prefix followed by the color's registry prefix, one id per
            // color.
            var id = "pp2mp_unit_manager_" + color.registryPrefix;
            result.put(color, ItemRegistry.ITEMS.register(id, () -> new ColoredPartItem<>(
                    new Item.Properties(),
                    Pp2mpUnitManagerPart.class,
                    Pp2mpUnitManagerPart::new,
                    color
            )));
        }
        // Callers get a read-only view of the color-to-holder map.
        return Collections.unmodifiableMap(result);
    }

    public static void registerItemColors(final RegisterColorHandlersEvent.Item event) {
        // Resolves every holder, so this must run after the items are registered.
        var managers = ItemRegistry.PP2MP_UNIT_MANAGERS.values().stream()
                .map(DeferredHolder::get)
                .toArray(Item[]::new);
        event.register((stack, tintIndex) -> {
            // The cast holds because every entry created by register is a ColoredPartItem.
            var item = (ColoredPartItem<?>) stack.getItem();
            int variant = item.getColor().getVariantByTintIndex(tintIndex);
            // Forces full alpha on the color variant chosen for this tint index.
            return FastColor.ARGB32.opaque(variant);
        }, managers);
    }

    public static ColoredPartItem<Pp2mpUnitManagerPart> get(AEColor color) {
        var holder = ItemRegistry.PP2MP_UNIT_MANAGERS.get(color);
        if (holder == null) {
            // A color with no registered holder fails fast instead of returning null.
            throw new IllegalArgumentException("Unregistered unit manager color: " + color);
        }
        return holder.get();
    }

    public static boolean isUnitManagerItem(Item item) {
        // A linear scan over all registered colors, comparing by identity.
        return ItemRegistry.PP2MP_UNIT_MANAGERS.values().stream()
                .anyMatch(holder -> holder.get() == item);
    }
}
