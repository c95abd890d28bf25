// Stand-in for Minecraft's com.mojang.serialization.DataResult: only the members this mod calls.
package com.mojang.serialization;

public class DataResult {
}
