/*
 * Client screen for an output-type unit port, with a sync switch, a priority toolbar button, an
 * input-precheck toggle and one button per OutputPortMode. Each click goes straight to the menu,
 * and the widgets hold no state of their own. updateSyncSwitch, updateModeButtons and
 * updatePrecheckButton read the menu again on every containerTick, so a change shows on the next
 * tick whatever caused it. The constructor builds every widget before its first refresh, and init
 * places the sync switch again once the base layout exists.
 */
package org.evbevex.client.screen;

import appeng.client.gui.style.ScreenStyle;
import appeng.core.localization.GuiText;
import appeng.core.network.serverbound.SwitchGuisPacket;
import appeng.menu.implementations.PriorityMenu;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

import org.evbevex.client.screen.component.OutputPortModeButton;
import org.evbevex.client.screen.component.ScaledIconButton;
import org.evbevex.client.screen.component.TextSwitch;
import org.evbevex.core.unit.OutputPortMode;
import org.evbevex.part.unit.port.base.Pp2mpUnitOutputTypePortMenu;

public class Pp2mpUnitOutputTypeScreen extends Pp2mpFilterScreen<Pp2mpUnitOutputTypePortMenu> {
    private static final ResourceLocation PRECHECK_ENABLED_ICON =
            ResourceLocation.fromNamespaceAndPath("ae2_batchcraft", "textures/gui/btn/input_precheck_enabled.png");
    private static final ResourceLocation PRECHECK_DISABLED_ICON =
            ResourceLocation.fromNamespaceAndPath("ae2_batchcraft", "textures/gui/btn/input_precheck_disabled.png");

    /**
     * Indexed by OutputPortMode.id, so every mode needs a distinct id from 0 to 3. A larger id
     * throws in the constructor, and a shared id leaves a null slot that updateModeButtons then
     * dereferences.
     */
    private final OutputPortModeButton[] modeButtons = new OutputPortModeButton[4];
    private TextSwitch syncSwitch;
    private final ScaledIconButton precheckButton;
    /**
     * Last precheck value drawn on the button. It is null until the first refresh, which forces
     * the icon and message to be set once.
     */
    private Boolean displayedPrecheck;

    public Pp2mpUnitOutputTypeScreen(Pp2mpUnitOutputTypePortMenu menu, Inventory playerInventory,
                                     ScreenStyle style) {
        // The title embeds a name taken from the part's type constant in lower case. For example,
        // a constant FOO yields key gui.ae2_batchcraft.unit_port.foo.
        super(menu, playerInventory,
                Component.translatable("gui.ae2_batchcraft.unit_port_output_type.title",
                        Component.translatable("gui.ae2_batchcraft.unit_port."
                                + menu.getPart().getType().name().toLowerCase(Locale.ROOT))),
                style);

        this.setTextContent("dialog_title", title);
        // The lambda reads syncSwitch only when pressed, after the field has been assigned, so
        // using the field inside it is fine.
        this.syncSwitch = new TextSwitch(
                style,
                () -> this.menu.switchChange(this.syncSwitch.isSelected()),
                Component.translatable("gui.ae2_batchcraft.sync_switch")
        );
        this.widgets.add("sync", this.syncSwitch);
        this.updateSyncSwitch();

    var priorityButton = this.addToLeftToolbar(new ScaledIconButton(
        ResourceLocation.fromNamespaceAndPath("ae2_batchcraft", "textures/gui/btn/priority.png"),
        0.8f,
        btn -> PacketDistributor.sendToServer(SwitchGuisPacket.openSubMenu(PriorityMenu.TYPE))));
    priorityButton.setMessage(GuiText.Priority.text());

    // The click only asks the menu to flip the flag; the icon and label follow on the next
    // updatePrecheckButton call.
    this.precheckButton = this.addToLeftToolbar(new ScaledIconButton(
        PRECHECK_ENABLED_ICON,
        0.8f,
        btn -> this.menu.setInputPrecheck(!this.menu.isInputPrecheck())));
    this.updatePrecheckButton();

        for (OutputPortMode mode : OutputPortMode.values()) {
            OutputPortModeButton button = new OutputPortModeButton(mode, this.menu::setOutputPortMode);
            this.widgets.add(button.widgetId(), button);
            this.modeButtons[mode.id] = button;
        }
        this.updateModeButtons();
    }

    @Override
    protected void init() {
        super.init();
        // Runs after super.init so that leftPos and imageWidth are set. The switch is sized to its
        // label and right-aligned 16 px inside the panel: leftPos 100, imageWidth 176 and width 50
        // give x = 210.
        int switchWidth = this.syncSwitch.fitToMessage();
        this.syncSwitch.setX(this.leftPos + this.imageWidth - 16 - switchWidth);
        this.updateSyncSwitch();
        this.updateModeButtons();
    }

    private void updateSyncSwitch() {
        boolean sync = this.menu.isSyncSwitch();
        this.syncSwitch.visible = true;
        this.syncSwitch.active = true;
        this.syncSwitch.setSelected(sync);
    }

    private void updateModeButtons() {
        for (OutputPortModeButton button : this.modeButtons) {
            // Every button gets the same selected mode and sync flag and works out its own active
            // and selected state from them.
            button.update(this.menu.getOutputPortMode(), this.menu.isSyncSwitch());
        }
    }

    private void updatePrecheckButton() {
        boolean enabled = this.menu.isInputPrecheck();
        // Icon and message are replaced only when the value changes, so no new Component is built
        // on every tick.
        if (this.displayedPrecheck == null || this.displayedPrecheck != enabled) {
            this.precheckButton.setCustomIcon(enabled ? PRECHECK_ENABLED_ICON : PRECHECK_DISABLED_ICON);
            this.precheckButton.setMessage(Component.translatable("gui.ae2_batchcraft.input_precheck."
          + (enabled ? "enabled" : "disabled")));
            this.displayedPrecheck = enabled;
        }
        // Set on every call, outside the change check, because the sync switch can flip while the
        // precheck value stays the same. The toggle is disabled while sync is on.
        this.precheckButton.active = !this.menu.isSyncSwitch();
    }

    @Override
    public void containerTick() {
        super.containerTick();
        this.updateSyncSwitch();
        this.updateModeButtons();
        this.updatePrecheckButton();
    }
}
