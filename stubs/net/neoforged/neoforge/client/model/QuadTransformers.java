// Stand-in for NeoForge's net.neoforged.neoforge.client.model.QuadTransformers: only the members this mod calls.
// Vertex colour and light edits are rendering, so these transformers leave the quad as it is.
package net.neoforged.neoforge.client.model;

public final class QuadTransformers {
    private QuadTransformers() {
    }

    public static IQuadTransformer applyingColor(int argb) {
        // The colour is ignored; NeoForge's version writes it into every vertex.
        return quad -> { };
    }

    public static IQuadTransformer settingMaxEmissivity() {
        return quad -> { };
    }
}
