// Stand-in for NeoForge's net.neoforged.neoforge.client.model.IDynamicBakedModel: only the members this mod calls.
package net.neoforged.neoforge.client.model;

public class IDynamicBakedModel {
}
