// Stand-in for AE2's appeng.api.inventories.ISegmentedInventory: only the members this mod calls.
package appeng.api.inventories;

import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

public interface ISegmentedInventory {
    ResourceLocation UPGRADES = ResourceLocation.fromNamespaceAndPath("ae2", "upgrades");
    ResourceLocation CELLS = ResourceLocation.fromNamespaceAndPath("ae2", "cells");

    @Nullable
    InternalInventory getSubInventory(ResourceLocation id);
}
