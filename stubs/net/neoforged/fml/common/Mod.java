// Stand-in for NeoForge's net.neoforged.fml.common.Mod: only the members this mod calls.
package net.neoforged.fml.common;

public class Mod {
}
