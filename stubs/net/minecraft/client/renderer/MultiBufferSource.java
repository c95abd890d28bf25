// Stand-in for Minecraft's net.minecraft.client.renderer.MultiBufferSource: buffers that draw nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    class BufferSource implements MultiBufferSource {
        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            return new VertexConsumer();
        }

        /**
         * Flushes nothing here, unlike Minecraft, which draws the batch.
         */
        public void endBatch(RenderType renderType) {
        }
    }
}
