// Stand-in for AE2's appeng.api.stacks.AEItemKey: an item with its data components (no count).
// Saved and sent in the item stack's own codec form, so item ids and components go through ItemStack's codec.
package appeng.api.stacks;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public final class AEItemKey extends AEKey {
    private static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STACK_STREAM_CODEC =
            ByteBufCodecs.fromCodecWithRegistries(ItemStack.OPTIONAL_CODEC);

    static final AEKeyType TYPE = new AEKeyType(ResourceLocation.fromNamespaceAndPath("ae2", "i"), 1, 1) {
        @Override
        protected <T> DataResult<AEKey> decodeFields(DynamicOps<T> ops, Map<String, T> fields) {
            return ItemStack.OPTIONAL_CODEC.parse(ops, ops.createMap(fields)).flatMap(stack -> stack.isEmpty()
                    ? DataResult.error(() -> "Empty item key")
                    : DataResult.success(of(stack)));
        }

        @Override
        protected AEKey readFromPacket(RegistryFriendlyByteBuf buffer) {
            return of(STACK_STREAM_CODEC.decode(buffer));
        }
    };

    /** Count 1; never handed out, only copied. */
    private final ItemStack stack;

    private AEItemKey(ItemStack stack) {
        this.stack = stack;
    }

    @Nullable
    public static AEItemKey of(ItemStack stack) {
        return stack.isEmpty() ? null : new AEItemKey(stack.copyWithCount(1));
    }

    public static AEItemKey of(ItemLike item) {
        return of(new ItemStack(item));
    }

    @Override
    public AEKeyType getType() {
        return TYPE;
    }

    public Item getItem() {
        return stack.getItem();
    }

    @Override
    public Object getPrimaryKey() {
        return stack.getItem();
    }

    @Override
    public ResourceLocation getId() {
        return BuiltInRegistries.ITEM.getKey(stack.getItem());
    }

    @Override
    public Component getDisplayName() {
        return stack.getHoverName();
    }

    @Nullable
    public <T> T get(DataComponentType<T> type) {
        return stack.get(type);
    }

    /**
     * Only the damage component is read here, so an item that cannot take damage still counts as
     * damaged when it carries a damage value above zero, unlike ItemStack.isDamaged, which first
     * checks that the item is damageable.
     */
    public boolean isDamaged() {
        return stack.getOrDefault(DataComponents.DAMAGE, 0) > 0;
    }

    /** A copy: the key itself stays unchanged. */
    public ItemStack getReadOnlyStack() {
        return stack.copy();
    }

    public int getMaxStackSize() {
        return stack.getMaxStackSize();
    }

    public ItemStack toStack() {
        return toStack(1);
    }

    public ItemStack toStack(int count) {
        return stack.copyWithCount(count);
    }

    /** Same item and components, whatever the count. */
    public boolean matches(ItemStack other) {
        return !other.isEmpty() && ItemStack.isSameItemSameComponents(stack, other);
    }

    @Override
    public void addDrops(long amount, List<ItemStack> drops, Level level, BlockPos pos) {
        while (amount > 0) {
            int count = (int) Math.min(amount, getMaxStackSize());
            drops.add(toStack(count));
            amount -= count;
        }
    }

    @Override
    protected <T> DataResult<Void> encodeFields(DynamicOps<T> ops, Map<String, T> out) {
        return ItemStack.OPTIONAL_CODEC.encodeStart(ops, toStack()).flatMap(ops::getMap).map(fields -> {
            out.putAll(fields);
            return null;
        });
    }

    @Override
    protected void writeToPacket(RegistryFriendlyByteBuf buffer) {
        STACK_STREAM_CODEC.encode(buffer, toStack());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AEItemKey other && ItemStack.isSameItemSameComponents(stack, other.stack);
    }

    // Components are left out: equal keys still share the hash.
    @Override
    public int hashCode() {
        return stack.getItem().hashCode();
    }

    @Override
    public String toString() {
        return "AEItemKey[" + stack + "]";
    }
}
