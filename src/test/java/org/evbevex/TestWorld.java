package org.evbevex;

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
}
