// Stand-in for JEI's mezz.jei.api.recipe.transfer.IRecipeTransferError: the mod only hands it back to JEI.
package mezz.jei.api.recipe.transfer;

public interface IRecipeTransferError {
}
