/*
 * Renders the animated paper part of the fake crafting converter block. Each frame it fetches the
 * block's baked model and, only if it is the converter's own model, draws that model's separate
 * paper sub-model with a bob and a spin. Both motions are derived from level game time plus
 * partial tick, so all converters in a level move in step. The pose stack is pushed and popped
 * around the animation so its transform does not reach other rendering. register binds the
 * constructor to the converter's block entity type.
 */
package org.evbevex.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.evbevex.fake_crafting_converter.FakeCraftingConverterBlockEntity;
import org.evbevex.fake_crafting_converter.FakeCraftingConverterModel;
import org.evbevex.registry.BlockRegistry;
import org.jspecify.annotations.NonNull;

public final class FakeCraftingConverterRenderer
    implements BlockEntityRenderer<FakeCraftingConverterBlockEntity> {
  /**
   * One full up-and-down bob takes 80 ticks, which is four seconds at 20 ticks per second.
   */
  private static final int BOB_PERIOD_TICKS = 80;
  /**
   * One full turn takes 160 ticks, twice the bob period.
   */
  private static final int ROTATION_PERIOD_TICKS = 160;
  /**
   * Peak bob offset in block units, half of one sixteenth of a block.
   */
  private static final float BOB_AMPLITUDE = 1 / 32F;
  private final BlockRenderDispatcher blockRenderer;

  public FakeCraftingConverterRenderer(BlockEntityRendererProvider.Context context) {
    this.blockRenderer = context.getBlockRenderDispatcher();
  }

  public static void register(EntityRenderersEvent.RegisterRenderers event) {
    event.registerBlockEntityRenderer(
        BlockRegistry.FAKE_CRAFTING_CONVERTER_ENTITY.get(),
        FakeCraftingConverterRenderer::new);
  }

  static void applyPaperAnimation(PoseStack poseStack, long gameTime, float partialTick) {
    // The modulo is taken before adding partialTick so the float stays small as game time grows.
    // Example: gameTime 100 and partialTick 0.5 give bobTime 20.5, a quarter period, so sin is
    // about 1 and bob about 1/32.
    float bobTime = gameTime % BOB_PERIOD_TICKS + partialTick;
    float bob =
        Mth.sin(bobTime * (float) (Math.PI * 2) / BOB_PERIOD_TICKS) * BOB_AMPLITUDE;
    float rotationTime = gameTime % ROTATION_PERIOD_TICKS + partialTick;
    // Degrees are negative, so the paper turns the opposite way to positive Y rotation. Example:
    // rotationTime 40 gives -90 degrees, a quarter turn.
    float rotation = -rotationTime * 360F / ROTATION_PERIOD_TICKS;

    // Rotate the paper around its own center, lifted by the bob offset.
    poseStack.translate(0.5F, FakeCraftingConverterModel.PAPER_CENTER_Y + bob, 0.5F);
    poseStack.mulPose(Axis.YP.rotationDegrees(rotation));
    poseStack.translate(-0.5F, -FakeCraftingConverterModel.PAPER_CENTER_Y, -0.5F);
  }

  @Override
  public void render(
      FakeCraftingConverterBlockEntity blockEntity,
      float partialTick,
      @NonNull PoseStack poseStack,
      @NonNull MultiBufferSource bufferSource,
      int packedLight,
      int packedOverlay) {
    Level level = blockEntity.getLevel();
    // A block entity with no level has no game time to animate from.
    if (level == null) {
      return;
    }

    BlockState state = blockEntity.getBlockState();
    BakedModel model = blockRenderer.getBlockModel(state);
    // Only the converter's baked model exposes the paper sub-model; with any other model nothing
    // extra is drawn.
    if (!(model instanceof FakeCraftingConverterModel.ConverterBakedModel converterModel)) {
      return;
    }

    poseStack.pushPose();
    applyPaperAnimation(poseStack, level.getGameTime(), partialTick);
    // The paper uses the cutout block sheet and a white tint, with the block's light and overlay,
    // so it is lit like the block around it.
    blockRenderer.getModelRenderer().renderModel(
        poseStack.last(),
        bufferSource.getBuffer(Sheets.cutoutBlockSheet()),
        state,
        converterModel.getPaperModel(),
        1F,
        1F,
        1F,
        packedLight,
        packedOverlay,
        ModelData.EMPTY,
        RenderType.cutout());
    poseStack.popPose();
  }
}
