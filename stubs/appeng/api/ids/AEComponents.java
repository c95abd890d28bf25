// Stand-in for AE2's appeng.api.ids.AEComponents: only the members this mod calls, plus those the stand-ins store.
package appeng.api.ids;

import com.mojang.serialization.Codec;

import appeng.api.implementations.items.MemoryCardColors;
import appeng.crafting.pattern.EncodedProcessingPattern;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.component.ItemContainerContents;

public final class AEComponents {
    public static final DataComponentType<Item> EXPORTED_P2P_TYPE = DataComponentType.<Item>builder().build();
    public static final DataComponentType<Short> EXPORTED_P2P_FREQUENCY = DataComponentType.<Short>builder()
            .persistent(Codec.SHORT).networkSynchronized(ByteBufCodecs.SHORT).build();
    public static final DataComponentType<Component> EXPORTED_SETTINGS_SOURCE = DataComponentType.<Component>builder()
            .build();
    public static final DataComponentType<Integer> EXPORTED_PRIORITY = DataComponentType.<Integer>builder()
            .persistent(Codec.INT).build();
    public static final DataComponentType<MemoryCardColors> MEMORY_CARD_COLORS = DataComponentType
            .<MemoryCardColors>builder().build();
    public static final DataComponentType<EncodedProcessingPattern> ENCODED_PROCESSING_PATTERN = DataComponentType
            .<EncodedProcessingPattern>builder()
            .persistent(EncodedProcessingPattern.CODEC)
            .networkSynchronized(ByteBufCodecs.fromCodecWithRegistries(EncodedProcessingPattern.CODEC))
            .build();
    /** Upgrade cards installed in an item (e.g. a wireless terminal). */
    public static final DataComponentType<ItemContainerContents> UPGRADES = DataComponentType
            .<ItemContainerContents>builder().persistent(ItemContainerContents.CODEC).build();
    /** AE stored in a powered item. */
    public static final DataComponentType<Double> STORED_ENERGY = DataComponentType.<Double>builder().build();
    /** Position of the grid node a wireless item is linked to (same level as the holder). */
    public static final DataComponentType<BlockPos> WIRELESS_LINK_TARGET = DataComponentType.<BlockPos>builder()
            .build();

    private AEComponents() {
    }
}
