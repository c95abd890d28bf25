// Stand-in for Minecraft's net.minecraft.world.item.ItemStack: only the members this mod calls.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);
    /**
     * {"id", "count" (left out when 1), "components": changed ones by type id, removed ones as "!id"}, ids from
     * the registries; components without a codec are not saved. An empty stack is an empty map.
     */
    public static final Codec<ItemStack> OPTIONAL_CODEC = new Codec<>() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ItemStack stack) {
            var out = new LinkedHashMap<String, T>();
            if (stack.isEmpty()) return DataResult.success(ops.createMap(out));
            var id = BuiltInRegistries.ITEM.getKey(stack.item);
            if (id == null) return DataResult.error(() -> "Unregistered item " + stack.item);
            out.put("id", ops.createString(id.toString()));
            if (stack.count != 1) out.put("count", ops.createNumeric(stack.count));
            var components = new LinkedHashMap<String, T>();
            for (var change : stack.patch.entrySet()) {
                var type = (DataComponentType<Object>) change.getKey();
                if (type.codec() == null) continue;
                var typeId = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type);
                if (typeId == null) return DataResult.error(() -> "Unregistered component type in " + id);
                if (change.getValue().isEmpty()) {
                    components.put("!" + typeId, ops.createMap(Map.of()));
                    continue;
                }
                var value = type.codec().encodeStart(ops, change.getValue().get());
                if (value.isError()) return value;
                components.put(typeId.toString(), value.result().orElseThrow());
            }
            if (!components.isEmpty()) out.put("components", ops.createMap(components));
            return DataResult.success(ops.createMap(out));
        }

        @Override
        public <T> DataResult<ItemStack> parse(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(map -> map.containsKey("id")
                    ? ops.getStringValue(map.get("id")).flatMap(id -> decode(ops, map, ResourceLocation.parse(id)))
                    : DataResult.success(EMPTY));
        }

        @SuppressWarnings("unchecked")
        private <T> DataResult<ItemStack> decode(DynamicOps<T> ops, Map<String, T> map, ResourceLocation id) {
            var item = BuiltInRegistries.ITEM.get(id);
            if (item == null) return DataResult.error(() -> "Unknown item " + id);
            int count = map.containsKey("count") ? ops.getNumberValue(map.get("count")).result().map(Number::intValue).orElse(1) : 1;
            var stack = new ItemStack(item, count);
            if (!map.containsKey("components")) return DataResult.success(stack);
            var components = ops.getMap(map.get("components"));
            if (components.isError()) return components.map(c -> null);
            for (var entry : components.result().orElseThrow().entrySet()) {
                boolean removed = entry.getKey().startsWith("!");
                var type = (DataComponentType<Object>) BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.parse(entry.getKey().substring(removed ? 1 : 0)));
                if (type == null || type.codec() == null) return DataResult.error(() -> "Unknown component type " + entry.getKey());
                if (removed) {
                    stack.remove(type);
                    continue;
                }
                var value = type.codec().parse(ops, entry.getValue());
                if (value.isError()) return value.map(v -> null);
                stack.set(type, value.result().orElseThrow());
            }
            return DataResult.success(stack);
        }
    };

    private final Item item;
    private int count;
    /** Changes over the item's default components; an empty Optional marks a removed default. */
    private final Map<DataComponentType<?>, Optional<Object>> patch;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this(item.asItem(), count, new HashMap<>());
    }

    private ItemStack(Item item, int count, Map<DataComponentType<?>, Optional<Object>> patch) {
        this.item = item;
        this.count = count;
        this.patch = patch;
    }

    public boolean isEmpty() {
        return this == EMPTY || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    /** Takes up to amount off this stack and returns them as a new stack. */
    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        var result = copyWithCount(taken);
        shrink(taken);
        return result;
    }

    public ItemStack copy() {
        return copyWithCount(getCount());
    }

    public ItemStack copyWithCount(int count) {
        return isEmpty() ? EMPTY : new ItemStack(item, count, new HashMap<>(patch));
    }

    public int getMaxStackSize() {
        return getOrDefault(DataComponents.MAX_STACK_SIZE, 1);
    }

    public Component getHoverName() {
        // Goes straight to the item's name, unlike Minecraft, which first returns the stack's
        // custom name component when it has one.
        return getItem().getName(this);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) raw(type);
    }

    private Object raw(DataComponentType<?> type) {
        var changed = patch.get(type);
        return changed != null ? changed.orElse(null) : getItem().defaultComponent(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    public boolean has(DataComponentType<?> type) {
        return get(type) != null;
    }

    /** Returns the previous value. A value equal to the item's default leaves no change behind. */
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        T previous = (T) raw(type);
        if (value == null) {
            remove(type);
            return previous;
        }
        if (value.equals(item.defaultComponent(type))) {
            patch.remove(type);
        } else {
            patch.put(type, Optional.of(value));
        }
        return previous;
    }

    public <T> T remove(DataComponentType<? extends T> type) {
        T previous = get(type);
        if (item.defaultComponent(type) != null) {
            patch.put(type, Optional.empty());
        } else {
            patch.remove(type);
        }
        return previous;
    }

    /** The item's defaults with this stack's changes applied. */
    @SuppressWarnings("unchecked")
    public DataComponentMap getComponents() {
        var builder = DataComponentMap.builder();
        var all = getItem().defaultComponents();
        patch.forEach((type, value) -> {
            if (value.isPresent()) all.put(type, value.get());
            else all.remove(type);
        });
        all.forEach((type, value) -> builder.set((DataComponentType<Object>) type, value));
        return builder.build();
    }

    @SuppressWarnings("unchecked")
    public DataComponentPatch getComponentsPatch() {
        var builder = DataComponentPatch.builder();
        patch.forEach((type, value) -> {
            if (value.isPresent()) builder.set((DataComponentType<Object>) type, value.get());
            else builder.remove(type);
        });
        return builder.build();
    }

    @SuppressWarnings("unchecked")
    public void applyComponents(DataComponentMap components) {
        for (var type : components.keySet()) {
            set((DataComponentType<Object>) type, components.get(type));
        }
    }

    @SuppressWarnings("unchecked")
    public void applyComponents(DataComponentPatch changes) {
        for (var change : changes.entrySet()) {
            if (change.getValue().isPresent()) set((DataComponentType<Object>) change.getKey(), change.getValue().get());
            else remove(change.getKey());
        }
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem();
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return isSameItem(a, b) && (a.isEmpty() && b.isEmpty() || a.patch.equals(b.patch));
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a == b || a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem().getDescriptionId() + (patch.isEmpty() ? "" : " " + patch);
    }
}
