// Stand-in for Minecraft's net.minecraft.network.protocol.common.custom.CustomPacketPayload: only the members this mod calls.
package net.minecraft.network.protocol.common.custom;

public class CustomPacketPayload {
}
