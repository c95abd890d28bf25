// Stand-in for Minecraft's net.minecraft.client.renderer.block.BlockRenderDispatcher: block models by state; drawing does nothing.
package net.minecraft.client.renderer.block;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

public class BlockRenderDispatcher {
    /** Filled by whoever bakes the block models. */
    public final Map<BlockState, BakedModel> models = new HashMap<>();
    private final ModelBlockRenderer modelRenderer = new ModelBlockRenderer();

    public BakedModel getBlockModel(BlockState state) {
        // A state with no entry gives null here, where Minecraft falls back to the missing model.
        return models.get(state);
    }

    public ModelBlockRenderer getModelRenderer() {
        return modelRenderer;
    }

    public static class ModelBlockRenderer {
        /**
         * Draws nothing, unlike Minecraft, which emits the model's quads into the consumer.
         */
        public void renderModel(PoseStack.Pose pose, VertexConsumer consumer, BlockState state, BakedModel model,
                float red, float green, float blue, int packedLight, int packedOverlay, ModelData data,
                RenderType renderType) {
        }
    }
}
