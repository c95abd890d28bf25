// Stand-in for JEI's mezz.jei.api.ingredients.ITypedIngredient: only the members this mod calls.
package mezz.jei.api.ingredients;

public interface ITypedIngredient<T> {
    T getIngredient();
}
