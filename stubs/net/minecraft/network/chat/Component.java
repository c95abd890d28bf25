// Stand-in for Minecraft's net.minecraft.network.chat.Component: only the members this mod calls.
package net.minecraft.network.chat;

public class Component {
}
