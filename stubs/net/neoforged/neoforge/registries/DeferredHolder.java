// Stand-in for NeoForge's net.neoforged.neoforge.registries.DeferredHolder: only the members this mod calls.
package net.neoforged.neoforge.registries;

public class DeferredHolder {
}
