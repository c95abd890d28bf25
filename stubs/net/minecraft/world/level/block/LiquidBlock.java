// Stand-in for Minecraft's net.minecraft.world.level.block.LiquidBlock: only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

/** A source block of a fluid: its state holds that fluid. */
public class LiquidBlock extends Block {
    private final FluidState fluidState;

    public LiquidBlock(Fluid fluid, Properties properties) {
        super(properties);
        this.fluidState = new FluidState(fluid);
        BY_FLUID.put(fluid, this);
    }

    private static final java.util.Map<Fluid, LiquidBlock> BY_FLUID = new java.util.HashMap<>();

    /** The source block of the fluid, as the fluid's legacy block state names it; null for none. */
    public static @org.jetbrains.annotations.Nullable LiquidBlock of(Fluid fluid) {
        return BY_FLUID.get(fluid);
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        // The state is ignored, so every state gives the source fluid, while the real block reads
        // its LEVEL value.
        return fluidState;
    }
}
