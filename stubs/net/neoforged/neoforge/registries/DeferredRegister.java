// Stand-in for NeoForge's net.neoforged.neoforge.registries.DeferredRegister: only the members this mod calls.
package net.neoforged.neoforge.registries;

public class DeferredRegister {
}
