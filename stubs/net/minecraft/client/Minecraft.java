// Stand-in for Minecraft's net.minecraft.client.Minecraft: the client's player, nothing else.
package net.minecraft.client;

import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    /** Set by whoever plays the client; null while no world is joined. */
    public @Nullable Player player;

    public static Minecraft getInstance() {
        return INSTANCE;
    }
}
