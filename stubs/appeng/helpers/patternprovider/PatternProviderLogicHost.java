// Stand-in for AE2's appeng.helpers.patternprovider.PatternProviderLogicHost: what a pattern provider logic needs from its block entity or part.
package appeng.helpers.patternprovider;

import java.util.Set;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;

public interface PatternProviderLogicHost {
    PatternProviderLogic getLogic();

    BlockEntity getBlockEntity();

    /** The sides the provider pushes patterns to. */
    Set<Direction> getTargets();

    void saveChanges();
}
