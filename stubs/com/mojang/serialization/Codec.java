// Stand-in for Minecraft's com.mojang.serialization.Codec: only the members this mod calls.
package com.mojang.serialization;

public class Codec {
}
