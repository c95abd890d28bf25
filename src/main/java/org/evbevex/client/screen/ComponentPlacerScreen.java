/*
 * Builds the placer's widgets once in the constructor, each placed by id from the screen style and
 * each wired to one menu call, so a click only asks the menu to act. Every frame,
 * updateBeforeRender reads the direction, data model, link error and pairing from the menu again.
 * It then rewrites the selected direction and all text lines, so the screen keeps no state of its
 * own beyond the button map. drawBG then draws frames for the marker, storage and player slot
 * groups over the base background.
 */
package org.evbevex.client.screen;

import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import appeng.client.gui.AEBaseScreen;
import appeng.client.gui.style.ScreenStyle;
import appeng.client.gui.widgets.UpgradesPanel;
import appeng.core.localization.GuiText;
import appeng.menu.SlotSemantics;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

import org.evbevex.client.screen.component.SelectableAE2Button;
import org.evbevex.core.placer.DataModel;
import org.evbevex.placer.ComponentPlacerMenu;

/**
 * Screen of the component placer: placement direction, offsets, selection, the frequency and
 * unit id to write, and bulk placement. Every control goes through the menu's client API.
 */
public final class ComponentPlacerScreen extends AEBaseScreen<ComponentPlacerMenu> {
    /**
     * Axis names by index; the offset loop sends the array index to adjustOffset, so x is 0, y is
     * 1 and z is 2.
     */
    private static final String[] AXES = {"x", "y", "z"};

    /**
     * Kept so each frame can mark the menu's current direction; an EnumMap iterates in Direction
     * order.
     */
    private final Map<Direction, SelectableAE2Button> directionButtons = new EnumMap<>(Direction.class);

    public ComponentPlacerScreen(ComponentPlacerMenu menu, Inventory playerInventory, Component title,
            ScreenStyle style) {
        super(menu, playerInventory, title, style);
        ScreenHeader.addTo(widgets);
        setTextContent("dialog_title", title);
        widgets.add("upgrades", new UpgradesPanel(menu.getSlots(SlotSemantics.UPGRADE),
                () -> List.of(GuiText.CompatibleUpgrades.text())));

        // One button per direction, six in all; the widget id and the label key both come from the
        // direction name.
        for (Direction direction : Direction.values()) {
            var button = new SelectableAE2Button(
                    Component.translatable("gui.ae2_batchcraft.direction." + direction.getName()),
                    () -> menu.setDirection(direction));
            directionButtons.put(direction, button);
            widgets.add("direction_" + direction.getName(), button);
        }
        for (int axis = 0; axis < AXES.length; axis++) {
            // A fresh effectively final copy on each pass, which the two lambdas need so they can
            // capture the axis.
            int index = axis;
            widgets.addButton("offset_" + AXES[axis] + "_minus", Component.literal("-"),
                    () -> menu.adjustOffset(index, -1));
            widgets.addButton("offset_" + AXES[axis] + "_plus", Component.literal("+"),
                    () -> menu.adjustOffset(index, 1));
        }
        addAction("reset_offsets", menu::resetOffsets);
        addAction("clear_selection", menu::clearSelection);
        addAction("clear_frequency", menu::clearFrequency);
        addAction("clear_unit_id", menu::clearUnitId);
        addAction("load_frequency", menu::loadFrequency);
        addAction("load_unit_id", menu::loadUnitId);
        addAction("execute", menu::execute);
    }

    /**
     * The id serves as the widget id in the style and as the suffix of the label's translation
     * key, so renaming one renames both.
     */
    private void addAction(String id, Runnable action) {
        widgets.addButton(id, Component.translatable("gui.ae2_batchcraft.component_placer." + id), action);
    }

    @Override
    protected void updateBeforeRender() {
        super.updateBeforeRender();
        Direction current = menu.getDirection();
        // The current direction is shown selected and cannot be chosen again.
        directionButtons.forEach((direction, button) -> {
            button.setSelected(direction == current);
            button.active = direction != current;
        });
        DataModel model = menu.getModel();
        setTextContent("offset", Component.translatable("gui.ae2_batchcraft.component_placer.offset",
                model.pos1().x(), model.pos1().y(), model.pos1().z()));
        setTextContent("frequency", Component.translatable("tooltip.ae2_batchcraft.frequency", model.frequency()));
        setTextContent("unit_id", Component.translatable("tooltip.ae2_batchcraft.unit_id", model.unitId()));
        // A link error, when present, replaces the paired or unpaired status line.
        Component linkError = menu.getLinkError();
        setTextContent("status", linkError != null ? linkError
                : Component.translatable("gui.ae2_batchcraft.component_placer."
                        + (menu.isPaired() ? "paired" : "unpaired")));
        // The selection's status with its size, so a refused placement shows why.
        setTextContent("selection", Component.translatable("gui.ae2_batchcraft.component_placer.selection."
                + model.selection().name().toLowerCase(Locale.ROOT), model.pos2().x(), model.pos2().y(), model.pos2().z()));
        // The mode line picks one of two keys from the model's frequencyMode flag.
        setTextContent("mode", Component.translatable("message.ae2_batchcraft.component_placer.mode."
                + (model.frequencyMode() ? "frequency" : "placement")));
    }

    @Override
    public void drawBG(GuiGraphics guiGraphics, int offsetX, int offsetY, int mouseX, int mouseY,
            float partialTicks) {
        // The base background comes first so the slot frames are drawn over it.
        super.drawBG(guiGraphics, offsetX, offsetY, mouseX, mouseY, partialTicks);
        // Each group is passed separately; SlotGroupRenderer skips inactive slots, so a hidden
        // group draws nothing.
        SlotGroupRenderer.draw(guiGraphics, offsetX, offsetY, menu.getSlots(ComponentPlacerMenu.CABLE_MARKER_SLOT));
        SlotGroupRenderer.draw(guiGraphics, offsetX, offsetY, menu.getSlots(ComponentPlacerMenu.PART_MARKER_SLOT));
        SlotGroupRenderer.draw(guiGraphics, offsetX, offsetY, menu.getSlots(SlotSemantics.STORAGE));
        SlotGroupRenderer.draw(guiGraphics, offsetX, offsetY, menu.getSlots(SlotSemantics.PLAYER_INVENTORY));
        SlotGroupRenderer.draw(guiGraphics, offsetX, offsetY, menu.getSlots(SlotSemantics.PLAYER_HOTBAR));
    }
}
