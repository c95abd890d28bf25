// Stand-in for Minecraft's net.minecraft.core.registries.BuiltInRegistries: only the registries the stand-ins look values up in.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;

/** Filled by whoever registers the values (Registry.register). */
public final class BuiltInRegistries {
    /**
     * These registries are not defaulted, so an unknown id gives null rather than the air default
     * Minecraft returns.
     */
    public static final Registry<Item> ITEM = new Registry<>();
    public static final Registry<Block> BLOCK = new Registry<>();
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = new Registry<>();
    public static final Registry<Fluid> FLUID = new Registry<>();
}
