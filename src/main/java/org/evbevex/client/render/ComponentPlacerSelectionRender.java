/*
 * Draws a cyan wireframe box in the world around the block range stored on a held component
 * placer, after particles are rendered. It takes the placer from the main hand, falling back to
 * the off hand. It draws nothing in frequency mode, with no selection, or when the selection
 * belongs to another dimension. The selected range is shifted by the item's pose position, drawn
 * relative to the camera, and its line batch is flushed at once.
 */
package org.evbevex.client.render;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.evbevex.placer.ComponentPlacerData;
import org.evbevex.placer.ComponentPlacerItem;
import org.evbevex.placer.ComponentPlacerPose;
import org.evbevex.placer.ComponentPlacerSelection;

public final class ComponentPlacerSelectionRender {

  private ComponentPlacerSelectionRender() {}

  public static void render(RenderLevelStageEvent event) {
    // The event fires once per render stage, so without this check the box would be drawn several
    // times per frame.
    if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
      return;
    }

    Minecraft minecraft = Minecraft.getInstance();
    if (minecraft.player == null || minecraft.level == null) {
      return;
    }

    ItemStack stack =
        minecraft.player.getMainHandItem();
    // When both hands hold a placer, the main hand wins; the off hand is checked only when the
    // main hand holds something else.
    if (!(stack.getItem() instanceof ComponentPlacerItem)) {
      stack =
          minecraft.player.getOffhandItem();
      if (!(stack.getItem() instanceof ComponentPlacerItem)) {
        return;
      }
    }

    if (ComponentPlacerData.frequencyMode(stack)) {
      return;
    }

    ComponentPlacerSelection selection = ComponentPlacerData.selection(stack);
    if (selection == null
        || !selection.dimension().equals(minecraft.level.dimension().location())) {
      return;
    }

    ComponentPlacerPose pose = ComponentPlacerData.pose(stack);
    // With only the first corner set, the box covers that single block.
    var second = selection.second() == null ? selection.first() : selection.second();
    // Min and max order the two corners so either may come first, and the pose position shifts the
    // whole box. Example: corners x 5 and 3 with pose x 0.5 give minX 3.5 and maxX 6.5.
    double minX = Math.min(selection.first().getX(), second.getX()) + pose.pos().x();
    double minY = Math.min(selection.first().getY(), second.getY()) + pose.pos().y();
    double minZ = Math.min(selection.first().getZ(), second.getZ()) + pose.pos().z();
    // The +1 makes the box enclose the far block fully instead of stopping at its corner.
    double maxX = Math.max(selection.first().getX(), second.getX()) + pose.pos().x() + 1;
    double maxY = Math.max(selection.first().getY(), second.getY()) + pose.pos().y() + 1;
    double maxZ = Math.max(selection.first().getZ(), second.getZ()) + pose.pos().z() + 1;
    Vec3 camera = event.getCamera().getPosition();

    event.getPoseStack().pushPose();
    // Subtracting the camera position turns world coordinates into the camera-relative space that
    // the pose stack uses at this stage.
    event.getPoseStack().translate(-camera.x, -camera.y, -camera.z);
    var buffers = minecraft.renderBuffers().bufferSource();
    RenderType lines = RenderType.lines();
    LevelRenderer.renderLineBox(
        event.getPoseStack(),
        buffers.getBuffer(lines),
        new AABB(minX, minY, minZ, maxX, maxY, maxZ),
        0.15F,
        0.9F,
        0.95F,
        1F);
    // Ending the lines batch here draws the box during this stage instead of leaving it queued.
    buffers.endBatch(lines);
    event.getPoseStack().popPose();
  }
}
