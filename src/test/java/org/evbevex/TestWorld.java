/*
 * Test helpers for levels, grids, pattern-provider-style input counters, storage and chest counts,
 * and ticking. A test builds a level, joins its nodes into a powered grid, pushes counters, ticks,
 * and then reads the results with stored or count. Every helper is static and keeps no state
 * between tests apart from what the launcher holds.
 */
package org.evbevex;

import appeng.api.config.Actionable;
import appeng.api.networking.IGridNode;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.me.Grid;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.neoforged.fml.loading.StandInLauncher;

/**
 * Starts the mod once through the stand-in launcher and builds stand-in levels for the tests.
 */
public final class TestWorld {
    private TestWorld() {
    }

    public static ServerLevel level() {
        // The mod is started here too, so a test can build a level without its own setup.
        StandInLauncher.start();
        // Each call makes a new server and overworld level, so tests do not share blocks.
        return new ServerLevel(new MinecraftServer(),
                ResourceKey.<Level>create(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("dimension")),
                        ResourceLocation.withDefaultNamespace("overworld")));
    }

    /** Joins the nodes into one grid and gives it energy, as an energy cell on the grid would. */
    public static Grid grid(IGridNode... nodes) {
        var grid = Grid.join(nodes);
        // The capacity is set before injecting, so the million AE has room to go in.
        grid.getEnergyService().capacity = 1_000_000;
        grid.getEnergyService().injectPower(1_000_000, Actionable.MODULATE);
        return grid;
    }

    /** One input counter per stack, as a pattern provider hands a push on. */
    public static KeyCounter[] counters(GenericStack... stacks) {
        var counters = new KeyCounter[stacks.length];
        for (int i = 0; i < stacks.length; i++) {
            // Each stack gets its own counter, so inputs stay separate as they would in a pattern
            // push.
            counters[i] = new KeyCounter();
            counters[i].add(stacks[i].what(), stacks[i].amount());
        }
        return counters;
    }

    /** What the grid's storage holds of the key. */
    public static long stored(Grid grid, AEKey key) {
        // Read from the storage service's cached inventory, not by querying each storage.
        return grid.getStorageService().getCachedInventory().get(key);
    }

    /** How many of the item the chest holds, over all its slots. */
    public static long count(ChestBlockEntity chest, Item item) {
        long total = 0;
        for (int slot = 0; slot < chest.getContainerSize(); slot++) {
            // Only the item type is compared, so stacks with different components are summed
            // together.
            if (chest.getItem(slot).getItem() == item) {
                total += chest.getItem(slot).getCount();
            }
        }
        return total;
    }

    /** Server ticks: the level, then every grid. */
    public static void tick(ServerLevel level, int ticks) {
        for (int i = 0; i < ticks; i++) {
            // The level ticks first so block entities act before the grids tick in the same step.
            level.tick();
            Grid.tickAll();
        }
    }
}
