// Stand-in for Minecraft's net.minecraft.world.entity.player.Inventory: only the members this mod calls.
package net.minecraft.world.entity.player;

public class Inventory {
}
