// Stand-in for Minecraft's net.minecraft.world.level.material.Fluids: only water, a plain placeable fluid.
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Fluids {
    public static final Fluid WATER = Registry.register(BuiltInRegistries.FLUID,
            ResourceLocation.withDefaultNamespace("water"), new Fluid());

    private Fluids() {
    }
}
