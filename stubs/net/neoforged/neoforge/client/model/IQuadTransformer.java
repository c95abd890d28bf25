// Stand-in for NeoForge's net.neoforged.neoforge.client.model.IQuadTransformer: only the members this mod calls.
package net.neoforged.neoforge.client.model;

import net.minecraft.client.renderer.block.model.BakedQuad;

@FunctionalInterface
public interface IQuadTransformer {
    void processInPlace(BakedQuad quad);
}
