/*
 * Client screen for a provider filter. It draws each whitelisted config slot with its target
 * amount and sends a pick-item click on a marked slot to an amount editor. The upgrade slot is
 * shown as synced or virtual state instead of its real item while the menu is uninitialized or
 * synced. An optional sync switch and a back tab read from the menu: init and every container tick
 * copy its initialized and synced flags into the switch. Closing a screen that has a parent goes
 * back to that parent instead.
 */
package org.evbevex.client.screen;

import appeng.api.stacks.AEKey;
import appeng.api.stacks.AmountFormat;
import appeng.api.stacks.GenericStack;
import appeng.client.gui.Icon;
import appeng.client.gui.me.common.StackSizeRenderer;
import appeng.client.gui.style.ScreenStyle;
import appeng.client.gui.widgets.TabButton;
import appeng.core.AEConfig;
import appeng.core.definitions.AEItems;
import appeng.core.localization.GuiText;
import appeng.menu.SlotSemantics;
import appeng.menu.slot.AppEngSlot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.evbevex.client.screen.component.TextSwitch;
import org.evbevex.part.general.provider_filter.Pp2mpProviderFilterMenu;
import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

public final class Pp2mpProviderFilterScreen extends Pp2mpFilterScreen<Pp2mpProviderFilterMenu> {
    /**
     * Null when the menu reports no sync switch, so every use checks for null first.
     */
    private final @Nullable TextSwitch syncSwitch;
    /**
     * Inverter card stack that this class only draws and names; it stands for blacklist mode when
     * no real card decides the mode.
     */
    private final ItemStack virtualInverter = AEItems.INVERTER_CARD.stack();

    public Pp2mpProviderFilterScreen(Pp2mpProviderFilterMenu menu, Inventory playerInventory, Component title, ScreenStyle style) {
        super(menu, playerInventory, title, style);
        if (menu.hasSyncSwitch()) {
            // The click only flips the menu's synced flag; the switch's shown state is set later
            // from the menu by updateSyncSwitch.
            this.syncSwitch = new TextSwitch(style, () -> this.menu.setSynced(!this.menu.isSynced()),
                Component.translatable("gui.ae2_batchcraft.sync_switch"));
            widgets.add("sync", this.syncSwitch);
        } else {
            this.syncSwitch = null;
        }
        var back = new TabButton(Icon.BACK, menu.getHostTitle(), btn -> returnToParent());
        // The tab is always registered under "back" and is only hidden when there is no parent
        // screen to return to.
        back.visible = menu.hasParent();
        widgets.add("back", back);
    }

    @Override
    protected void init() {
        super.init();
        if (this.syncSwitch != null) {
            // Runs after super.init so leftPos is set; the switch is right-aligned 8 px inside the
            // panel, e.g. imageWidth 176 and width 40 give x = leftPos + 128.
            int width = this.syncSwitch.fitToMessage();
            this.syncSwitch.setX(this.leftPos + this.imageWidth - 8 - width);
        }
        updateSyncSwitch();
    }

    @Override
    public void containerTick() {
        super.containerTick();
        updateSyncSwitch();
    }

    private void updateSyncSwitch() {
        if (syncSwitch != null) {
            // Stays inactive until the menu is initialized, so it cannot toggle a value that has
            // not arrived yet.
            syncSwitch.active = menu.isInitialized();
            syncSwitch.setSelected(menu.isSynced());
        }
    }

    private void returnToParent() {
        // The route is stored before the menu switches back, so the paged screen can restore it
        // when it reopens.
        Pp2mpPagedScreen.rememberReturnRoute(this.menu.getTarget(), this.menu.getParentRoute());
        this.menu.returnToParent();
    }

    @Override
    public void onClose() {
        if (this.menu.hasParent()) {
            returnToParent();
            return;
        }
        super.onClose();
    }

    @Override
    public boolean mouseClicked(double xCoord, double yCoord, int btn) {
        if (Minecraft.getInstance().options.keyPickItem.matchesMouse(btn)) {
            Slot slot = this.getSlotUnderMouse();
            // indexOf gives -1 for a null or non-config slot, which leaves marker null and falls
            // through to normal click handling.
            int slotIndex = this.menu.getSlots(SlotSemantics.CONFIG).indexOf(slot);
            AEKey marker = slotIndex < 0 ? null : this.menu.getMarkerKey(slotIndex);
            if (marker != null && this.menu.isEditable() && this.menu.isWhitelist()) {
                // A limit of 0 means unlimited, so the editor opens at 1 rather than at 0.
                GenericStack stack = new GenericStack(marker, Math.max(1L, this.menu.getLimit(slotIndex)));
                switchToScreen(new Pp2mpProviderAmountScreen(this, stack, slotIndex));
                return true;
            }
        }
        return super.mouseClicked(xCoord, yCoord, btn);
    }

    @Override
    public void renderSlot(GuiGraphics graphics, Slot slot) {
        // While the menu is uninitialized or synced, the real upgrade item is never drawn; only
        // the synced view is.
        if (this.isUpgradeSlot(slot) && (!this.menu.isInitialized() || this.menu.isSynced())) {
            renderSyncedUpgrade(graphics, slot);
            return;
        }
        super.renderSlot(graphics, slot);
        int slotIndex = menu.getSlots(SlotSemantics.CONFIG).indexOf(slot);
        if (slotIndex >= 0 && slot.isActive() && menu.isWhitelist()) {
            var marker = menu.getMarkerKey(slotIndex);
            long amount = menu.getLimit(slotIndex);
            // Amount labels appear only in whitelist mode and only for a positive limit; a limit
            // of 0 draws no label.
            if (marker != null && amount > 0) {
                boolean largeFonts = AEConfig.instance().isUseLargeFonts();
                var format = largeFonts ? AmountFormat.SLOT_LARGE_FONT : AmountFormat.SLOT;
                graphics.pose().pushPose();
                try {
                    // Raises the label to z 100 so it draws on top of the slot's item.
                    graphics.pose().translate(0, 0, 100);
                    StackSizeRenderer.renderSizeLabel(graphics, font, slot.x, slot.y,
                        marker.formatAmount(amount, format), largeFonts);
                } finally {
                    graphics.pose().popPose();
                }
            }
            return;
        }
    }

    private boolean isUpgradeSlot(@Nullable Slot slot) {
        return slot != null && slot.isActive() && this.menu.getSlotSemantic(slot) == SlotSemantics.UPGRADE;
    }

    private void renderSyncedUpgrade(GuiGraphics graphics, Slot slot) {
        // A synced blacklist shows the virtual inverter; in every other case only the slot's
        // placeholder icon is drawn, so the slot looks empty.
        if (menu.isInitialized() && !menu.isWhitelist()) {
            graphics.pose().pushPose();
            try {
                graphics.pose().translate(0, 0, 100);
                graphics.renderFakeItem(virtualInverter, slot.x, slot.y);
            } finally {
                graphics.pose().popPose();
            }
            return;
        }
        if (slot instanceof AppEngSlot upgradeSlot && upgradeSlot.getIcon() != null) {
            upgradeSlot.getIcon().getBlitter()
                .dest(slot.x, slot.y)
                .opacity(upgradeSlot.getOpacityOfIcon())
                .blit(graphics);
        }
    }

    @Override
    protected List<Component> getUpgradePanelTooltip() {
        if (isUpgradeSlot(getSlotUnderMouse())) {
            // Empty over the upgrade slot because renderTooltip builds that slot's tooltip itself.
            return List.of();
        }
        return List.of(GuiText.CompatibleUpgrades.text(), virtualInverter.getHoverName());
    }

    @Override
    protected void renderTooltip(GuiGraphics graphics, int x, int y) {
        var slot = getSlotUnderMouse();
        if (slot == null || !isUpgradeSlot(slot)) {
            super.renderTooltip(graphics, x, y);
            return;
        }
        // No tooltip before initialization or while the player is carrying a stack.
        if (!menu.isInitialized() || !menu.getCarried().isEmpty()) {
            return;
        }
        ItemStack local = slot.getItem();
        boolean effective = menu.isWhitelist();
        Component semantics = Component.translatable(effective
            ? "gui.ae2_batchcraft.provider.filter.whitelist"
            : "gui.ae2_batchcraft.provider.filter.blacklist");
        List<Component> tooltip = new ArrayList<>();
        // When synced, the shown mode is inherited and read-only, and any card in the slot is kept
        // but not used.
        if (menu.isSynced()) {
            tooltip.add(effective
                ? Component.translatable("gui.ae2_batchcraft.provider_filter")
                : virtualInverter.getHoverName());
            tooltip.add(Component.translatable("gui.ae2_batchcraft.provider.filter.inherited", semantics));
            tooltip.add(Component.translatable(effective
                ? "gui.ae2_batchcraft.provider.filter.read_only"
                : "gui.ae2_batchcraft.provider.filter.virtual_upgrade"));
            if (!local.isEmpty()) {
                tooltip.add(Component.translatable("gui.ae2_batchcraft.provider.filter.local_upgrade_preserved"));
            }
        } else {
            // An empty slot or any non-inverter item counts as whitelist.
            boolean localWhitelist = !AEItems.INVERTER_CARD.is(local);
            // If the local card already matches the effective mode, the normal tooltip is shown;
            // an empty slot lists compatible upgrades instead.
            if (effective == localWhitelist) {
                if (local.isEmpty()) {
                    drawTooltipWithHeader(graphics, x, y, List.of(GuiText.CompatibleUpgrades.text(), virtualInverter.getHoverName()));
                } else {
                    super.renderTooltip(graphics, x, y);
                }
                return;
            }
            if (local.isEmpty()) {
                tooltip.add(Component.translatable("gui.ae2_batchcraft.provider_filter"));
            } else {
                tooltip.addAll(super.getTooltipFromContainerItem(local));
            }
            // The local card disagrees with the effective mode, so the tooltip names the mode that
            // is kept and how to reset it.
            tooltip.add(Component.translatable("gui.ae2_batchcraft.provider.filter.retained", semantics));
            tooltip.add(Component.translatable("gui.ae2_batchcraft.provider.filter.retained_reset"));
        }
        drawTooltipWithHeader(graphics, x, y, tooltip);
    }

    @Override
    protected @NonNull List<Component> getTooltipFromContainerItem(@NonNull ItemStack stack) {
        var tooltip = super.getTooltipFromContainerItem(stack);
        int slotIndex = this.menu.getSlots(SlotSemantics.CONFIG).indexOf(getSlotUnderMouse());
        if (slotIndex < 0) {
            return tooltip;
        }
        AEKey marker = this.menu.getMarkerKey(slotIndex);
        if (marker == null) {
            return tooltip;
        }
        // Copied into a new list before lines are appended to it.
        tooltip = new ArrayList<>(tooltip);
        // In blacklist mode limits have no effect, so only a note saying the amount is ignored is
        // added.
        if (!this.menu.isWhitelist()) {
            tooltip.add(Component.translatable("gui.ae2_batchcraft.provider.target_amount.ignored")
                .withStyle(ChatFormatting.GRAY));
            return tooltip;
        }
        long amount = this.menu.getLimit(slotIndex);
        // A limit of 0 is shown as unlimited; any other value uses the full amount format.
        tooltip.add((amount == 0
            ? Component.translatable("gui.ae2_batchcraft.provider.target_amount.unlimited")
            : Component.translatable("gui.ae2_batchcraft.provider.target_amount.value",
                marker.formatAmount(amount, AmountFormat.FULL))).withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable(this.menu.isEditable()
                ? "gui.ae2_batchcraft.provider.target_amount.configure"
                : "gui.ae2_batchcraft.provider.filter.read_only")
            .withStyle(ChatFormatting.DARK_GRAY));
        return tooltip;
    }
}
