/*
 * Draws faded ghost items for marker slots. The marker stacks are first rendered at full strength
 * into an offscreen texture sized to the GUI in physical pixels. That texture is then blitted onto
 * the screen at 40 percent opacity. render saves projection, model-view, shader, texture,
 * framebuffer, viewport, blend, depth and scissor state before redirecting output, and restores it
 * in finally, even if drawing throws. The texture target is created on first use, resized when the
 * GUI size changes and freed by close.
 */
package org.evbevex.client.screen;

import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.evbevex.fake_crafting_converter.FakeCraftingConverterMarkerSlot;
import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL30;

final class FakeCraftingMarkerRenderer implements AutoCloseable {
  /**
   * An immutable copy is taken at construction, so later changes to the caller's list are not
   * seen.
   */
  private final List<Slot> slots;
  @Nullable
  private TextureTarget target;

  FakeCraftingMarkerRenderer(List<Slot> slots) {
    this.slots = List.copyOf(slots);
  }

  void render(GuiGraphics guiGraphics, int x, int y, int width, int height) {
    // Unless at least one marker would show, nothing is drawn and no texture is allocated.
    if (!hasVisibleMarker()) {
      return;
    }

    // Flushing first draws everything queued so far into the current framebuffer before output is
    // redirected.
    guiGraphics.flush();
    Minecraft minecraft = Minecraft.getInstance();
    // The copies saved from here to the blend factors are the values the finally block restores.
    Matrix4f projection = new Matrix4f(RenderSystem.getProjectionMatrix());
    VertexSorting sorting = RenderSystem.getVertexSorting();
    var modelViewStack = RenderSystem.getModelViewStack();
    Matrix4f modelView = new Matrix4f(modelViewStack);
    float[] color = RenderSystem.getShaderColor().clone();
    ShaderInstance shader = RenderSystem.getShader();
    int texture = RenderSystem.getShaderTexture(0);
    // The framebuffer and viewport are read straight from GL because bindWrite below changes both.
    int framebuffer = GL11.glGetInteger(GL30.GL_FRAMEBUFFER_BINDING);
    int[] viewport = new int[4];
    GL11.glGetIntegerv(GL11.GL_VIEWPORT, viewport);
    boolean blend = GL11.glIsEnabled(GL11.GL_BLEND);
    boolean depth = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
    boolean scissor = GL11.glIsEnabled(GL11.GL_SCISSOR_TEST);
    int sourceRgb = GL11.glGetInteger(GL14.GL_BLEND_SRC_RGB);
    int destinationRgb = GL11.glGetInteger(GL14.GL_BLEND_DST_RGB);
    int sourceAlpha = GL11.glGetInteger(GL14.GL_BLEND_SRC_ALPHA);
    int destinationAlpha = GL11.glGetInteger(GL14.GL_BLEND_DST_ALPHA);
    modelViewStack.pushMatrix();
    try {
      // Scissoring is turned off while drawing offscreen, because its screen-space rectangle does
      // not match the texture.
      RenderSystem.disableScissor();
      double guiScale = minecraft.getWindow().getGuiScale();
      // The texture is sized in physical pixels so markers keep screen sharpness, and ceil covers
      // fractional scales. Example: width 176 at GUI scale 3 gives 528.
      var target = prepareTarget(
          (int) Math.ceil(width * guiScale), (int) Math.ceil(height * guiScale));

      // Clears to the transparent color set in prepareTarget.
      target.clear(Minecraft.ON_OSX);
      target.bindWrite(true);
      // An orthographic projection spanning width by height in GUI units maps slot coordinates
      // across the whole texture, whatever its pixel size.
      RenderSystem.setProjectionMatrix(
          new Matrix4f().setOrtho(0F, width, height, 0F, -1000F, 1000F),
          VertexSorting.ORTHOGRAPHIC_Z);
      modelViewStack.identity();
      RenderSystem.applyModelViewMatrix();
      RenderSystem.setShaderColor(1F, 1F, 1F, 1F);

      // A new GuiGraphics starts with an identity pose, so the caller's screen offset is not
      // applied while drawing into the texture; it shares the caller's buffer source.
      var markerGraphics = new GuiGraphics(minecraft, guiGraphics.bufferSource());
      drawMarkers(markerGraphics);

      // The original framebuffer and viewport come back before the blit so the texture lands on
      // the screen.
      GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, framebuffer);
      RenderSystem.viewport(viewport[0], viewport[1], viewport[2], viewport[3]);
      RenderSystem.setProjectionMatrix(projection, sorting);
      modelViewStack.set(modelView);
      RenderSystem.applyModelViewMatrix();
      // Scissoring is turned back on so the blit is clipped like the rest of the GUI.
      if (scissor) {
        GlStateManager._enableScissorTest();
      }
      blit(guiGraphics, target, x, y, width, height, color);
    } finally {
      // Runs after success as well as after an exception, repeating some restores already done
      // above.
      modelViewStack.popMatrix();
      RenderSystem.applyModelViewMatrix();
      RenderSystem.setProjectionMatrix(projection, sorting);
      GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, framebuffer);
      RenderSystem.viewport(viewport[0], viewport[1], viewport[2], viewport[3]);
      RenderSystem.setShaderColor(color[0], color[1], color[2], color[3]);
      RenderSystem.setShader(() -> shader);
      RenderSystem.setShaderTexture(0, texture);
      RenderSystem.blendFuncSeparate(
          sourceRgb, destinationRgb, sourceAlpha, destinationAlpha);
      if (blend) {
        RenderSystem.enableBlend();
      } else {
        RenderSystem.disableBlend();
      }
      if (depth) {
        RenderSystem.enableDepthTest();
      } else {
        RenderSystem.disableDepthTest();
      }
      if (scissor) {
        GlStateManager._enableScissorTest();
      } else {
        RenderSystem.disableScissor();
      }
    }
  }

  private boolean hasVisibleMarker() {
    for (var slot : slots) {
      // A marker counts as visible only in an active slot that holds no real item and has a marker
      // key.
      if (slot instanceof FakeCraftingConverterMarkerSlot marker
          && slot.isActive()
          && slot.getItem().isEmpty()
          && marker.getMarkerKey() != null) {
        return true;
      }
    }
    return false;
  }

  private void drawMarkers(GuiGraphics guiGraphics) {
    for (var slot : slots) {
      // Unlike hasVisibleMarker, this draws for any active marker slot whose display stack is not
      // empty.
      if (!(slot instanceof FakeCraftingConverterMarkerSlot marker) || !slot.isActive()) {
        continue;
      }

      ItemStack stack = marker.getMarkerDisplayStack();
      if (!stack.isEmpty()) {
        guiGraphics.renderFakeItem(stack, slot.x, slot.y);
      }
    }
    // Flushing puts the markers into the texture before render switches the framebuffer back.
    guiGraphics.flush();
  }

  TextureTarget prepareTarget(int width, int height) {
    TextureTarget target = this.target;
    if (target == null) {
      target = new TextureTarget(width, height, true, Minecraft.ON_OSX);
      // A transparent clear color keeps untouched texture areas from covering the GUI when
      // blitted.
      target.setClearColor(0F, 0F, 0F, 0F);
      this.target = target;
    } else if (target.width != width || target.height != height) {
      target.resize(width, height, Minecraft.ON_OSX);
    }
    return target;
  }

  static void blit(
      GuiGraphics guiGraphics,
      TextureTarget target,
      int x,
      int y,
      int width,
      int height,
      float[] color) {
    RenderSystem.disableDepthTest();
    RenderSystem.enableBlend();
    // Premultiplied-alpha blending adds the source as is and scales the destination by one minus
    // source alpha.
    RenderSystem.blendFuncSeparate(
        GL11.GL_ONE,
        GL11.GL_ONE_MINUS_SRC_ALPHA,
        GL11.GL_ONE,
        GL11.GL_ONE_MINUS_SRC_ALPHA);
    // Opacity is 40 percent of the current shader alpha, and RGB is multiplied by the same factor
    // to match the ONE source factor. With alpha 1 the color becomes 0.4 on all channels, so an
    // opaque marker pixel ends up as 0.4 of its color over 0.6 of the background.
    float opacity = color[3] * 0.4F;
    RenderSystem.setShaderColor(
        color[0] * opacity,
        color[1] * opacity,
        color[2] * opacity,
        opacity);
    RenderSystem.setShader(GameRenderer::getPositionTexShader);
    RenderSystem.setShaderTexture(0, target.getColorTextureId());

    // Framebuffer textures are stored bottom-up, so the V coordinate is flipped.
    Matrix4f pose = guiGraphics.pose().last().pose();
    var buffer = Tesselator.getInstance()
        .begin(
            VertexFormat.Mode.QUADS,
            DefaultVertexFormat.POSITION_TEX);
    buffer.addVertex(pose, x, y, 0F).setUv(0F, 1F);
    buffer.addVertex(pose, x, y + height, 0F).setUv(0F, 0F);
    buffer.addVertex(pose, x + width, y + height, 0F).setUv(1F, 0F);
    buffer.addVertex(pose, x + width, y, 0F).setUv(1F, 1F);
    BufferUploader.drawWithShader(buffer.buildOrThrow());
  }

  @Override
  public void close() {
    TextureTarget target = this.target;
    if (target != null) {
      // The field is cleared before the buffers are freed, so a later render builds a new target.
      this.target = null;
      target.destroyBuffers();
    }
  }
}
