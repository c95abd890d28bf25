/*
 * Checks the PP2MP pattern item end to end, with sample() as the one encoded pattern both tests
 * read back. That pattern has four input slots with two of them empty, one output, per-slot output
 * modes, a batch count of 4 and a real-output marker. The first test loads the conversion recipe
 * JSON from the mod's resources and resolves its serializer by the JSON's type field. It then
 * checks which crafting grids match and what assembling them yields. The second test renders the
 * hover tooltip and compares each line's string form, so translation keys and their arguments are
 * asserted rather than display text.
 */
package org.evbevex.pattern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import appeng.api.ids.AEComponents;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.core.definitions.AEItems;
import com.google.gson.JsonParser;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer;
import net.neoforged.fml.loading.StandInLauncher;
import org.evbevex.TestWorld;
import org.evbevex.core.pattern.MaterialOutputMode;
import org.evbevex.registry.ItemRegistry;
import org.junit.jupiter.api.Test;

class PatternItemTest {

    /**
     * Shorthand for an item and amount in AE's generic stack form, which pattern inputs, outputs
     * and the marker all take.
     */
    static GenericStack stack(Item item, long amount) {
        return new GenericStack(AEItemKey.of(item), amount);
    }

    static ItemStack sample() {
        // Slot 0 gets UP and DROP, empty slot 1 gets PLACE, slot 2 the fake converter mode, and
        // empty slot 3 DROP; the tooltip below lists slot 1 as an empty input slot but has no
        // entry for slot 3.
        var config = MaterialOutputAttr.EMPTY
                .withDirection(0, Direction.UP).withMode(0, MaterialOutputMode.DROP)
                .withMode(1, MaterialOutputMode.PLACE)
                .withMode(2, MaterialOutputMode.FAKE_CRAFTING_CONVERTER).withMode(3, MaterialOutputMode.DROP);
        // Nulls at input slots 1 and 3 are empty slots; the batch count of 4 and the inverter-card
        // marker become the tooltip's last two lines.
        return Patterns.encoded(
                new GenericStack[] {stack(AEItems.SPEED_CARD.asItem(), 8), null, stack(ItemRegistry.IO_PORT.get(), 4), null},
                new GenericStack[] {stack(AEItems.BLANK_PATTERN.asItem(), 12)},
                config, 4, stack(AEItems.INVERTER_CARD.asItem(), 2));
    }

    /**
     * Pads to a full 3x3 input, filling from the first slot, so grid() with no arguments is an
     * empty table; more than nine stacks makes nCopies throw on a negative count.
     */
    static CraftingInput grid(ItemStack... stacks) {
        var items = new ArrayList<>(List.of(stacks));
        items.addAll(Collections.nCopies(9 - stacks.length, ItemStack.EMPTY));
        return CraftingInput.of(3, 3, items);
    }

    @Test
    void conversionRecipeFromTheModsDataTurnsThePatternBack() throws Exception {
        var level = TestWorld.level();
        // The recipe comes from the packaged data file, so the JSON that ships is what gets
        // checked, not a recipe built in code.
        var json = JsonParser.parseReader(new InputStreamReader(getClass().getResourceAsStream(
                "/data/ae2_batchcraft/recipe/pp2mp_pattern_conversion.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        // The serializer is looked up in StandInLauncher.REGISTERED under the name in the JSON's
        // type field; the cast requires a simple crafting serializer.
        var serializer = (SimpleCraftingRecipeSerializer<?>) StandInLauncher.REGISTERED.get(Registries.RECIPE_SERIALIZER)
                .get(ResourceLocation.parse(json.get("type").getAsString()));
        CustomRecipe recipe = serializer.fromJson(json);
        var encoded = sample();

        // The encoded pattern matches even when it is not in the first slot; a second PP2MP
        // pattern beside it, a lone AE blank pattern, or an empty grid all fail.
        assertTrue(recipe.matches(grid(ItemStack.EMPTY, encoded), level));
        assertFalse(recipe.matches(grid(encoded, new ItemStack(ItemRegistry.PP2MP_PATTERN.get())), level));
        assertFalse(recipe.matches(grid(new ItemStack(AEItems.BLANK_PATTERN)), level));
        assertFalse(recipe.matches(grid(), level));

        // Assembled with null registry access; the result is an AE processing pattern whose
        // encoded component equals the input's, so the recipe itself survives the conversion.
        var processing = recipe.assemble(grid(ItemStack.EMPTY, encoded), null);
        assertSame(AEItems.PROCESSING_PATTERN.asItem(), processing.getItem());
        assertEquals(encoded.get(AEComponents.ENCODED_PROCESSING_PATTERN), processing.get(AEComponents.ENCODED_PROCESSING_PATTERN));
        // A PP2MP pattern with nothing encoded turns back into an AE blank pattern and carries no
        // encoded data.
        var blank = recipe.assemble(grid(new ItemStack(ItemRegistry.PP2MP_PATTERN.get())), null);
        assertSame(AEItems.BLANK_PATTERN.asItem(), blank.getItem());
        assertNull(blank.get(AEComponents.ENCODED_PROCESSING_PATTERN));
    }

    @Test
    void tooltipListsOutputsInputsModesDirectionsAndBatchCount() {
        // Only the side effects of setting up a level are needed here; the returned level is
        // unused.
        TestWorld.level();
        var lines = new ArrayList<Component>();
        // The item and the stack handed to appendHoverText come from two separate sample() calls;
        // the item is the same either way.
        sample().getItem().appendHoverText(sample(), Item.TooltipContext.EMPTY, lines, TooltipFlag.NORMAL);
        // Expected order: outputs, then inputs with empty slots skipped, a blank line, the config
        // header, one entry per configured slot, then the batch count and the marker.
        assertEquals(List.of(
                "12 x item.ae2.blank_pattern",
                "8 x item.ae2.speed_card",
                "4 x block.ae2_batchcraft.io_port",
                "",
                "tooltip.ae2_batchcraft.pp2mp_config",
                "tooltip.ae2_batchcraft.material_output_config.entry[item.ae2.speed_card, gui.ae2_batchcraft.direction.up, gui.ae2_batchcraft.pattern.output_mode.DROP]",
                "tooltip.ae2_batchcraft.material_output_config.entry[gui.ae2_batchcraft.pattern.empty_input_slot[2], gui.ae2_batchcraft.direction.auto, gui.ae2_batchcraft.pattern.output_mode.PLACE]",
                "tooltip.ae2_batchcraft.fake_crafting_converter_input.entry[block.ae2_batchcraft.io_port]",
                "tooltip.ae2_batchcraft.pattern_batch_count[4]",
                "tooltip.ae2_batchcraft.real_output_marker[item.ae2.inverter_card]"),
                lines.stream().map(Component::getString).toList());

        // A PP2MP pattern with no encoded data adds no tooltip lines at all.
        var blankLines = new ArrayList<Component>();
        new ItemStack(ItemRegistry.PP2MP_PATTERN.get()).getItem().appendHoverText(
                new ItemStack(ItemRegistry.PP2MP_PATTERN.get()), Item.TooltipContext.EMPTY, blankLines, TooltipFlag.NORMAL);
        assertTrue(blankLines.isEmpty());
    }
}
