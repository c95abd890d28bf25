/*
 * Edits the redstone part of a unit config: three buttons pick the redstone mode and three integer
 * fields set strength, pulse width and pulse period. Every change, from a button or a field, goes
 * through updateRedstone. That method replaces only the RedstonePortParam inside the
 * UnitPageConfig and hands the new config to UnitAttrAccess. init creates the widgets once and
 * loads the field values. update uses the widgets without null checks, so it needs init to have
 * run, and it disables all editing while sync is on. Hiding the page commits field input first.
 */
package org.evbevex.client.screen.page;

import java.util.function.BiFunction;
import java.util.function.UnaryOperator;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import org.evbevex.client.screen.component.FeatureComponent;
import org.evbevex.client.screen.component.SelectableAE2Button;
import org.evbevex.client.screen.component.ValidatedIntegerField;
import org.evbevex.client.screen.page.access.SyncAttrAccess;
import org.evbevex.client.screen.page.access.UnitAttrAccess;
import org.evbevex.core.constant.UnitConfigConstants;
import org.evbevex.core.part.UnitPageConfig;
import org.evbevex.core.screen.Route;
import org.evbevex.core.unit.RedstoneMode;
import org.evbevex.core.unit.RedstonePortParam;

public final class Pp2mpUnitRedstonePage extends AbstractPp2mpPage {
    
    private static final int HEIGHT = 150;
    private final UnitAttrAccess unitAccess;
    private final SyncAttrAccess syncAccess;
    /**
     * Index 0 is single trigger (ONCE), 1 periodic (PULSE) and 2 continuous (CONTINUOUS); update
     * relies on this order.
     */
    private final SelectableAE2Button[] modeButtons = new SelectableAE2Button[3];
    
    /**
     * These fields are created in the first init call and are null until then; commit checks for
     * that.
     */
    private ValidatedIntegerField strengthInput;
    private ValidatedIntegerField pulseWidthInput;
    private ValidatedIntegerField pulsePeriodInput;
    
    public Pp2mpUnitRedstonePage(UnitAttrAccess unitAccess, SyncAttrAccess syncAccess) {
        super(Route.UNIT_REDSTONE, HEIGHT,
                new FeatureComponent(
                        Component.translatable("gui.ae2_batchcraft.page.unit.redstone.redstone_mode.title"),
                        43, 74, null),
                new FeatureComponent(
                        Component.translatable("gui.ae2_batchcraft.page.unit.redstone.param.signal_parameters"),
                        85, 142,
                        Pp2mpUnitRedstonePage::drawParameterLabels));
        this.unitAccess = unitAccess;
        this.syncAccess = syncAccess;
    }
    
    /**
     * Paints the parameter labels inside the section's content bounds. The rows sit at top + 2, 18
     * and 34, matching the 16-pixel spacing of the fields set in layout. A tick unit label at left
     * + 131 goes beside pulse width and pulse period.
     */
    private static void drawParameterLabels(GuiGraphics graphics, FeatureComponent.ContentBounds bounds) {
        Font font = Minecraft.getInstance().font;
        int labelX = bounds.left() + 4;
        graphics.drawString(font, Component.translatable("gui.ae2_batchcraft.page.unit.redstone.param.redstone_strength"),
                labelX, bounds.top() + 2, 0xFF404040, false);
        graphics.drawString(font, Component.translatable("gui.ae2_batchcraft.page.unit.redstone.param.pulse_width"),
                labelX, bounds.top() + 18, 0xFF404040, false);
        graphics.drawString(font, Component.translatable("gui.ae2_batchcraft.page.unit.redstone.param.tick"),
                bounds.left() + 131, bounds.top() + 18, 0xFF404040, false);
        graphics.drawString(font, Component.translatable("gui.ae2_batchcraft.page.unit.redstone.param.pulse_period"),
                labelX, bounds.top() + 34, 0xFF404040, false);
        graphics.drawString(font, Component.translatable("gui.ae2_batchcraft.page.unit.redstone.param.tick"),
                bounds.left() + 131, bounds.top() + 34, 0xFF404040, false);
    }
    
    @Override
    public void init(Pp2mpPageContext context) {
        super.init(context);
        // The first button stands for all six widgets: once it exists, later init calls skip
        // creation and only reload values and layout.
        if (modeButtons[0] == null) {
            modeButtons[0] = this.addSelectableButton("unit_redstone_single",
                    Component.translatable("gui.ae2_batchcraft.page.unit.redstone.redstone_mode.single_trigger.button"),
                    Component.translatable("gui.ae2_batchcraft.page.unit.redstone.redstone_mode.single_trigger"),
                    () -> this.switchRedstoneMode(RedstoneMode.ONCE));
            modeButtons[1] = this.addSelectableButton("unit_redstone_periodic",
                    Component.translatable("gui.ae2_batchcraft.page.unit.redstone.redstone_mode.periodic_pulse.button"),
                    Component.translatable("gui.ae2_batchcraft.page.unit.redstone.redstone_mode.periodic_pulse"),
                    () -> this.switchRedstoneMode(RedstoneMode.PULSE));
            modeButtons[2] = this.addSelectableButton("unit_redstone_continuous",
                    Component.translatable("gui.ae2_batchcraft.page.unit.redstone.redstone_mode.continuous.button"),
                    Component.translatable("gui.ae2_batchcraft.page.unit.redstone.redstone_mode.continuous"),
                    () -> this.switchRedstoneMode(RedstoneMode.CONTINUOUS));
            // Each updater rebuilds the parameter with one value swapped in and the other three
            // copied from the current one.
            strengthInput = this.addParameter("strength", "redstone_strength", UnitConfigConstants.REDSTONE_STRENGTH_MIN, UnitConfigConstants.REDSTONE_STRENGTH_MAX,
                    (old, value) -> RedstonePortParam.of(old.getMode(), value, old.getPulseWidth(), old.getPulsePeriod()));
            // Pulse width is capped at the literal 2000 rather than at a UnitConfigConstants
            // value.
            pulseWidthInput = this.addParameter("pulse_width", "pulse_width", UnitConfigConstants.REDSTONE_PULSE_WIDTH_MIN, 2000,
                    (old, value) -> RedstonePortParam.of(old.getMode(), old.getStrength(), value, old.getPulsePeriod()));
            pulsePeriodInput = this.addParameter("pulse_period", "pulse_period", UnitConfigConstants.REDSTONE_PULSE_PERIOD_MIN, UnitConfigConstants.REDSTONE_PULSE_PERIOD_MAX,
                    (old, value) -> RedstonePortParam.of(old.getMode(), old.getStrength(), old.getPulseWidth(), value));
        }
        // The fields are loaded from the current config on every init, so a page shown again
        // displays the stored values.
        RedstonePortParam redstonePortParam = this.unitAccess.unit().redstonePortParam();
        strengthInput.syncValue(redstonePortParam.getStrength());
        pulseWidthInput.syncValue(redstonePortParam.getPulseWidth());
        pulsePeriodInput.syncValue(redstonePortParam.getPulsePeriod());
        this.layout();
    }
    
    private void switchRedstoneMode(RedstoneMode mode) {
        // Keeps strength, pulse width and pulse period; only the mode changes.
        this.updateRedstone(old -> RedstonePortParam.of(mode,
                old.getStrength(), old.getPulseWidth(), old.getPulsePeriod()));
    }
    
    /**
     * Makes a 36 by 12 field bounded by the given min and max. On change, the int is cast to short
     * and passed, along with the current parameter, to updater. Example: entering 7 in the
     * strength field yields RedstonePortParam.of(mode, 7, width, period) through updateRedstone.
     */
    private ValidatedIntegerField addParameter(String id, String label, int min, int max,
                                               BiFunction<RedstonePortParam, Short, RedstonePortParam> updater) {
        return this.addWidget("unit_redstone_" + id, new ValidatedIntegerField(
                        this.context.getStyle(), Minecraft.getInstance().font, 0, 0, 36, 12,
                        Component.translatable("gui.ae2_batchcraft.page.unit.redstone.param." + label),
                        () -> min,
                        () -> max,
                        value -> this.updateRedstone(old -> updater.apply(old, (short) value))),
                ValidatedIntegerField.class);
    }
    
    private void updateRedstone(UnaryOperator<RedstonePortParam> updater) {
        // breakPickup and outputPortMode are copied from the old config, so only redstonePortParam
        // is replaced.
        this.unitAccess.updateUnit(old -> new UnitPageConfig(old.breakPickup(), old.outputPortMode(),
                updater.apply(old.redstonePortParam())));
    }
    
    @Override
    public void update() {
        UnitPageConfig unitConfig = this.unitAccess.unit();
        boolean synced = this.syncAccess != null && this.syncAccess.isSyncEnabled();
        // When not synced, only the buttons for the other modes are active, so the current mode's
        // button cannot be clicked.
        modeButtons[0].active = !synced && !RedstoneMode.ONCE.equals(unitConfig.redstonePortParam().getMode());
        modeButtons[1].active = !synced && !RedstoneMode.PULSE.equals(unitConfig.redstonePortParam().getMode());
        modeButtons[2].active = !synced && !RedstoneMode.CONTINUOUS.equals(unitConfig.redstonePortParam().getMode());
        // Selected marks the current mode only while synced, when all three buttons are inactive.
        // Example: synced with PULSE gives three inactive buttons with button 1 selected.
        modeButtons[0].setSelected(synced && RedstoneMode.ONCE.equals(unitConfig.redstonePortParam().getMode()));
        modeButtons[1].setSelected(synced && RedstoneMode.PULSE.equals(unitConfig.redstonePortParam().getMode()));
        modeButtons[2].setSelected(synced && RedstoneMode.CONTINUOUS.equals(unitConfig.redstonePortParam().getMode()));
        RedstonePortParam redstonePortParam = unitConfig.redstonePortParam();
        // Sync locks all three fields, but their values are still refreshed below from the config.
        strengthInput.active = !synced;
        pulseWidthInput.active = !synced;
        pulsePeriodInput.active = !synced;
        strengthInput.syncValue(redstonePortParam.getStrength());
        pulseWidthInput.syncValue(redstonePortParam.getPulseWidth());
        pulsePeriodInput.syncValue(redstonePortParam.getPulsePeriod());
    }
    
    @Override
    public void layout() {
        // Mode buttons use the shared layout from the base page. The fields sit at x 104, 16
        // pixels apart vertically, the same spacing as the labels.
        layoutModeButtons(modeButtons);
        this.setWidgetBounds(strengthInput, 104, 94, 36, 12);
        this.setWidgetBounds(pulseWidthInput, 104, 110, 36, 12);
        this.setWidgetBounds(pulsePeriodInput, 104, 126, 36, 12);
    }
    
    @Override
    public void setVisible(boolean visible) {
        // Committing before hiding runs commitValue on every field while the page is being
        // switched away.
        if (!visible) {
            this.commit();
        }
        super.setVisible(visible);
    }
    
    @Override
    public void commit() {
        // commit can be reached before init, while the fields are still null; in that case nothing
        // is done.
        if (strengthInput != null && pulseWidthInput != null && pulsePeriodInput != null) {
            strengthInput.commitValue();
            pulseWidthInput.commitValue();
            pulsePeriodInput.commitValue();
        }
    }
}
