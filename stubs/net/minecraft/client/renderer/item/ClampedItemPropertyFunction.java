// Stand-in for Minecraft's net.minecraft.client.renderer.item.ClampedItemPropertyFunction: only the members this mod calls.
package net.minecraft.client.renderer.item;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

@FunctionalInterface
public interface ClampedItemPropertyFunction {
    /**
     * Minecraft's default call, which clamps this result to 0..1, is not in this stub.
     */
    float unclampedCall(ItemStack stack, @Nullable Level level, @Nullable Player entity, int seed);
}
