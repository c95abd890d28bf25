/*
 * Extends the pattern encoding terminal screen so that, in processing mode, Ctrl plus the
 * pick-item mouse button opens attribute sub-screens for the first output or for a single input.
 * It hides the crafting, stonecutting, smithing and blank/encoded pattern slots and the horizontal
 * tab buttons. It paints extra fills over the background and shows a real-output marker slot only
 * while the menu reports fake inputs. The encode button found in init is moved every frame to
 * follow whether that marker is shown. Inputs with a non-default output mode or a direction get a
 * small corner mark, and tooltips gain configuration hints.
 */
package org.evbevex.client.screen;

import appeng.client.Point;
import appeng.client.gui.me.items.PatternEncodingTermScreen;
import appeng.client.gui.style.Blitter;
import appeng.client.gui.style.ScreenStyle;
import appeng.client.gui.widgets.ActionButton;
import appeng.client.gui.widgets.TabButton;
import appeng.menu.SlotSemantics;
import appeng.parts.encoding.EncodingMode;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.evbevex.client.screen.component.DirectionLayout;
import org.evbevex.core.pattern.MaterialOutputMode;
import org.evbevex.pattern.Pp2mpEncodingTermMenu;
import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

public class Pp2mpPatternScreen extends PatternEncodingTermScreen<Pp2mpEncodingTermMenu> {
  /**
   * Computed once from the player's facing when the screen is built and handed to the material
   * output sub-screen, so later turning is not reflected.
   */
  private final DirectionLayout directionLayout;
  /**
   * Background and border sample a 1x1 pixel of the pattern texture and are stretched to the size
   * given at draw time.
   */
  private final Blitter backgroundFill;
  private final Blitter borderFill;
  private final Blitter realOutputMarkerBackground;
  /**
   * Null until init finds an action button at the style's encodePattern position; if none matches
   * it stays null and no repositioning happens.
   */
  @Nullable private ActionButton encodeButton;
  /**
   * Distance from the GUI's bottom edge to the button's top, kept so the position can be rebuilt
   * from topPos after a resize.
   */
  private int encodeButtonBottom;

  public Pp2mpPatternScreen(
      Pp2mpEncodingTermMenu menu, Inventory playerInventory, Component title, ScreenStyle style) {
    super(menu, playerInventory, title, style);
    this.directionLayout = DirectionLayout.fromPlayerFacing(playerInventory.player.getDirection());
    this.backgroundFill = Blitter.texture("guis/pattern.png").src(10, 80, 1, 1);
    this.borderFill = Blitter.texture("guis/pattern.png").src(1, 70, 1, 1);
    this.realOutputMarkerBackground = Blitter.texture("guis/pattern.png").src(132, 129, 35, 24);
    setSlotsHidden(SlotSemantics.BLANK_PATTERN, true);
    setSlotsHidden(SlotSemantics.ENCODED_PATTERN, true);
    setSlotsHidden(SlotSemantics.CRAFTING_GRID, true);
    setSlotsHidden(SlotSemantics.CRAFTING_RESULT, true);
    setSlotsHidden(SlotSemantics.STONECUTTING_INPUT, true);
    setSlotsHidden(SlotSemantics.SMITHING_TABLE_TEMPLATE, true);
    setSlotsHidden(SlotSemantics.SMITHING_TABLE_BASE, true);
    setSlotsHidden(SlotSemantics.SMITHING_TABLE_ADDITION, true);
  }

  @Override
  public void init() {
    super.init();
    // init runs again on resize with a fresh widget list, so the old button reference is dropped
    // before searching.
    this.encodeButton = null;
    // The encode button is identified only by matching this resolved position against each action
    // button's coordinates.
    Point encodePosition =
        getStyle()
            .getWidget("encodePattern")
            .resolve(new Rect2i(leftPos, topPos, imageWidth, imageHeight));
    for (GuiEventListener widget : children()) {
      if (widget instanceof TabButton tabButton
          && tabButton.getStyle() == TabButton.Style.HORIZONTAL) {
        // Hidden rather than removed, so these tabs stay in children() but do not draw.
        tabButton.visible = false;
      } else if (widget instanceof ActionButton actionButton
          && actionButton.getX() == encodePosition.getX()
          && actionButton.getY() == encodePosition.getY()) {
        this.encodeButton = actionButton;
        actionButton.setMessage(Component.translatable("gui.ae2_batchcraft.pattern.encode.tooltip"));
        // Example: topPos 40, imageHeight 200 and button y 180 give 60.
        this.encodeButtonBottom = topPos + imageHeight - actionButton.getY();
      }
    }
  }

  @Override
  protected void updateBeforeRender() {
    super.updateBeforeRender();
    boolean markerVisible = this.menu.hasFakeInputs();
    this.menu.getRealOutputMarkerSlot().setActive(markerVisible);
    if (encodeButton != null) {
      // With the numbers above: marker shown puts the button at 40+200-60 = 180; marker hidden
      // lifts it 15 to 165.
      encodeButton.setY(topPos + imageHeight - encodeButtonBottom - (markerVisible ? 0 : 15));
    }
  }

  @Override
  public void drawBG(
      GuiGraphics guiGraphics,
      int offsetX,
      int offsetY,
      int mouseX,
      int mouseY,
      float partialTicks) {
    super.drawBG(guiGraphics, offsetX, offsetY, mouseX, mouseY, partialTicks);
    // Drawn after super.drawBG so these fills paint over the parent's background.
    drawEncodingBackground(guiGraphics, offsetX, offsetY);
  }

  protected final void drawEncodingBackground(GuiGraphics guiGraphics, int offsetX, int offsetY) {
    // Anchored 180 pixels above the GUI bottom, so the fills keep their place relative to the
    // bottom whatever imageHeight is.
    int encodingTop = offsetY + imageHeight - 180;
    backgroundFill.dest(offsetX + 145, encodingTop + 14, 20, 20).blit(guiGraphics);
    backgroundFill.dest(offsetX + 132, encodingTop + 57, 39, 27).blit(guiGraphics);
    borderFill.dest(offsetX + 132, encodingTop + 57, 1, 25).blit(guiGraphics);

    Slot markerSlot = this.menu.getRealOutputMarkerSlot();
    if (markerSlot.isActive()) {
      // The 35x24 marker background starts 15 pixels left of and 4 above the marker slot.
      int markerLeft = offsetX + markerSlot.x - 15;
      int markerTop = offsetY + markerSlot.y - 4;
      realOutputMarkerBackground.dest(markerLeft, markerTop).blit(guiGraphics);
    }
  }

  @Override
  public boolean mouseClicked(double mouseX, double mouseY, int btn) {
    // Only this key and mouse combination in processing mode is intercepted; every other click
    // goes to the parent.
    if (Screen.hasControlDown()
        && Minecraft.getInstance().options.keyPickItem.matchesMouse(btn)
        && this.menu.getMode() == EncodingMode.PROCESSING) {
      Slot slot = this.getSlotUnderMouse();
      // isPrimaryOutputSlot returns false for null, so hasItem is only reached with a real slot;
      // an empty first output falls through.
      if (isPrimaryOutputSlot(slot) && slot.hasItem()) {
        switchToScreen(new Pp2mpPatternBatchAttrScreen(this));
        return true;
      }
      if (slot != null && this.menu.getSlotSemantic(slot) == SlotSemantics.PROCESSING_INPUTS) {
        // The slot's position within the processing inputs list identifies the input for the
        // sub-screen.
        int index = this.menu.getSlots(SlotSemantics.PROCESSING_INPUTS).indexOf(slot);
        switchToScreen(new Pp2mpMaterialOutputAttrScreen(this, index, this.directionLayout));
        return true;
      }
    }
    return super.mouseClicked(mouseX, mouseY, btn);
  }

  @Override
  public void renderSlot(@NonNull GuiGraphics guiGraphics, @NonNull Slot slot) {
    super.renderSlot(guiGraphics, slot);
    if (this.menu.getMode() == EncodingMode.PROCESSING
        && this.menu.getSlotSemantic(slot) == SlotSemantics.PROCESSING_INPUTS) {
      int index = this.menu.getSlots(SlotSemantics.PROCESSING_INPUTS).indexOf(slot);
      MaterialOutputMode mode = this.menu.mode(index);
      Direction direction = this.menu.outputDirection(index);
      // The mark is drawn only when the input has a mode other than NORMAL or an output direction
      // set.
      if (mode != MaterialOutputMode.NORMAL || direction != null) {
        guiGraphics.pose().pushPose();
        // Raised by 200 on z so the mark draws above the item rendered by super.renderSlot.
        guiGraphics.pose().translate(0, 0, 200);
        // The two fills form an L in the slot's top-right corner: a 1x4 vertical bar at x+15 and a
        // 4x1 bar from x+12 to x+16.
        guiGraphics.fill(slot.x + 15, slot.y, slot.x + 16, slot.y + 4, 0xFFFFC83D);
        guiGraphics.fill(slot.x + 12, slot.y, slot.x + 16, slot.y + 1, 0xFFFFC83D);
        guiGraphics.pose().popPose();
      }
    }
  }

  @Override
  protected void renderTooltip(@NonNull GuiGraphics guiGraphics, int x, int y) {
    Slot slot = this.getSlotUnderMouse();
    // Only empty processing input slots get the custom tooltip; filled ones use the parent tooltip
    // extended in getTooltipFromContainerItem.
    if (slot != null
        && !slot.hasItem()
        && this.menu.getMode() == EncodingMode.PROCESSING
        && this.menu.getSlotSemantic(slot) == SlotSemantics.PROCESSING_INPUTS) {
      // While an item is carried, no tooltip is drawn at all, not even the parent's.
      if (!this.menu.getCarried().isEmpty()) return;
      int index = this.menu.getSlots(SlotSemantics.PROCESSING_INPUTS).indexOf(slot);
      // The slot number is shown one-based, and the mode's enum name is appended to the
      // translation key for its label.
      drawTooltipWithHeader(
          guiGraphics,
          x,
          y,
          List.of(
              Component.translatable("gui.ae2_batchcraft.pattern.empty_input_slot", index + 1),
              Component.translatable(
                  "gui.ae2_batchcraft.material_output_form_value",
                  Component.translatable(
                      "gui.ae2_batchcraft.pattern.output_mode."
                          + this.menu.mode(index).name())),
              Component.translatable("gui.ae2_batchcraft.material_output_config")
                  .withStyle(ChatFormatting.DARK_GRAY)));
    } else {
      super.renderTooltip(guiGraphics, x, y);
    }
  }

  @Override
  protected @NonNull List<Component> getTooltipFromContainerItem(@NonNull ItemStack stack) {
    var tooltip = super.getTooltipFromContainerItem(stack);
    Slot slot = this.getSlotUnderMouse();
    // The marker check runs first and returns, so the marker slot never also gets the batch or
    // material hints.
    if (slot != null && slot == this.menu.getRealOutputMarkerSlot()) {
      // Copied into a new ArrayList before adding lines, so the list returned by super is not
      // changed in place.
      tooltip = new ArrayList<>(tooltip);
      tooltip.addFirst(Component.translatable("gui.ae2_batchcraft.pattern.real_output_marker"));
      tooltip.add(
          Component.translatable("gui.ae2_batchcraft.pattern.real_output_marker.hint")
              .withStyle(ChatFormatting.DARK_GRAY));
      return tooltip;
    }
    if (isPrimaryOutputSlot(slot) && slot.hasItem()) {
      tooltip = new ArrayList<>(tooltip);
      tooltip.add(
          Component.translatable("gui.ae2_batchcraft.pattern_batch_config")
              .withStyle(ChatFormatting.DARK_GRAY));
      return tooltip;
    }
    // Filled input slots get the hint here; empty ones are covered by renderTooltip.
    if (slot != null
        && this.menu.getMode() == EncodingMode.PROCESSING
        && this.menu.getSlotSemantic(slot) == SlotSemantics.PROCESSING_INPUTS
        && slot.hasItem()) {
      tooltip = new ArrayList<>(tooltip);
      tooltip.add(
          Component.translatable("gui.ae2_batchcraft.material_output_config")
              .withStyle(ChatFormatting.DARK_GRAY));
    }
    return tooltip;
  }

  /**
   * The first processing output slot counts as primary; false for null, outside processing mode,
   * or when there are no output slots.
   */
  private boolean isPrimaryOutputSlot(Slot slot) {
    return slot != null
        && this.menu.getMode() == EncodingMode.PROCESSING
        && !this.menu.getSlots(SlotSemantics.PROCESSING_OUTPUTS).isEmpty()
        && this.menu.getSlots(SlotSemantics.PROCESSING_OUTPUTS).getFirst() == slot;
  }
}
