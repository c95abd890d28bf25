// Stand-in for NeoForge's net.neoforged.neoforge.capabilities.Capabilities: only the members this mod calls.
package net.neoforged.neoforge.capabilities;

public class Capabilities {
}
