// Stand-in for JEI's mezz.jei.api.registration.IRecipeTransferRegistration: only the members this mod calls.
package mezz.jei.api.registration;

import mezz.jei.api.recipe.transfer.IRecipeTransferHandlerHelper;
import mezz.jei.api.recipe.transfer.IUniversalRecipeTransferHandler;

public interface IRecipeTransferRegistration {
    IRecipeTransferHandlerHelper getTransferHelper();

    void addUniversalRecipeTransferHandler(IUniversalRecipeTransferHandler<?> handler);
}
