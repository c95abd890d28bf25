// Stand-in for NeoForge's net.neoforged.neoforge.client.model.BakedModelWrapper: only the members this mod calls.
package net.neoforged.neoforge.client.model;

public class BakedModelWrapper {
}
