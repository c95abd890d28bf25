// Stand-in for AE2's appeng.api.crafting.PatternDetailsHelper: only the members this mod and the stand-ins call.
package appeng.api.crafting;

import java.util.List;

import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.core.definitions.AEItems;
import appeng.crafting.pattern.AEProcessingPattern;
import appeng.crafting.pattern.EncodedPatternItem;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class PatternDetailsHelper {
    private PatternDetailsHelper() {
    }

    /** Decodes through the item's own decoder (every encoded pattern item is one); null when it is not a valid pattern. */
    public static @Nullable IPatternDetails decodePattern(@Nullable AEItemKey what, Level level) {
        if (what != null && what.getItem() instanceof EncodedPatternItem<?> patternItem) {
            return patternItem.decode(what, level);
        }
        return null;
    }

    public static @Nullable IPatternDetails decodePattern(ItemStack stack, Level level) {
        return decodePattern(AEItemKey.of(stack), level);
    }

    public static ItemStack encodeProcessingPattern(List<GenericStack> sparseInputs, List<GenericStack> sparseOutputs) {
        var stack = AEItems.PROCESSING_PATTERN.stack();
        AEProcessingPattern.encode(stack, sparseInputs, sparseOutputs);
        return stack;
    }
}
