// Stand-in for Minecraft's net.minecraft.core.RegistryAccess: only the members this mod calls.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
}
