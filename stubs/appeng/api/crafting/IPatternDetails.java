// Stand-in for AE2's appeng.api.crafting.IPatternDetails: only the members this mod calls and implements.
package appeng.api.crafting;

import java.util.List;

import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;

import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public interface IPatternDetails {
    AEItemKey getDefinition();

    IInput[] getInputs();

    List<GenericStack> getOutputs();

    default GenericStack getPrimaryOutput() {
        return getOutputs().get(0);
    }

    default boolean supportsPushInputsToExternalInventory() {
        return true;
    }

    /** Hands every stack of every input counter to the sink, in input order. */
    default void pushInputsToExternalInventory(KeyCounter[] inputHolder, PatternInputSink inputSink) {
        for (var counter : inputHolder) {
            for (var entry : counter) {
                inputSink.pushInput(entry.getKey(), entry.getLongValue());
            }
        }
    }

    interface IInput {
        GenericStack[] getPossibleInputs();

        long getMultiplier();

        /** Whether this key may be used for this input. */
        boolean isValid(AEKey input, Level level);

        /** What stays behind after crafting (e.g. an empty bucket); null for nothing. */
        @Nullable
        AEKey getRemainingKey(AEKey template);
    }

    @FunctionalInterface
    interface PatternInputSink {
        void pushInput(AEKey key, long amount);
    }
}
