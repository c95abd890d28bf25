// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel: only the members this mod calls.
package net.minecraft.server.level;

public class ServerLevel {
}
