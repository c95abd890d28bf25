// Stand-in for Minecraft's net.minecraft.network.FriendlyByteBuf: only the members this mod calls.
package net.minecraft.network;

public class FriendlyByteBuf {
}
