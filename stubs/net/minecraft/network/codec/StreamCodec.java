// Stand-in for Minecraft's net.minecraft.network.codec.StreamCodec: only the members this mod calls.
package net.minecraft.network.codec;

public class StreamCodec {
}
