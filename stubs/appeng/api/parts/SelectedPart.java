// Stand-in for AE2's appeng.api.parts.SelectedPart: which part of a host a point falls on.
package appeng.api.parts;

import net.minecraft.core.Direction;

import org.jetbrains.annotations.Nullable;

/**
 * Lacks the facade field of AE2's SelectedPart.
 */
public class SelectedPart {
    @Nullable
    public final IPart part;
    @Nullable
    public final Direction side;

    public SelectedPart(@Nullable IPart part, @Nullable Direction side) {
        this.part = part;
        this.side = side;
    }
}
