// Stand-in for Minecraft's com.mojang.datafixers.DSL: only the members this mod calls.
package com.mojang.datafixers;

public class DSL {
}
