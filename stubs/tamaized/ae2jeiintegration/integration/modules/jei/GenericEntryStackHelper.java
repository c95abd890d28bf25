// Stand-in for ae2jeiintegration's tamaized.ae2jeiintegration.integration.modules.jei.GenericEntryStackHelper: only the members this mod calls.
package tamaized.ae2jeiintegration.integration.modules.jei;

import appeng.api.stacks.GenericStack;

import mezz.jei.api.ingredients.ITypedIngredient;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;

import org.jetbrains.annotations.Nullable;

/** Turns a JEI ingredient of any AE2 key type into a generic stack; null for types AE2 has no key for. */
public final class GenericEntryStackHelper {
    private GenericEntryStackHelper() {
    }

    @Nullable
    public static GenericStack ingredientToStack(ITypedIngredient<?> ingredient) {
        return switch (ingredient.getIngredient()) {
            case ItemStack item -> GenericStack.fromItemStack(item);
            case FluidStack fluid -> GenericStack.fromFluidStack(fluid);
            case GenericStack stack -> stack;
            default -> null;
        };
    }
}
