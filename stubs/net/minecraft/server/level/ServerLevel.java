// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel: a server-side Level of a MinecraftServer.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<ServerPlayer> players() {
        return (List<ServerPlayer>) super.players();
    }

    /** The players made on this level (ServerPlayer's constructor adds them); each is ticked with the level. */
    final List<ServerPlayer> ticked = new ArrayList<>();

    /** Game time moves on by one, and each player's tick sends its open menu's changes. */
    public void tick() {
        // Minecraft's ServerLevel.tick also ticks entities, blocks and weather; here it only
        // advances game time and flushes each player's open menu.
        gameTime++;
        List.copyOf(ticked).forEach(player -> player.containerMenu.broadcastChanges());
    }
}
