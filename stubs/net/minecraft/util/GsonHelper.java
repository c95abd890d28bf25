// Stand-in for Minecraft's net.minecraft.util.GsonHelper: only the members this mod calls.
package net.minecraft.util;

public class GsonHelper {
}
