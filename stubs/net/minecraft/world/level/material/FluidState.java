// Stand-in for Minecraft's net.minecraft.world.level.material.FluidState: the fluid a block holds, if any.
package net.minecraft.world.level.material;

import org.jetbrains.annotations.Nullable;

public final class FluidState {
    /**
     * Real empty states hold Fluids.EMPTY, not null.
     */
    public static final FluidState EMPTY = new FluidState(null);

    @Nullable
    private final Fluid fluid;

    public FluidState(@Nullable Fluid fluid) {
        this.fluid = fluid;
    }

    /** Null for no fluid. */
    @Nullable
    public Fluid getType() {
        return fluid;
    }

    public boolean isEmpty() {
        return fluid == null;
    }
}
