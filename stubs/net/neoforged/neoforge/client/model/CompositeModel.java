// Stand-in for NeoForge's net.neoforged.neoforge.client.model.CompositeModel: only the members this mod calls.
package net.neoforged.neoforge.client.model;

public class CompositeModel {
}
