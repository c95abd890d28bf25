/*
 * Settings page for return mode, the product-extraction interval and quantity, and the input
 * precheck, with an optional sync switch. Each control writes through
 * `generalAccess.updateGeneral`, and `update` reads the config back to set which buttons are
 * active or selected and to refresh the two number fields. While sync is enabled, every config
 * control is disabled, and the selected state shows the current choice instead. The number fields
 * commit their text when the page is hidden or `commit` is called.
 */
package org.evbevex.client.screen.page;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

import org.evbevex.client.screen.component.FeatureComponent;
import org.evbevex.client.screen.component.SelectableAE2Button;
import org.evbevex.client.screen.component.TextSwitch;
import org.evbevex.client.screen.component.ValidatedIntegerField;
import org.evbevex.client.screen.page.access.GeneralAttrAccess;
import org.evbevex.client.screen.page.access.SyncAttrAccess;
import org.evbevex.core.common.ProductExtractionParam;
import org.evbevex.core.constant.ProductExtractionConfigConstants;
import org.evbevex.core.part.GeneralPageConfig;
import org.evbevex.core.screen.Route;
import org.evbevex.core.unit.ReturnMode;

public final class Pp2mpGeneralPage extends AbstractPp2mpPage {
    private final SyncAttrAccess syncAccess;
    private final GeneralAttrAccess generalAccess;

    private TextSwitch syncSwitch;
    private SelectableAE2Button strictButton;
    private SelectableAE2Button unblockedButton;
    private ValidatedIntegerField extractionIntervalInput;
    private ValidatedIntegerField extractionQuantityInput;
    private SelectableAE2Button precheckEnabledButton;
    private SelectableAE2Button precheckDisabledButton;

    public Pp2mpGeneralPage(SyncAttrAccess syncAccess, GeneralAttrAccess generalAccess) {
        // The extraction section gets a drawer for its row labels; the other two sections draw no
        // extra content.
        super(
                Route.GENERAL,
                176,
                new FeatureComponent(Component.translatable("gui.ae2_batchcraft.page.general.return_mode.title"), 43, 74, null),
                new FeatureComponent(Component.translatable("gui.ae2_batchcraft.page.general.product_extraction.parameters"), 85, 126, Pp2mpGeneralPage::drawExtractionLabels),
                new FeatureComponent(Component.translatable("gui.ae2_batchcraft.input_precheck.title"), 137, 168, null)
        );
        this.syncAccess = syncAccess;
        this.generalAccess = generalAccess;
    }

    /**
     * Label rows at top + 2 and top + 18 are 16 apart, matching the fields placed at relative y 94
     * and 110; unit labels sit at left + 128.
     */
    private static void drawExtractionLabels(GuiGraphics graphics, FeatureComponent.ContentBounds bounds) {
        int labelX = bounds.left() + 4;
        graphics.drawString(Minecraft.getInstance().font, Component.translatable("gui.ae2_batchcraft.page.general.product_extraction.interval"), labelX, bounds.top() + 2, 0xFF404040, false);
        graphics.drawString(Minecraft.getInstance().font, Component.translatable("gui.ae2_batchcraft.page.general.product_extraction.quantity"), labelX, bounds.top() + 18, 0xFF404040, false);
        int unitX = bounds.left() + 128;
        graphics.drawString(Minecraft.getInstance().font, Component.translatable("gui.ae2_batchcraft.page.general.product_extraction.tick"), unitX, bounds.top() + 2, 0xFF404040, false);
        graphics.drawString(Minecraft.getInstance().font, Component.translatable("gui.ae2_batchcraft.page.general.product_extraction.items"), unitX, bounds.top() + 18, 0xFF404040, false);
    }

    @Override
    public void init(Pp2mpPageContext context) {
        super.init(context);
        // Widgets are created on the first `init` only; later calls reuse them but still resync
        // the fields and lay out again.
        if (strictButton == null) {
            // The callback pushes the switch's current selection; syncAccess is null when sync is
            // not supported, and the press is then ignored.
            syncSwitch = addWidget("general_sync", new TextSwitch(context.getStyle(), () -> {
                if (syncAccess != null) {
                    syncAccess.setSyncEnabled(syncSwitch.isSelected());
                }
            }, Component.translatable("gui.ae2_batchcraft.sync_switch")), TextSwitch.class);
            strictButton = addWidget("general_return_strict", new SelectableAE2Button(Component.translatable("gui.ae2_batchcraft.page.general.return_mode.strict_full.button"), () -> {
                // Each press advances the mode with `next()` rather than picking one, keeping the
                // other config parts.
                generalAccess.updateGeneral(old -> new GeneralPageConfig(old.returnMode().next(), old.extractionParam(), old.blocking(), old.inputPrecheck()));
            }), SelectableAE2Button.class);
            unblockedButton = addSelectableButton("general_return_unblocked", Component.translatable("gui.ae2_batchcraft.page.general.return_mode.unblocked"), () -> {
                generalAccess.updateGeneral(old -> new GeneralPageConfig(ReturnMode.UNBLOCKED, old.extractionParam(), old.blocking(), old.inputPrecheck()));
            });
            // The interval is narrowed to short for `ProductExtractionParam.of`, while the
            // quantity is kept from the config read at commit time.
            extractionIntervalInput = addWidget("extraction_interval", new ValidatedIntegerField(context.getStyle(), Minecraft.getInstance().font, 0, 0, 36, 12, Component.translatable("gui.ae2_batchcraft.page.general.product_extraction.interval"), () -> ProductExtractionConfigConstants.INTERVAL_MIN, () -> ProductExtractionConfigConstants.INTERVAL_MAX, value -> {
                GeneralPageConfig oldConfig = generalAccess.general();
                ProductExtractionParam oldParam = oldConfig.extractionParam();
                // The update function ignores its argument and rebuilds from the config read just
                // above.
                generalAccess.updateGeneral(ignored -> new GeneralPageConfig(
                        oldConfig.returnMode(),
                        ProductExtractionParam.of((short) value, oldParam.getQuantity()),
                        oldConfig.blocking(),
                        oldConfig.inputPrecheck()
                ));
            }), ValidatedIntegerField.class);
            extractionQuantityInput = addWidget("extraction_quantity", new ValidatedIntegerField(context.getStyle(), Minecraft.getInstance().font, 0, 0, 36, 12, Component.translatable("gui.ae2_batchcraft.page.general.product_extraction.quantity"), () -> ProductExtractionConfigConstants.QUANTITY_MIN, () -> ProductExtractionConfigConstants.QUANTITY_MAX, value -> {
                GeneralPageConfig oldConfig = generalAccess.general();
                ProductExtractionParam oldParam = oldConfig.extractionParam();
                generalAccess.updateGeneral(ignored -> new GeneralPageConfig(
                        oldConfig.returnMode(),
                        ProductExtractionParam.of(oldParam.getInterval(), value),
                        oldConfig.blocking(),
                        oldConfig.inputPrecheck()
                ));
            }), ValidatedIntegerField.class);
            precheckEnabledButton = addSelectableButton("input_precheck_enabled", Component.translatable("gui.ae2_batchcraft.enabled"), () -> {
                generalAccess.updateGeneral(old -> old.withInputPrecheck(true));
            });
            precheckDisabledButton = addSelectableButton("input_precheck_disabled", Component.translatable("gui.ae2_batchcraft.disabled"), () -> {
                generalAccess.updateGeneral(old -> old.withInputPrecheck(false));
            });
            precheckEnabledButton.setTooltip(Tooltip.create(Component.translatable("gui.ae2_batchcraft.input_precheck.enabled")));
            precheckDisabledButton.setTooltip(Tooltip.create(Component.translatable("gui.ae2_batchcraft.input_precheck.disabled")));
        }
        // Before any config arrives, the fields keep their text, and `update` fills them once the
        // config exists.
        GeneralPageConfig general = generalAccess.general();
        if (general != null) {
            extractionIntervalInput.syncValue(general.extractionParam().getInterval());
            extractionQuantityInput.syncValue(general.extractionParam().getQuantity());
        }
        layout();
    }

    private void updateStrictButtonMessage(ReturnMode mode) {
        // UNBLOCKED has its own button, so the cycling button falls back to the strict-full label,
        // and the key suffix comes from the mode's name.
        ReturnMode displayMode = mode == ReturnMode.UNBLOCKED ? ReturnMode.STRICT_FULL : mode;
        String key = "gui.ae2_batchcraft.page.general.return_mode." + displayMode.name;
        strictButton.setMessage(Component.translatable(key + ".button"));
        strictButton.setTooltip(Tooltip.create(Component.translatable(key)));
    }

    @Override
    public void commit() {
        extractionIntervalInput.commitValue();
        extractionQuantityInput.commitValue();
    }

    @Override
    public void update() {
        // Without sync access, the switch is hidden, inactive and unselected.
        boolean supported = syncAccess != null;
        boolean synced = supported && syncAccess.isSyncEnabled();
        syncSwitch.visible = supported;
        syncSwitch.active = supported;
        syncSwitch.setSelected(synced);
        // Set before the null check, so the fields lock while synced even with no config yet.
        extractionIntervalInput.active = !synced;
        extractionQuantityInput.active = !synced;
        GeneralPageConfig general = generalAccess.general();
        // As in `init`, the config-driven controls wait until a config is available.
        if (general == null) return;
        // Unsynced, the current choice shows by being the inactive button, and neither is
        // selected; e.g. with precheck on, Enabled is inactive and Disabled is active. Synced,
        // both are inactive and the current choice is selected.
        precheckEnabledButton.active = !synced && !general.inputPrecheck();
        precheckDisabledButton.active = !synced && general.inputPrecheck();
        precheckEnabledButton.setSelected(synced && general.inputPrecheck());
        precheckDisabledButton.setSelected(synced && !general.inputPrecheck());
        ReturnMode returnMode = general.returnMode();
        updateStrictButtonMessage(returnMode);
        strictButton.active = !synced;
        // Unlike the other buttons, this one is selected whenever the mode is not UNBLOCKED,
        // synced or not.
        strictButton.setSelected(returnMode != ReturnMode.UNBLOCKED);
        unblockedButton.active = !synced && returnMode != ReturnMode.UNBLOCKED;
        unblockedButton.setSelected(synced && returnMode == ReturnMode.UNBLOCKED);
        // `syncValue` leaves a focused field alone and drops values that differ from a pending
        // commit.
        extractionIntervalInput.syncValue(general.extractionParam().getInterval());
        extractionQuantityInput.syncValue(general.extractionParam().getQuantity());
    }

    @Override
    public void layout() {
        // Nothing to place before the first `init` has created the widgets.
        if (strictButton == null) return;
        int syncWidth = syncSwitch.fitToMessage();
        // Right-aligned so its right edge sits 18 pixels inside the image's right edge, with the
        // width taken from its message.
        syncSwitch.setX(context.getLeftPos() + context.getImageWidth() - 18 - syncWidth);
        syncSwitch.setY(context.getTopPos() + 21);
        super.setWidgetBounds(strictButton, 12, 50, 71, 18);
        setWidgetBounds(unblockedButton, 89, 50, 71, 18);
        setWidgetBounds(extractionIntervalInput, 100, 94, 36, 12);
        setWidgetBounds(extractionQuantityInput, 100, 110, 36, 12);
        setWidgetBounds(precheckEnabledButton, 12, 144, 71, 18);
        setWidgetBounds(precheckDisabledButton, 89, 144, 71, 18);
    }

    @Override
    public void setVisible(boolean visible) {
        // Commits before the base class hides the fields, so an edit in progress reaches the
        // config.
        if (!visible) {
            extractionIntervalInput.commitValue();
            extractionQuantityInput.commitValue();
        }
        super.setVisible(visible);
    }
}
