// Stand-in for Minecraft's com.mojang.serialization.codecs.RecordCodecBuilder: only the members this mod calls.
package com.mojang.serialization.codecs;

public class RecordCodecBuilder {
}
