/*
 * A selectable button bound to one OutputPortMode. Its label and tooltip come from the mode name,
 * and pressing it passes that mode to the consumer.
 */
package org.evbevex.client.screen.component;

import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

import org.evbevex.core.unit.OutputPortMode;

public final class OutputPortModeButton extends SelectableAE2Button {
    private final OutputPortMode mode;

    public OutputPortModeButton(OutputPortMode mode, Consumer<OutputPortMode> action) {
        super(Component.translatable(
      "gui.ae2_batchcraft.feeding_mode." + mode.name().toLowerCase(Locale.ROOT)),
        () -> action.accept(mode));
        this.mode = mode;
        // Replaces the tooltip the superclass built from the label. A later setMessage would make
        // the label the tooltip again.
        this.setTooltip(Tooltip.create(Component.translatable(
        "gui.ae2_batchcraft.feeding_mode." + mode.name().toLowerCase(Locale.ROOT) + ".description")));
    }

    public String widgetId() {
    return "feeding_mode_" + this.mode.name().toLowerCase(Locale.ROOT);
    }

    public void update(OutputPortMode selectedMode, boolean syncSwitch) {
        // With sync off, the current mode is disabled and the others can be clicked. With sync on,
        // all are disabled and only the current one is marked selected.
        this.active = !syncSwitch && this.mode != selectedMode;
        this.setSelected(syncSwitch && this.mode == selectedMode);
    }
}
