/*
 * A single-ingredient crafting recipe that turns one of this mod's pattern items back into an AE2
 * pattern. An encoded stack becomes an AE2 processing pattern carrying the same encoded processing
 * component; any other stack becomes a blank pattern. The serializer is held statically, and
 * register adds it under the pp2mp_pattern_conversion id.
 */
package org.evbevex.pattern;

import appeng.api.ids.AEComponents;
import appeng.core.definitions.AEItems;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer;
import net.minecraft.world.level.Level;

import org.evbevex.registry.RecipeRegistry;
import org.jspecify.annotations.NonNull;

public final class Pp2mpPatternConversionRecipe extends CustomRecipe {
    private static final RecipeSerializer<Pp2mpPatternConversionRecipe> SERIALIZER =
            new SimpleCraftingRecipeSerializer<>(Pp2mpPatternConversionRecipe::new);
    public Pp2mpPatternConversionRecipe(CraftingBookCategory category) {
        super(category);
    }

    @Override
    public boolean matches(@NonNull CraftingInput input, @NonNull Level level) {
        // Exactly one non-empty stack is required, and the loop returns on the first non-empty
        // stack it finds.
        if (input.ingredientCount() != 1) {
            return false;
        }
        for (var stack : input.items()) {
            if (!stack.isEmpty()) {
                return stack.getItem() instanceof Pp2mpPatternItem;
            }
        }
        return false;
    }

    @Override
    public @NonNull ItemStack assemble(@NonNull CraftingInput input, HolderLookup.@NonNull Provider registries) {
        for (var stack : input.items()) {
            if (stack.isEmpty()) {
                continue;
            }
            // Only the encoded processing component is carried over; output attributes, batch
            // count and marker are not copied, so they are lost in the conversion.
            var result = AEItems.BLANK_PATTERN.stack();
            var encodedPattern = stack.get(AEComponents.ENCODED_PROCESSING_PATTERN);
            if (encodedPattern != null) {
                result = AEItems.PROCESSING_PATTERN.stack();
                result.set(AEComponents.ENCODED_PROCESSING_PATTERN, encodedPattern);
            }
            return result;
        }
        return ItemStack.EMPTY;
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        // Any grid at least 1 by 1 fits.
        return width > 0 && height > 0;
    }

    @Override
    public @NonNull RecipeSerializer<?> getSerializer() {
        return SERIALIZER;
    }

    public static void register() {
        RecipeRegistry.RECIPE_SERIALIZERS.register("pp2mp_pattern_conversion", () -> SERIALIZER);
    }
}
