// Stand-in for Minecraft's net.minecraft.server.MinecraftServer: its levels, its thread and a tick.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.level.ServerLevel;

public class MinecraftServer {
    private final Thread serverThread = Thread.currentThread();
    private final List<ServerLevel> levels = new ArrayList<>();

    /** The thread that created the server is its server thread. */
    public boolean isSameThread() {
        return Thread.currentThread() == serverThread;
    }

    /** Called by ServerLevel's constructor. */
    public void addLevel(ServerLevel level) {
        levels.add(level);
    }

    /** Advances every level by one tick. */
    public void tickServer() {
        levels.forEach(ServerLevel::tick);
    }
}
