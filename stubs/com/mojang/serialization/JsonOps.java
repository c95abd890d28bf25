// Stand-in for Minecraft's com.mojang.serialization.JsonOps: only the members this mod calls.
package com.mojang.serialization;

public class JsonOps {
}
