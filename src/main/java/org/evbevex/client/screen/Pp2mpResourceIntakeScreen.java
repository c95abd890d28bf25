/*
 * Client screen for a resource intake part. It has interval and quantity fields, passive and
 * active pull buttons, three distribution modes numbered 0 to 2, and a button that opens the
 * provider filter. The fields take the menu's values when built and before every render. They are
 * committed on close, on removal and before opening the filter. updateButtons disables the button
 * for each current setting, so the remaining buttons are the choices still open. Three framed
 * sections are drawn in both the background and foreground passes.
 */
package org.evbevex.client.screen;

import appeng.client.gui.AEBaseScreen;
import appeng.client.gui.style.ScreenStyle;
import appeng.client.gui.widgets.AE2Button;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

import org.evbevex.client.screen.component.FeatureComponent;
import org.evbevex.client.screen.component.ScrollingAE2Button;
import org.evbevex.client.screen.component.ValidatedIntegerField;
import org.evbevex.core.constant.ProductExtractionConfigConstants;
import org.evbevex.part.resource_intake.Pp2mpResourceIntakeMenu;

public final class Pp2mpResourceIntakeScreen extends AEBaseScreen<Pp2mpResourceIntakeMenu> {
    private final AE2Button activeMode;
    private final AE2Button roundRobinMode;
    private final AE2Button priorityMode;
    private final AE2Button evenMode;
    private final AE2Button passiveMode;
    private final ValidatedIntegerField extractionInterval;
    private final ValidatedIntegerField extractionQuantity;
    /**
     * Only the source section has a callback, which draws the field labels and units; the other
     * two sections have no extra content.
     */
    private final FeatureComponent sourceSection = new FeatureComponent(
        Component.translatable("gui.ae2_batchcraft.resource_intake.section.source"),
        27, 89, Pp2mpResourceIntakeScreen::drawExtractionLabels);
    private final FeatureComponent distributionSection = new FeatureComponent(
        Component.translatable("gui.ae2_batchcraft.resource_intake.section.distribution"),
        100, 131, null);
    private final FeatureComponent filterSection = new FeatureComponent(
        Component.translatable("gui.ae2_batchcraft.provider.section.configuration"),
        142, 173, null);

    public Pp2mpResourceIntakeScreen(Pp2mpResourceIntakeMenu menu, Inventory inventory, Component title, ScreenStyle style) {
        super(menu, inventory, title, style);
        ScreenHeader.addTo(widgets);
        // Allowed range comes from the extraction config constants; the menu setter is the target
        // the field hands its value to.
        this.extractionInterval = new ValidatedIntegerField(style, Minecraft.getInstance().font, 0, 0, 36, 12,
            Component.translatable("gui.ae2_batchcraft.page.general.product_extraction.interval"), () -> ProductExtractionConfigConstants.INTERVAL_MIN, () -> ProductExtractionConfigConstants.INTERVAL_MAX,
            this.menu::setExtractionInterval);
        this.widgets.add("extraction_interval", this.extractionInterval);
        // Seeds the field with the menu's current value so it is correct before the first render.
        this.extractionInterval.syncValue(this.menu.getExtractionInterval());
        this.extractionQuantity = new ValidatedIntegerField(style, Minecraft.getInstance().font, 0, 0, 36, 12,
            Component.translatable("gui.ae2_batchcraft.page.general.product_extraction.quantity"), () -> ProductExtractionConfigConstants.QUANTITY_MIN,
            () -> ProductExtractionConfigConstants.QUANTITY_MAX, this.menu::setExtractionQuantity);
        this.widgets.add("extraction_quantity", this.extractionQuantity);
        this.extractionQuantity.syncValue(this.menu.getExtractionQuantity());
        this.passiveMode = this.widgets.addButton("passive", Component.translatable("gui.ae2_batchcraft.resource_intake.mode.passive"),
            () -> {
                // updateButtons runs at once so the button states change without waiting for the
                // next frame.
                this.menu.setActivePull(false);
                this.updateButtons();
            });
        this.passiveMode.setTooltip(Tooltip.create(Component.translatable("gui.ae2_batchcraft.resource_intake.mode.passive.tooltip")));
        this.activeMode = this.widgets.addButton("active", Component.translatable("gui.ae2_batchcraft.resource_intake.mode.active"),
            () -> {
                this.menu.setActivePull(true);
                this.updateButtons();
            });
        this.activeMode.setTooltip(Tooltip.create(Component.translatable("gui.ae2_batchcraft.resource_intake.mode.active.tooltip")));
        // These mode numbers must match the 0, 1 and 2 that updateButtons compares against.
        this.roundRobinMode = this.addDistributionButton("round_robin", 0);
        this.priorityMode = this.addDistributionButton("priority", 1);
        this.evenMode = this.addDistributionButton("even", 2);
        this.widgets.addButton("provider_filter", Component.translatable("gui.ae2_batchcraft.provider_filter"),
            this::openProviderFilter);
        this.updateButtons();
    }

    private AE2Button addDistributionButton(String name, int mode) {
        AE2Button button = new ScrollingAE2Button(
            Component.translatable("gui.ae2_batchcraft.resource_intake.distribution." + name + ".button"),
            ignored -> this.menu.setDistributionMode(mode));
        button.setTooltip(Tooltip.create(
            Component.translatable("gui.ae2_batchcraft.resource_intake.distribution." + name)));
        this.widgets.add("distribution_" + name, button);
        return button;
    }

    /**
     * Rows at +25 and +39 sit 14 px apart, one per field, with unit text at +127 to the right of
     * the fields; the colour is opaque dark grey ARGB.
     */
    private static void drawExtractionLabels(GuiGraphics graphics, FeatureComponent.ContentBounds bounds) {
        int labelX = bounds.left() + 4;
        graphics.drawString(Minecraft.getInstance().font,
            Component.translatable("gui.ae2_batchcraft.page.general.product_extraction.interval"),
            labelX, bounds.top() + 25, 0xFF404040, false);
        graphics.drawString(Minecraft.getInstance().font,
            Component.translatable("gui.ae2_batchcraft.page.general.product_extraction.quantity"),
            labelX, bounds.top() + 39, 0xFF404040, false);

        int unitX = bounds.left() + 127;
        graphics.drawString(Minecraft.getInstance().font,
            Component.translatable("gui.ae2_batchcraft.page.general.product_extraction.tick"),
            unitX, bounds.top() + 25, 0xFF404040, false);
        graphics.drawString(Minecraft.getInstance().font,
            Component.translatable("gui.ae2_batchcraft.page.general.product_extraction.items"),
            unitX, bounds.top() + 39, 0xFF404040, false);
    }

    @Override
    protected void init() {
        super.init();
        this.updateButtons();
    }

    @Override
    protected void updateBeforeRender() {
        super.updateBeforeRender();
        this.extractionInterval.syncValue(this.menu.getExtractionInterval());
        this.extractionQuantity.syncValue(this.menu.getExtractionQuantity());
        this.updateButtons();
    }

    @Override
    public void onClose() {
        // Both onClose and removed commit, so commitValue may run twice for one close and must
        // allow repeats.
        this.commitExtractionParameters();
        super.onClose();
    }

    @Override
    public void removed() {
        this.commitExtractionParameters();
        super.removed();
    }

    private void openProviderFilter() {
        // Commits pending edits first so typed values reach the menu before it switches screens.
        this.commitExtractionParameters();
        this.menu.openProviderFilter();
    }

    private void commitExtractionParameters() {
        this.extractionInterval.commitValue();
        this.extractionQuantity.commitValue();
    }

    @Override
    public void drawBG(GuiGraphics graphics, int offsetX, int offsetY, int mouseX, int mouseY, float partialTicks) {
        super.drawBG(graphics, offsetX, offsetY, mouseX, mouseY, partialTicks);
        // The background pass takes absolute offsets, while the foreground passes 0,0 because
        // drawFG draws relative to the panel origin.
        this.sourceSection.drawBackground(graphics, this.font, offsetX, offsetY, this.imageWidth);
        this.distributionSection.drawBackground(graphics, this.font, offsetX, offsetY, this.imageWidth);
        this.filterSection.drawBackground(graphics, this.font, offsetX, offsetY, this.imageWidth);
    }

    @Override
    public void drawFG(GuiGraphics graphics, int offsetX, int offsetY, int mouseX, int mouseY) {
        super.drawFG(graphics, offsetX, offsetY, mouseX, mouseY);
        this.sourceSection.drawForeground(graphics, this.font, 0, 0, this.imageWidth);
        this.distributionSection.drawForeground(graphics, this.font, 0, 0, this.imageWidth);
        this.filterSection.drawForeground(graphics, this.font, 0, 0, this.imageWidth);
    }

    private void updateButtons() {
        // The current state's button is disabled, e.g. with active pull on, Active is inactive and
        // Passive stays clickable.
        this.passiveMode.active = this.menu.isActivePull();
        this.activeMode.active = !this.menu.isActivePull();
        int mode = this.menu.getDistributionMode();
        // Mode 1 disables only Priority and leaves Round Robin and Even clickable.
        this.roundRobinMode.active = mode != 0;
        this.priorityMode.active = mode != 1;
        this.evenMode.active = mode != 2;
    }
}
