/*
 * Sub-screen for a single input slot of the pattern encoding terminal, used to pick that slot's
 * output direction and material output mode. Direction buttons live in two parallel lists, and
 * mode buttons live in an EnumMap. Each click sends inputSlot and the choice to the menu. Every
 * frame updateBeforeRender reads back the current mode and direction, disables the button for the
 * current choice and any unsupported mode, locks all direction buttons in FAKE_CRAFTING_CONVERTER
 * mode, and writes both values into the text fields.
 */
package org.evbevex.client.screen;

import appeng.client.gui.AESubScreen;
import appeng.client.gui.Icon;
import appeng.client.gui.me.items.PatternEncodingTermScreen;
import appeng.client.gui.widgets.TabButton;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;

import org.evbevex.client.screen.component.DirectionLayout;
import org.evbevex.client.screen.component.DirectionText;
import org.evbevex.client.screen.component.SelectableAE2Button;
import org.evbevex.core.pattern.MaterialOutputMode;
import org.evbevex.pattern.Pp2mpEncodingTermMenu;

public final class Pp2mpMaterialOutputAttrScreen extends AESubScreen<
        Pp2mpEncodingTermMenu,
        PatternEncodingTermScreen<Pp2mpEncodingTermMenu>> {

    /**
     * The slot index passed to every menu getter and setter; fixed for the lifetime of this
     * screen.
     */
    private final int inputSlot;
    private final DirectionLayout layout;
    /**
     * Parallel to directionButtons: index i in one list belongs to index i in the other, and
     * addDirectionButton appends to both together.
     */
    private final List<Direction> directions = new ArrayList<>();
    private final List<SelectableAE2Button> directionButtons = new ArrayList<>();
    private final Map<MaterialOutputMode, SelectableAE2Button> modeButtons =
            new EnumMap<>(MaterialOutputMode.class);

    public Pp2mpMaterialOutputAttrScreen(
            PatternEncodingTermScreen<Pp2mpEncodingTermMenu> parent,
            int inputSlot,
            DirectionLayout layout) {
        super(parent, "/screens/ae2_batchcraft/pp2mp_material_output_config.json");
        ScreenHeader.addTo(widgets);
        this.inputSlot = inputSlot;
        this.layout = layout;

        // A null direction stands for automatic output; it is passed to the menu as null, and the
        // comparison in updateBeforeRender also works with null.
        addDirectionButton("auto", null, "auto");
        // Front, left, right and the back side come from the layout, while up and down are fixed
        // world directions.
        addDirectionButton("front", layout.front(), "front");
        addDirectionButton("left", layout.left(), "left");
        addDirectionButton("up", Direction.UP, "up");
        addDirectionButton("right", layout.right(), "right");
        addDirectionButton("down", Direction.DOWN, "down");
        addDirectionButton("opposite", layout.back(), "opposite");

        for (MaterialOutputMode mode : MaterialOutputMode.values()) {
            final var id = mode.name().toLowerCase(Locale.ROOT);
            final var button = new SelectableAE2Button(
                    Component.translatable("gui.ae2_batchcraft.pattern.output_mode.button." + mode.name()),
                    () -> selectOutputMode(mode)
            );
            // The lowercased name is appended with no separator, and the result must match an id
            // in the style JSON.
            widgets.add("output" + id, button);
            button.setTooltip(Tooltip.create(Component.translatable(
                    "gui.ae2_batchcraft.material_output_form.tooltip",
                    Component.translatable(
                            "gui.ae2_batchcraft.pattern.output_mode." + mode.name()))));
            modeButtons.put(mode, button);
        }

        var icon = menu.getHost().getMainMenuIcon();
        widgets.add("back", new TabButton(Icon.BACK, icon.getHoverName(), button -> returnToParent()));
    }

    private void addDirectionButton(String id, Direction direction, String directionId) {
        // The tooltip's direction name is computed once, when the screen is built, from the layout
        // passed in.
        final var name = DirectionText.name(direction, this.layout);
        var button = new SelectableAE2Button(
                Component.translatable("gui.ae2_batchcraft.direction.button." + directionId),
                () -> selectDirection(direction)
        );
        widgets.add(id, button);
        button.setTooltip(Tooltip.create(Component.translatable(
                "gui.ae2_batchcraft.output_direction.tooltip",
                name)));
        directions.add(direction);
        directionButtons.add(button);
    }

    private void selectDirection(Direction direction) {
        menu.setOutputDirection(inputSlot, direction);
    }

    private void selectOutputMode(MaterialOutputMode mode) {
        menu.setOutputMode(inputSlot, mode);
    }

    @Override
    protected void updateBeforeRender() {
        super.updateBeforeRender();
        final var selectedMode = menu.mode(inputSlot);
        final var selectedDirection = menu.outputDirection(inputSlot);
        for (MaterialOutputMode mode : MaterialOutputMode.values()) {
            var button = modeButtons.get(mode);
            // The current mode is marked by disabling its button rather than by the selected flag,
            // which is always cleared here.
            button.active = mode != selectedMode
                    && menu.supportsOutputMode(inputSlot, mode);
            button.setSelected(false);
        }
        for (int i = 0; i < directionButtons.size(); i++) {
            var button = directionButtons.get(i);
            button.active = directions.get(i) != selectedDirection;
            // In converter mode every direction button is disabled, including the one that would
            // otherwise stay enabled.
            if (selectedMode == MaterialOutputMode.FAKE_CRAFTING_CONVERTER) {
                button.active = false;
            }
            button.setSelected(false);
        }
        // Both text fields are rewritten every frame, so changes the menu reports show without
        // reopening the screen.
        setTextContent("output_direction", Component.translatable(
                "gui.ae2_batchcraft.output_direction_value",
                DirectionText.name(selectedDirection, this.layout)));
        setTextContent("output_form", Component.translatable(
                "gui.ae2_batchcraft.material_output_form_value",
                Component.translatable(
                        "gui.ae2_batchcraft.pattern.output_mode." + selectedMode.name())));
    }

    @Override
    public void onClose() {
        // Returns to the encoding terminal rather than closing the whole menu.
        returnToParent();
    }
}
