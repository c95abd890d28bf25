// Stand-in for NeoForge's net.neoforged.neoforge.client.RenderTypeGroup: only named as a type by this mod.
package net.neoforged.neoforge.client;

/**
 * Empty, unlike NeoForge's render type record.
 */
public final class RenderTypeGroup {
}
