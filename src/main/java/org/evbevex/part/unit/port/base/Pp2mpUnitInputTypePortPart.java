/*
 * Input-type port that feeds returned resources into the bound manager's receive inventory. The
 * ReceiveInventory gets callbacks for the manager's inventory, its receive strategies, a filter,
 * an insertion notifier, the alert hook and begin/end hooks. beginReceive pins the manager found
 * at that moment in returnOwner and calls its beginReturn. Until endReceive clears it and calls
 * endReturn, every callback resolves through that pinned manager instead of a fresh lookup. Each
 * callback yields null, an empty map, false or nothing when there is no manager or this port is
 * not bound to it.
 */
package org.evbevex.part.unit.port.base;

import appeng.api.behaviors.ExternalStorageStrategy;
import appeng.api.parts.IPartItem;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;
import appeng.menu.MenuOpener;
import appeng.menu.locator.MenuLocators;

import java.util.Map;

import net.minecraft.world.entity.player.Player;

import org.evbevex.core.unit.UnitPortType;
import org.evbevex.part.unit.manager.Pp2mpUnitManagerPart;
import org.evbevex.storage.ReceiveInventory;
import org.jetbrains.annotations.Nullable;

public class Pp2mpUnitInputTypePortPart extends Pp2mpUnitIoTypePortPart {
    protected final ReceiveInventory receiveInventory;
    @Nullable
    private Pp2mpUnitManagerPart returnOwner;

    public Pp2mpUnitInputTypePortPart(IPartItem<?> partItem, UnitPortType type,
                                      Pp2mpUnitPortPartModel models) {
        super(partItem, type, models);
        this.receiveInventory = new ReceiveInventory(() -> {
            var manager = receiveOwner();
            return manager != null && isBoundTo(manager) ? manager.findReceiveInventory() : null;
        }, this::findReceiveTarget, this::allowsReceived, this::onReceived, getActionSource(),
                this::alertManager, this::beginReceive, this::endReceive);
    }

    @Nullable
    private Pp2mpUnitManagerPart receiveOwner() {
        // Outside a receive pass, or when no manager was found at beginReceive, this falls back to
        // a live findManager lookup.
        return this.returnOwner == null ? findManager() : this.returnOwner;
    }

    private void beginReceive() {
        this.returnOwner = findManager();
        if (this.returnOwner != null) {
            this.returnOwner.getLogic().beginReturn();
        }
    }

    private void endReceive() {
        var manager = this.returnOwner;
        // The field is cleared before endReturn is called, so later lookups go back to findManager
        // even if endReturn throws.
        this.returnOwner = null;
        if (manager != null) {
            manager.getLogic().endReturn();
        }
    }

    protected Map<AEKeyType, ExternalStorageStrategy> findReceiveTarget() {
        var manager = receiveOwner();
        if (manager == null || !isBoundTo(manager)) {
            return Map.of();
        }
        return manager.findReceiveStrategies();
    }

    protected boolean allowsReceived(AEKey what) {
        var manager = receiveOwner();
        // Four checks must all pass: a manager exists, this port is bound to it, this port's
        // filter markers (with the inverter applied) allow the key, and the manager's logic
        // accepts it as returned.
        return manager != null
                && isBoundTo(manager) && allowsFilter(what) && manager.getLogic().canAcceptReturned(what);
    }

    protected void onReceived(AEKey what, long amount) {
        var manager = receiveOwner();
        if (manager != null && isBoundTo(manager)) {
            manager.getLogic().onReturnedInserted(what, amount);
        }
    }

    @Override
    protected void openMenu(Player player) {
        if (!isClientSide()) {
            // The menu is opened only on the server side, and the locator points it at this part.
            MenuOpener.open(Pp2mpUnitInputTypePortMenu.TYPE, player, MenuLocators.forPart(this));
        }
    }

    public ReceiveInventory getReceiveInventory() {
        return this.receiveInventory;
    }

}
