// Stand-in for AE2's appeng.api.ids.AEComponents: only the members this mod calls, plus those the stand-ins store.
package appeng.api.ids;

import com.mojang.serialization.Codec;

import appeng.api.implementations.items.MemoryCardColors;
import appeng.api.stacks.GenericStack;
import appeng.api.util.AEColor;
import appeng.core.AppEng;
import appeng.crafting.pattern.EncodedProcessingPattern;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.component.ItemContainerContents;

/** Registered under AE2's ids, each with its codec, so item stacks keep them on save. */
public final class AEComponents {
    public static final DataComponentType<Item> EXPORTED_P2P_TYPE = register("exported_p2p_type", DataComponentType.<Item>builder()
            .persistent(BuiltInRegistries.ITEM.byNameCodec()));
    public static final DataComponentType<Short> EXPORTED_P2P_FREQUENCY = register("exported_p2p_frequency", DataComponentType.<Short>builder()
            .persistent(Codec.SHORT).networkSynchronized(ByteBufCodecs.SHORT));
    public static final DataComponentType<Component> EXPORTED_SETTINGS_SOURCE = register("exported_settings_source", DataComponentType
            .<Component>builder().persistent(ComponentSerialization.CODEC));
    public static final DataComponentType<Integer> EXPORTED_PRIORITY = register("exported_priority", DataComponentType.<Integer>builder()
            .persistent(Codec.INT));
    /** The colours by name, in order. */
    public static final DataComponentType<MemoryCardColors> MEMORY_CARD_COLORS = register("memory_card_colors", DataComponentType
            .<MemoryCardColors>builder().persistent(Codec.STRING.xmap(AEColor::valueOf, AEColor::name)
                    .listOf(0, Integer.MAX_VALUE).xmap(MemoryCardColors::new, MemoryCardColors::colors)));
    public static final DataComponentType<EncodedProcessingPattern> ENCODED_PROCESSING_PATTERN = register("encoded_processing_pattern",
            DataComponentType.<EncodedProcessingPattern>builder()
                    .persistent(EncodedProcessingPattern.CODEC)
                    .networkSynchronized(ByteBufCodecs.fromCodecWithRegistries(EncodedProcessingPattern.CODEC)));
    /** Upgrade cards installed in an item (e.g. a wireless terminal). */
    public static final DataComponentType<ItemContainerContents> UPGRADES = register("upgrades", DataComponentType
            .<ItemContainerContents>builder().persistent(ItemContainerContents.CODEC));
    /** AE stored in a powered item. */
    public static final DataComponentType<Double> STORED_ENERGY = register("stored_energy", DataComponentType.<Double>builder()
            .persistent(Codec.DOUBLE));
    /** Position of the grid node a wireless item is linked to (same level as the holder). */
    public static final DataComponentType<BlockPos> WIRELESS_LINK_TARGET = register("wireless_link_target", DataComponentType
            .<BlockPos>builder().persistent(BlockPos.CODEC));
    /** The stack a WRAPPED_GENERIC_STACK item carries. */
    public static final DataComponentType<GenericStack> WRAPPED_STACK = register("wrapped_stack", DataComponentType
            .<GenericStack>builder().persistent(GenericStack.CODEC));

    private AEComponents() {
    }

    private static <T> DataComponentType<T> register(String name, DataComponentType.Builder<T> builder) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, AppEng.makeId(name), builder.build());
    }
}
