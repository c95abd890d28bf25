// Stand-in for AE2's appeng.items.contents.StackDependentSupplier: only the members this mod calls.
package appeng.items.contents;

import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/** Rebuilds the value whenever the supplied stack is a different instance than last time. */
public class StackDependentSupplier<T> implements Supplier<T> {
    private final Supplier<ItemStack> stackSupplier;
    private final Function<ItemStack, T> transformer;
    @Nullable
    private ItemStack currentStack;
    @Nullable
    private T currentValue;

    public StackDependentSupplier(Supplier<ItemStack> stackSupplier, Function<ItemStack, T> transformer) {
        this.stackSupplier = stackSupplier;
        this.transformer = transformer;
    }

    @Override
    public T get() {
        var stack = stackSupplier.get();
        if (stack != currentStack) {
            currentStack = stack;
            currentValue = transformer.apply(stack);
        }
        return currentValue;
    }
}
