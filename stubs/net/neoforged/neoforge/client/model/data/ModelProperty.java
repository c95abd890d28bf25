// Stand-in for NeoForge's net.neoforged.neoforge.client.model.data.ModelProperty: a key, compared by identity.
package net.neoforged.neoforge.client.model.data;

/**
 * Takes no predicate, unlike NeoForge's.
 */
public class ModelProperty<T> {
}
