// Stand-in for NeoForge's net.neoforged.neoforge.client.model.geometry.IGeometryLoader: only the members this mod calls.
package net.neoforged.neoforge.client.model.geometry;

public class IGeometryLoader {
}
