// Stand-in for Minecraft's net.minecraft.world.item.Item: only the members this mod calls or overrides.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public class Item implements ItemLike {
    /** Filled by BlockItem's constructor; read by Block.asItem. */
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();

    private final Map<DataComponentType<?>, Object> components;

    public Item(Properties properties) {
        this.components = new HashMap<>(properties.components);
    }

    @Override
    public Item asItem() {
        return this;
    }

    /** The default components every stack of this item starts from; 64 is the default stack size. */
    Object defaultComponent(DataComponentType<?> type) {
        var value = components.get(type);
        return value == null && type == DataComponents.MAX_STACK_SIZE ? (Object) 64 : value;
    }

    Map<DataComponentType<?>, Object> defaultComponents() {
        var all = new HashMap<>(components);
        // Minecraft's items also start with rarity, lore, enchantments, repair cost and attribute
        // modifiers; only the stack size is defaulted here.
        all.putIfAbsent(DataComponents.MAX_STACK_SIZE, 64);
        return all;
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    /** From the registered id: item.namespace.path. */
    public String getDescriptionId() {
        var id = BuiltInRegistries.ITEM.getKey(this);
        // An unregistered item gives item.unregistered here, where Minecraft's id ends in
        // unregistered_sadface.
        return id == null ? "item.unregistered" : "item." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    public Component getDescription() {
        return Component.translatable(getDescriptionId());
    }

    public Component getName(ItemStack stack) {
        return getDescription();
    }

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Minecraft's default also starts eating when the stack has food properties; here it
        // always passes.
        return InteractionResultHolder.pass(player.getItemInHand(hand));
    }

    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    /** NeoForge's hook, asked before the clicked block is. */
    public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext context) {
        return InteractionResult.PASS;
    }

    /** NeoForge's hook: true lets a sneaking click with this item still use the clicked block. */
    public boolean doesSneakBypassUse(ItemStack stack, Level level, BlockPos pos, Player player) {
        return false;
    }

    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> lines, TooltipFlag flag) {
    }

    /** Enchantability is not modelled: no item here has durability. */
    public boolean isEnchantable(ItemStack stack) {
        // Minecraft returns true for an unstackable item with durability.
        return false;
    }

    public int getEnchantmentValue() {
        return 0;
    }

    public boolean isBookEnchantable(ItemStack stack, ItemStack book) {
        return true;
    }

    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {
        };
    }

    public static class Properties {
        final Map<DataComponentType<?>, Object> components = new HashMap<>();

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.put(type, value);
            return this;
        }

        public Properties stacksTo(int maxStackSize) {
            return component(DataComponents.MAX_STACK_SIZE, maxStackSize);
        }
    }
}
