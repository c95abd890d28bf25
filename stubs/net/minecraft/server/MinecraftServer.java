// Stand-in for Minecraft's net.minecraft.server.MinecraftServer: only the members this mod calls.
package net.minecraft.server;

public class MinecraftServer {
}
