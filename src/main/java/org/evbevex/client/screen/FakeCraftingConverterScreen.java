/*
 * Screen for the fake crafting converter. It pairs the menu's input-marker slots with its
 * output-marker slots by index and draws an arrow from each upper slot to the lower one. All
 * marker slots go to a FakeCraftingMarkerRenderer, which draws their marker items faintly over the
 * slot backgrounds. That renderer owns an offscreen texture, so removed closes it before the
 * superclass teardown.
 */
package org.evbevex.client.screen;

import appeng.client.gui.AEBaseScreen;
import appeng.client.gui.Icon;
import appeng.client.gui.style.ScreenStyle;
import appeng.menu.SlotSemantics;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

import org.evbevex.fake_crafting_converter.FakeCraftingConverterMenu;

public final class FakeCraftingConverterScreen extends AEBaseScreen<FakeCraftingConverterMenu> {
  private final List<Slot> upperSlots;
  private final List<Slot> lowerSlots;
  private final FakeCraftingMarkerRenderer markerRenderer;

  public FakeCraftingConverterScreen(
      FakeCraftingConverterMenu menu,
      Inventory playerInventory,
      Component title,
      ScreenStyle style) {
    super(menu, playerInventory, title, style);
    ScreenHeader.addTo(widgets);
    // The slot lists are fetched once here and reused for every frame's drawing.
    this.upperSlots = menu.getSlots(FakeCraftingConverterMenu.INPUT_MARKERS);
    this.lowerSlots = menu.getSlots(FakeCraftingConverterMenu.OUTPUT_MARKERS);
    // A separate list joins both groups, upper slots first, so the menu's own lists are not added
    // to.
    var markerSlots = new ArrayList<Slot>(upperSlots);
    markerSlots.addAll(lowerSlots);
    this.markerRenderer = new FakeCraftingMarkerRenderer(markerSlots);
  }

  @Override
  public void drawFG(GuiGraphics guiGraphics, int offsetX, int offsetY, int mouseX, int mouseY) {
    super.drawFG(guiGraphics, offsetX, offsetY, mouseX, mouseY);

    // Draw a down arrow centered between each upper slot and the lower slot below it.
    var blitter = Icon.WHITE_ARROW_DOWN.getBlitter();
    // In a longer list, slots beyond the shorter list's length get no arrow.
    int count = Math.min(upperSlots.size(), lowerSlots.size());
    for (int i = 0; i < count; i++) {
      var upperSlot = upperSlots.get(i);
      var lowerSlot = lowerSlots.get(i);
      // Centers the arrow horizontally over the 16-pixel-wide upper slot.
      int x = upperSlot.x + (16 - blitter.getSrcWidth()) / 2;
      // Centers the arrow in the gap between the bottom of the upper slot (y + 16) and the top of
      // the lower slot. Example: upper y 20, lower y 60 and an 8-pixel arrow give (20 + 16 + 60 -
      // 8) / 2 = 44, so the arrow spans 44 to 52, centered in 36 to 60.
      int y = (upperSlot.y + 16 + lowerSlot.y - blitter.getSrcHeight()) / 2;
      blitter.dest(x, y).blit(guiGraphics);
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
    SlotGroupRenderer.draw(guiGraphics, offsetX, offsetY, upperSlots);
    SlotGroupRenderer.draw(guiGraphics, offsetX, offsetY, lowerSlots);
    SlotGroupRenderer.draw(guiGraphics, offsetX, offsetY, menu.getSlots(SlotSemantics.PLAYER_INVENTORY));
    SlotGroupRenderer.draw(guiGraphics, offsetX, offsetY, menu.getSlots(SlotSemantics.PLAYER_HOTBAR));
    // Markers are drawn after the slot backgrounds so they sit on top of them, in the background
    // pass, before slot items.
    markerRenderer.render(guiGraphics, offsetX, offsetY, imageWidth, imageHeight);
  }

  @Override
  public void removed() {
    try {
      // The try/finally makes super.removed run even if freeing the texture throws.
      markerRenderer.close();
    } finally {
      super.removed();
    }
  }
}
