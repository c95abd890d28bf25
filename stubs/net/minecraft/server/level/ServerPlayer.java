// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer: only the members this mod calls.
package net.minecraft.server.level;

public class ServerPlayer {
}
