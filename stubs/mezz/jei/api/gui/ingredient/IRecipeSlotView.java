// Stand-in for JEI's mezz.jei.api.gui.ingredient.IRecipeSlotView: only the members this mod calls.
package mezz.jei.api.gui.ingredient;

import java.util.stream.Stream;

import mezz.jei.api.ingredients.ITypedIngredient;

/** One recipe slot; it may cycle through several candidate ingredients. */
public interface IRecipeSlotView {
    Stream<ITypedIngredient<?>> getAllIngredients();
}
