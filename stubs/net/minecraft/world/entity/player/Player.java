// Stand-in for Minecraft's net.minecraft.world.entity.player.Player: only the members this mod calls.
package net.minecraft.world.entity.player;

public class Player {
}
