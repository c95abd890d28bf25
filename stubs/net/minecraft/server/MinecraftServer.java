// Stand-in for Minecraft's net.minecraft.server.MinecraftServer: its thread.
package net.minecraft.server;

public class MinecraftServer {
    private final Thread serverThread = Thread.currentThread();

    /** The thread that created the server is its server thread. */
    public boolean isSameThread() {
        return Thread.currentThread() == serverThread;
    }
}
