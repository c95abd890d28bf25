// Stand-in for AE2's appeng.core.definitions.AEItems: only the items this mod names.
package appeng.core.definitions;

import appeng.items.tools.MemoryCardItem;
import appeng.core.AppEng;
import appeng.crafting.pattern.AEProcessingPattern;
import appeng.crafting.pattern.EncodedPatternItem;
import appeng.items.storage.BasicStorageCell;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;

public final class AEItems {
    public static final ItemDefinition<EncodedPatternItem<AEProcessingPattern>> PROCESSING_PATTERN = item(
            "processing_pattern",
            new EncodedPatternItem<>(new Item.Properties().stacksTo(1), (what, level) -> new AEProcessingPattern(what),
                    null));
    public static final ItemDefinition<Item> BLANK_PATTERN = item("blank_pattern", new Item(new Item.Properties()));
    public static final ItemDefinition<Item> INVERTER_CARD = card("inverter_card");
    public static final ItemDefinition<Item> SPEED_CARD = card("speed_card");
    public static final ItemDefinition<Item> REDSTONE_CARD = card("redstone_card");
    public static final ItemDefinition<Item> CRAFTING_CARD = card("crafting_card");
    public static final ItemDefinition<Item> ENERGY_CARD = card("energy_card");
    public static final ItemDefinition<BasicStorageCell> ITEM_CELL_1K = item("item_storage_cell_1k",
            new BasicStorageCell(new Item.Properties().stacksTo(1), 8192, 63));
    public static final ItemDefinition<BasicStorageCell> ITEM_CELL_4K = item("item_storage_cell_4k",
            new BasicStorageCell(new Item.Properties().stacksTo(1), 32768, 63));
    /** Carries any GenericStack (in its WRAPPED_STACK component) where only an item stack goes. */
    public static final ItemDefinition<Item> WRAPPED_GENERIC_STACK = item("wrapped_generic_stack", new Item(new Item.Properties()));
    public static final ItemDefinition<MemoryCardItem> MEMORY_CARD = item("memory_card",
            new MemoryCardItem(new Item.Properties().stacksTo(1)));

    private AEItems() {
    }

    /**
     * Cards are plain items here; AE2 makes each card an upgrade card item.
     */
    private static ItemDefinition<Item> card(String id) {
        return item(id, new Item(new Item.Properties()));
    }

    private static <T extends Item> ItemDefinition<T> item(String id, T item) {
        Registry.register(BuiltInRegistries.ITEM, AppEng.makeId(id), item);
        return new ItemDefinition<>(AppEng.makeId(id), item);
    }
}
