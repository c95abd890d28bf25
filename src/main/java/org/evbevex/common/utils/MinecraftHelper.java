/*
 * Converts between a map of AE keys to long amounts and an NBT list of generic stacks, using
 * registry-aware serialization for saving and loading counts. It also wraps a player's level
 * getter as a supplier. The write method emits one compound per map entry, and the read method
 * rebuilds a map from such a list.
 */
package org.evbevex.common.utils;

import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;

import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.evbevex.common.Utils;

public class MinecraftHelper {
    /**
     * Entries are written in the map's iteration order. Zero or negative amounts are written as
     * they are, but the reader drops them.
     */
    public static ListTag keyCountMap2listTag(Map<AEKey, Long> map, HolderLookup.Provider registries) {
        ListTag listtag = new ListTag();

        for(var entry : map.entrySet()) {
            var stack = new GenericStack(entry.getKey(), entry.getValue());
            listtag.add(GenericStack.writeTag(registries, stack));
        }

        return listtag;
    }

    public static void listTag2keyCountMap(CompoundTag data, HolderLookup.Provider registries, String datName, Map<AEKey, Long> map) {
        // The target map is cleared first, so afterwards it holds only what was loaded. A missing
        // or wrongly typed list key reads as an empty list, leaving the map empty.
        map.clear();
        ListTag listTag = data.getList(datName, Tag.TAG_COMPOUND);
        for (int i = 0; i < listTag.size(); i++) {
            CompoundTag tag = listTag.getCompound(i);
            GenericStack stack = GenericStack.readTag(registries, tag);
            // Entries that fail to read (null) and entries with non-positive amounts are skipped.
            // Duplicate keys are combined through Utils::saturatingAdd instead of the later entry
            // replacing the earlier one.
            if (stack != null && stack.amount() > 0L){
                map.merge(stack.what(), stack.amount(), Utils::saturatingAdd);
            }
        }
    }

    public static Supplier<Level> level(Player player) {
        // The method reference calls player.level() on every get, so the supplier always returns
        // the player's current level.
        return player::level;
    }
}
