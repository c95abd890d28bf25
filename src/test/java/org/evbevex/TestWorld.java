package org.evbevex;

import appeng.api.config.Actionable;
import appeng.api.networking.IGridNode;
import appeng.me.Grid;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.neoforged.fml.loading.StandInLauncher;

/**
 * Starts the mod once through the stand-in launcher and builds stand-in levels for the tests.
 */
public final class TestWorld {
    private TestWorld() {
    }

    public static ServerLevel level() {
        StandInLauncher.start();
        return new ServerLevel(new MinecraftServer(),
                ResourceKey.<Level>create(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("dimension")),
                        ResourceLocation.withDefaultNamespace("overworld")));
    }

    /** Joins the nodes into one grid and gives it energy, as an energy cell on the grid would. */
    public static Grid grid(IGridNode... nodes) {
        var grid = Grid.join(nodes);
        grid.getEnergyService().capacity = 1_000_000;
        grid.getEnergyService().injectPower(1_000_000, Actionable.MODULATE);
        return grid;
    }
}
