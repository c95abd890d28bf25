// Stand-in for Minecraft's com.mojang.math.Transformation: only the members this mod calls.
package com.mojang.math;

public class Transformation {
}
