/*
 * Part item that places Pp2mpUnitBreakPortPart, creating each part through its constructor
 * reference. It can be enchanted both at an enchanting table and with enchanted books, and it
 * reports an enchantment value of 10.
 */
package org.evbevex.part.unit.port.item;

import appeng.items.parts.PartItem;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.evbevex.part.unit.port.part.Pp2mpUnitBreakPortPart;
import org.jspecify.annotations.NonNull;

public final class Pp2mpUnitBreakPortItem extends PartItem<Pp2mpUnitBreakPortPart> {
    public Pp2mpUnitBreakPortItem(Item.Properties properties) {
        super(properties, Pp2mpUnitBreakPortPart.class, Pp2mpUnitBreakPortPart::new);
    }

    @Override
    public boolean isEnchantable(@NonNull ItemStack stack) {
        return true;
    }

    @Override
    public int getEnchantmentValue() {
        return 10;
    }

    @Override
    public boolean isBookEnchantable(@NonNull ItemStack stack, @NonNull ItemStack book) {
        return true;
    }
}
