// Stand-in for NeoForge's net.neoforged.neoforge.capabilities.BlockCapabilityCache: asks the level on every call,
// so it is never stale; invalidate(level, pos) is the hook for Level.invalidateCapabilities to run the listeners.
package net.neoforged.neoforge.capabilities;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class BlockCapabilityCache<T, C> {
    private static final List<BlockCapabilityCache<?, ?>> LISTENING = new ArrayList<>();

    private final BlockCapability<T, C> capability;
    private final ServerLevel level;
    private final BlockPos pos;
    private final C context;
    private final BooleanSupplier isValid;
    private final Runnable invalidationListener;

    private BlockCapabilityCache(BlockCapability<T, C> capability, ServerLevel level, BlockPos pos, C context,
            BooleanSupplier isValid, Runnable invalidationListener) {
        this.capability = capability;
        this.level = level;
        this.pos = pos;
        this.context = context;
        this.isValid = isValid;
        this.invalidationListener = invalidationListener;
    }

    public static <T, C> BlockCapabilityCache<T, C> create(BlockCapability<T, C> capability, ServerLevel level, BlockPos pos,
            C context, BooleanSupplier isValid, Runnable invalidationListener) {
        var cache = new BlockCapabilityCache<>(capability, level, pos.immutable(), context, isValid, invalidationListener);
        LISTENING.add(cache);
        return cache;
    }

    @Nullable
    public T getCapability() {
        return level.getCapability(capability, pos, context);
    }

    /** Runs the listeners of the valid caches at that position and forgets the invalid ones. */
    public static void invalidate(Level level, BlockPos pos) {
        // The loop runs over a copy because invalid caches are removed from LISTENING while it
        // runs.
        for (var cache : List.copyOf(LISTENING)) {
            if (!cache.isValid.getAsBoolean()) {
                LISTENING.remove(cache);
            } else if (cache.level == level && cache.pos.equals(pos)) {
                cache.invalidationListener.run();
            }
        }
    }
}
