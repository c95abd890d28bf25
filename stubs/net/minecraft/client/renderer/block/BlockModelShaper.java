// Stand-in for Minecraft's net.minecraft.client.renderer.block.BlockModelShaper: only the members this mod calls.
package net.minecraft.client.renderer.block;

import java.util.Comparator;
import java.util.Locale;
import java.util.stream.Collectors;

import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;

public class BlockModelShaper {
    /** The block's id with its property values, sorted by property name, as the variant: "a=x,b=y". */
    public static ModelResourceLocation stateToModelLocation(BlockState state) {
        String variant = state.getValues().entrySet().stream()
                .sorted(Comparator.comparing(entry -> entry.getKey().getName()))
                .map(entry -> entry.getKey().getName() + "=" + String.valueOf(entry.getValue()).toLowerCase(Locale.ROOT))
                .collect(Collectors.joining(","));
        return new ModelResourceLocation(BuiltInRegistries.BLOCK.getKey(state.getBlock()), variant);
    }
}
