/*
 * Output-type port menu that adds three client actions on top of the shared filter and upgrade
 * layout. The client-side setters only call sendClientAction. The registered handlers apply the
 * value on the server through the part data's update and then wake the manager. The precheck and
 * mode handlers do nothing while sync is enabled, because apply sets those values from the
 * manager's config then. Turning sync on pulls the current config immediately.
 */
package org.evbevex.part.unit.port.base;

import appeng.menu.implementations.MenuTypeBuilder;
import appeng.parts.AEBasePart;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;

import org.evbevex.core.unit.OutputPortMode;

public class Pp2mpUnitOutputTypePortMenu extends Pp2mpUnitIoTypePortMenu {
    public static final MenuType<Pp2mpUnitOutputTypePortMenu> TYPE = MenuTypeBuilder
            .create(Pp2mpUnitOutputTypePortMenu::new, Pp2mpUnitOutputTypePortPart.class)
            .withMenuTitle(AEBasePart::getName)
            .build(ResourceLocation.fromNamespaceAndPath("ae2_batchcraft", "pp2mp_unit_output_type_port"));

    private final Pp2mpUnitOutputTypePortPart part;

    public Pp2mpUnitOutputTypePortMenu(MenuType<?> menuType, int id, Inventory playerInventory,
                                       Pp2mpUnitOutputTypePortPart part) {
        super(menuType, id, playerInventory, part);
        this.part = part;
        registerClientAction("InputPrecheck", Boolean.class, value -> {
            if (isServerSide() && value != null && !this.part.getData().isSyncEnabled()) {
                // The precheck value is changed, and the manager woken, only when it differs from
                // the stored value.
                if (value != this.part.getData().isInputPrecheck()) {
                    this.part.getData().update(() -> this.part.getData().setInputPrecheck(value));
                    this.part.wakeManager();
                }
            }
        });
        registerClientAction("OutputPortMode", Integer.class, value -> {
            if (isServerSide() && value != null && !this.part.getData().isSyncEnabled()) {
                // Only ids from 0 through SAME_TYPE.id are accepted; other integers from the
                // client are ignored. Unlike precheck, the mode is not compared with the current
                // one, so resending the same mode still updates and wakes the manager.
                if (value >= 0 && value <= OutputPortMode.SAME_TYPE.id) {
                    this.part.getData().update(() -> this.part.getData().setOutputPortMode(OutputPortMode.null2defaultOf(value)));
                    this.part.wakeManager();
                }
            }
        });
        registerClientAction("UnitPortSyncedEnabled", Boolean.class, value -> {
            if (isServerSide() && value != null) {
                this.part.getData().update(() -> this.part.getData().setSyncEnabled(value));
                // Turning sync on re-registers the manager's config event and applies its current
                // config at once. Turning it off keeps the current mode and precheck as they are.
                if (value) {
                    var unit = this.part.findManager();
                    if (unit != null) {
                        unit.refreshConfigEventRegister();
                        this.part.getData().apply(unit.getData().getConfig());
                    }
                }
                // The manager is woken whether sync was turned on or off, even when no manager was
                // found above.
                this.part.wakeManager();
            }
        });
    }

    public boolean isSyncSwitch() {
        return this.part.getData().isSyncEnabled();
    }

    /**
     * The getters read the part data directly. The setters only send a request, and the server
     * handler makes the change.
     */
    public void switchChange(boolean newValue) {
        sendClientAction("UnitPortSyncedEnabled", newValue);
    }

    public OutputPortMode getOutputPortMode() {
        return this.part.getData().getOutputPortMode();
    }

    public void setOutputPortMode(OutputPortMode outputPortMode) {
        sendClientAction("OutputPortMode", outputPortMode.id);
    }

    public boolean isInputPrecheck() {
        return this.part.getData().isInputPrecheck();
    }

    public void setInputPrecheck(boolean inputPrecheck) {
        sendClientAction("InputPrecheck", inputPrecheck);
    }

    @Override
    public Pp2mpUnitOutputTypePortPart getPart() {
        return this.part;
    }
}
