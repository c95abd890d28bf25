// Stand-in for Minecraft's net.minecraft.world.item.enchantment.ItemEnchantments: only the members this mod calls.
package net.minecraft.world.item.enchantment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

/** Enchantment levels by enchantment id; there is no enchantment registry here. */
public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of());
    /** Saved as a map from id to level, as the real codec does. */
    public static final Codec<ItemEnchantments> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ItemEnchantments value) {
            var map = new LinkedHashMap<String, T>();
            value.levels.forEach((id, level) -> map.put(id.toString(), ops.createNumeric(level)));
            return DataResult.success(ops.createMap(map));
        }

        @Override
        public <T> DataResult<ItemEnchantments> parse(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(map -> {
                var levels = new HashMap<ResourceLocation, Integer>();
                for (var entry : map.entrySet()) {
                    var level = ops.getNumberValue(entry.getValue());
                    if (level.isError()) return level.map(n -> null);
                    // Any id and any integer level are kept here, unlike Minecraft's codec, which
                    // rejects unknown enchantments and levels outside 1 to 255.
                    levels.put(ResourceLocation.parse(entry.getKey()), level.result().orElseThrow().intValue());
                }
                return DataResult.success(new ItemEnchantments(levels));
            });
        }
    };

    private final Map<ResourceLocation, Integer> levels;

    public ItemEnchantments(Map<ResourceLocation, Integer> levels) {
        this.levels = Map.copyOf(levels);
    }


    public boolean isEmpty() {
        return levels.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemEnchantments other && levels.equals(other.levels);
    }

    @Override
    public int hashCode() {
        return levels.hashCode();
    }
}
