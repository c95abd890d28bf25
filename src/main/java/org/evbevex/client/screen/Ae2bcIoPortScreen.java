/*
 * An AE2 upgradeable screen for the IO port menu. The constructor builds toolbar buttons for
 * fullness mode, redstone mode and transfer mode, plus a button that opens the output-sides
 * screen. Operation mode is added as a named widget instead of a toolbar entry. Before each
 * render, updateBeforeRender copies the menu's current settings into the buttons, so the screen
 * holds no setting state of its own. The transfer mode also chooses the transfer icon, its tooltip
 * and whether the output-sides button is shown. drawBG paints slot backgrounds and two item
 * pictures over the style's background.
 */
package org.evbevex.client.screen;

import appeng.api.config.FullnessMode;
import appeng.api.config.OperationMode;
import appeng.api.config.RedstoneMode;
import appeng.api.config.Settings;
import appeng.client.gui.Icon;
import appeng.client.gui.implementations.UpgradeableScreen;
import appeng.client.gui.style.ScreenStyle;
import appeng.client.gui.widgets.ServerSettingToggleButton;
import appeng.client.gui.widgets.SettingToggleButton;
import appeng.core.definitions.AEBlocks;
import appeng.core.definitions.AEItems;
import appeng.menu.SlotSemantic;
import appeng.menu.SlotSemantics;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

import org.evbevex.client.screen.component.ScaledIconButton;
import org.evbevex.core.ioport.CellTransferMode;
import org.evbevex.ioport.Ae2bcIoPortMenu;

public final class Ae2bcIoPortScreen extends UpgradeableScreen<Ae2bcIoPortMenu> {
  /**
   * These are the slot groups whose backgrounds drawBG paints, in this order.
   */
  private static final SlotSemantic[] SLOT_GROUPS =
      {
        SlotSemantics.MACHINE_INPUT,
        SlotSemantics.MACHINE_OUTPUT,
        SlotSemantics.PLAYER_INVENTORY,
        SlotSemantics.PLAYER_HOTBAR
      };

  private final SettingToggleButton<FullnessMode> fullMode;
  private final SettingToggleButton<OperationMode> operationMode;
  private final SettingToggleButton<RedstoneMode> redstoneMode;
  private final ScaledIconButton transfer;
  private final ScaledIconButton sides;

  public Ae2bcIoPortScreen(
      Ae2bcIoPortMenu menu,
      Inventory playerInventory,
      Component title,
      ScreenStyle style) {
    super(menu, playerInventory, title, style);
    ScreenHeader.addTo(widgets);

    fullMode =
        addToLeftToolbar(
            new ServerSettingToggleButton<>(Settings.FULLNESS_MODE, FullnessMode.EMPTY));
    redstoneMode =
        addToLeftToolbar(
            new ServerSettingToggleButton<>(
                Settings.REDSTONE_CONTROLLED, RedstoneMode.IGNORE));
    operationMode =
        new ServerSettingToggleButton<>(Settings.OPERATION_MODE, OperationMode.EMPTY);
    // It is registered by id instead of joining the toolbar, so AE2 looks up its placement in the
    // screen style under this id.
    widgets.add("operationMode", operationMode);
    transfer =
        addToLeftToolbar(
            new ScaledIconButton(
                Icon.ARROW_RIGHT, 1F, button -> menu.cycleTransferMode()));
    sides =
        addToLeftToolbar(
            new ScaledIconButton(
                ResourceLocation.fromNamespaceAndPath(
                    "ae2_batchcraft", "textures/gui/btn/output_sides.png"),
                1F,
                button ->
                    switchToScreen(new IoPortOutputSidesScreen(this))));
    // The tooltip is the title and a hint, on separate lines.
    sides.setMessage(
        Component.translatable("gui.ae2_batchcraft.io_port.output_sides")
            .append("\n")
            .append(
                Component.translatable("gui.ae2_batchcraft.io_port.output_sides.hint")));
  }

  @Override
  protected void updateBeforeRender() {
    super.updateBeforeRender();
    fullMode.set(menu.getFullMode());
    operationMode.set(menu.getOperationMode());
    redstoneMode.set(menu.getRedStoneMode());
    // The redstone button is shown only while a redstone card is installed.
    redstoneMode.setVisibility(menu.hasUpgrade(AEItems.REDSTONE_CARD));

    var mode = menu.getTransferData().mode();
    // The switch expression must cover every enum constant, so a new CellTransferMode will not
    // compile until it is given an icon here.
    transfer.setAe2Icon(switch (mode) {
      case SLOTS -> Icon.ARROW_RIGHT;
      case EXTERNAL -> Icon.ARROW_LEFT;
      case PREFER_SLOTS, PREFER_EXTERNAL -> Icon.AUTO_EXPORT_ON;
    });
    // Both prefer modes share one icon; mirroring it tells PREFER_EXTERNAL apart from
    // PREFER_SLOTS.
    transfer.setMirrored(mode == CellTransferMode.PREFER_EXTERNAL);
    transfer.setMessage(
        Component.translatable("gui.ae2_batchcraft.io_port.transfer")
            .append("\n")
            .append(Component.translatable("gui.ae2_batchcraft.io_port.mode." + mode.id()))
            .append("\n")
            .append(Component.translatable("gui.ae2_batchcraft.io_port.mode." + mode.id() + ".hint")));
    // Visibility is recomputed every frame, so cycling into or out of the external modes shows or
    // hides the button at once.
    sides.setVisibility(mode == CellTransferMode.EXTERNAL || mode == CellTransferMode.PREFER_EXTERNAL);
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

    for (SlotSemantic semantic : SLOT_GROUPS) {
      SlotGroupRenderer.draw(guiGraphics, offsetX, offsetY, menu.getSlots(semantic));
    }

    // Offsets are from the screen's top-left corner and place the cell and drive pictures at fixed
    // points, with the drive 44 pixels right of the cell.
    drawItem(guiGraphics, offsetX + 58, offsetY + 27, AEItems.ITEM_CELL_1K.stack());
    drawItem(guiGraphics, offsetX + 102, offsetY + 27, AEBlocks.DRIVE.stack());
  }

}
