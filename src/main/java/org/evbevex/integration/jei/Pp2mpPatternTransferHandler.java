/*
 * Lets JEI transfer a recipe into Pp2mpEncodingTermMenu as a processing pattern. transferRecipe
 * gets ingredient priorities from the menu via EncodingHelper, then prepareRecipe reads input and
 * output slots through the converter chosen at construction, merges them per key, and checks the
 * counts against the menu's processing slot arrays. A failed check comes back as an error key
 * shown as a tooltip error, while a good plan is encoded into the menu only when doTransfer is
 * set.
 */
package org.evbevex.integration.jei;

import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.integration.modules.itemlists.EncodingHelper;
import appeng.menu.me.common.GridInventoryEntry;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.transfer.IRecipeTransferError;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandlerHelper;
import mezz.jei.api.recipe.transfer.IUniversalRecipeTransferHandler;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;

import org.evbevex.pattern.Pp2mpEncodingTermMenu;
import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

import tamaized.ae2jeiintegration.integration.modules.jei.GenericEntryStackHelper;

final class Pp2mpPatternTransferHandler implements IUniversalRecipeTransferHandler<Pp2mpEncodingTermMenu> {
    /**
     * Orders entries by craftable flag (false first), then by whether the key is a non-item or an
     * undamaged item (damaged items first), then by stored amount ascending.
     */
    private static final Comparator<GridInventoryEntry> INGREDIENT_PRIORITY =
            Comparator.comparing(GridInventoryEntry::isCraftable)
                    .thenComparing(entry -> {
                        var what = entry.getWhat();
                        return !(what instanceof AEItemKey item)
                                || !item.isDamaged();
                    })
                    .thenComparing(GridInventoryEntry::getStoredAmount);

    private final IRecipeTransferHandlerHelper helper;
    private final Function<ITypedIngredient<?>, @Nullable GenericStack> converter;

    Pp2mpPatternTransferHandler(IRecipeTransferHandlerHelper helper, boolean ae2JeiIntegrationLoaded) {
        this.helper = helper;
        // The converter is fixed once: the ae2jeiintegration helper when that mod is loaded, or
        // else the built-in item and fluid conversion.
        this.converter = ae2JeiIntegrationLoaded
                ? Ae2JeiCompatibility::convert
                : Pp2mpPatternTransferHandler::convertStandardIngredient;
    }

    /**
     * Counts are taken after merging, so two slots each holding 1 of the same item become one
     * stack of 2 and use one slot; with 9 input slots, 10 distinct inputs give too_large. An
     * addExact overflow while merging is caught here and reported as amount_overflow.
     */
    static ProcessingRecipe prepareRecipe(IRecipeSlotsView slots,
            Function<ITypedIngredient<?>, @Nullable GenericStack> converter,
            Map<AEKey, Integer> priorities, int inputSlots, int outputSlots) {
        try {
            var inputs = readStacks(slots, RecipeIngredientRole.INPUT,
                    converter, priorities);
            var outputs = readStacks(slots, RecipeIngredientRole.OUTPUT,
                    converter, priorities);
            if (inputs == null || outputs == null
                    || inputs.isEmpty() || outputs.isEmpty()) {
                return ProcessingRecipe.invalid(
                        "gui.ae2_batchcraft.pattern_transfer.unsupported");
            }
            if (inputs.size() > inputSlots || outputs.size() > outputSlots) {
                return ProcessingRecipe.invalid(
                        "gui.ae2_batchcraft.pattern_transfer.too_large");
            }
            return new ProcessingRecipe(inputs, outputs, null);
        } catch (ArithmeticException exception) {
            return ProcessingRecipe.invalid(
                    "gui.ae2_batchcraft.pattern_transfer.amount_overflow");
        }
    }

    private static @Nullable List<GenericStack> readStacks(IRecipeSlotsView slots,
            RecipeIngredientRole role,
            Function<ITypedIngredient<?>, @Nullable GenericStack> converter,
            Map<AEKey, Integer> priorities) {
        // LinkedHashMap keeps the order in which keys first appear across slots while summing
        // repeated keys.
        var amounts = new LinkedHashMap<AEKey, Long>();
        for (var slot : slots.getSlotViews(role)) {
            var candidates = slot.getAllIngredients().toList();
            if (candidates.isEmpty()) {
                continue;
            }
            GenericStack selected = null;
            // Keys absent from priorities also get Integer.MIN_VALUE, so they never replace a
            // candidate already selected.
            int selectedPriority = Integer.MIN_VALUE;
            for (var candidate : candidates) {
                var stack = converter.apply(candidate);
                if (stack == null || stack.amount() <= 0) {
                    continue;
                }
                int priority = priorities.getOrDefault(stack.what(), Integer.MIN_VALUE);
                // For outputs the first usable candidate always wins; for inputs a later one
                // replaces it only on strictly higher priority. For example, candidates A with no
                // priority and B with priority 5 select B as an input but A as an output.
                if (selected == null || role == RecipeIngredientRole.INPUT
                        && priority > selectedPriority) {
                    selected = stack;
                    selectedPriority = priority;
                }
            }
            // A slot whose candidates all fail to convert or have no positive amount rejects the
            // whole role, which prepareRecipe reports as unsupported.
            if (selected == null) {
                return null;
            }
            amounts.merge(selected.what(), selected.amount(), Math::addExact);
        }
        var result = new ArrayList<GenericStack>(amounts.size());
        amounts.forEach((key, amount) -> result.add(new GenericStack(key, amount)));
        return List.copyOf(result);
    }

    /**
     * Handles only item and fluid stacks; any other ingredient type yields null and is skipped by
     * readStacks.
     */
    static @Nullable GenericStack convertStandardIngredient(ITypedIngredient<?> ingredient) {
        return switch (ingredient.getIngredient()) {
            case ItemStack item -> GenericStack.fromItemStack(item);
            case FluidStack fluid -> GenericStack.fromFluidStack(fluid);
            default -> null;
        };
    }

    @Override
    public @NonNull Class<Pp2mpEncodingTermMenu> getContainerClass() {
        return Pp2mpEncodingTermMenu.class;
    }

    @Override
    public @NonNull Optional<MenuType<Pp2mpEncodingTermMenu>> getMenuType() {
        return Optional.of(Pp2mpEncodingTermMenu.TYPE);
    }

    @Override
    public @Nullable IRecipeTransferError transferRecipe(@NonNull Pp2mpEncodingTermMenu menu,
            @NonNull Object recipe, @NonNull IRecipeSlotsView slots, @NonNull Player player,
            boolean maxTransfer, boolean doTransfer) {
        var priorities = EncodingHelper.getIngredientPriorities(menu, INGREDIENT_PRIORITY);
        // Limits come from the lengths of the menu's processing slot arrays.
        var plan = prepareRecipe(slots, converter, priorities,
                menu.getProcessingInputSlots().length, menu.getProcessingOutputSlots().length);
        String error = plan.errorKey();
        if (error != null) {
            return helper.createUserErrorWithTooltip(Component.translatable(error));
        }
        // Validation also runs when doTransfer is false, so JEI can show the error before any
        // click; the menu is reset and changed only on an actual transfer.
        if (doTransfer) {
            menu.resetRecipeConfiguration();
            // Each input becomes a single-element list, giving every input slot exactly one
            // alternative.
            EncodingHelper.encodeProcessingRecipe(menu,
                    plan.inputs().stream().map(List::of).toList(), plan.outputs());
        }
        return null;
    }

    /**
     * A null errorKey marks a usable plan; invalid plans carry empty lists.
     */
    record ProcessingRecipe(List<GenericStack> inputs, List<GenericStack> outputs,
            @Nullable String errorKey) {
        private static ProcessingRecipe invalid(String errorKey) {
            return new ProcessingRecipe(List.of(), List.of(), errorKey);
        }
    }

    /**
     * GenericEntryStackHelper is reached only through this class, whose method reference the
     * constructor picks only when ae2JeiIntegrationLoaded is true.
     */
    private static final class Ae2JeiCompatibility {
        private static @Nullable GenericStack convert(ITypedIngredient<?> ingredient) {
            return GenericEntryStackHelper.ingredientToStack(ingredient);
        }
    }
}
