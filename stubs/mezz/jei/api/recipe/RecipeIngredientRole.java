// Stand-in for JEI's mezz.jei.api.recipe.RecipeIngredientRole: only the roles this mod reads.
package mezz.jei.api.recipe;

public enum RecipeIngredientRole {
    INPUT,
    OUTPUT
}
