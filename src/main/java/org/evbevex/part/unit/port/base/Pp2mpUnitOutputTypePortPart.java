/*
 * Provides the abstract output port that a bound unit manager pushes stacks through. canOutput
 * checks that the port is bound to that manager, that the amount is positive, that the output
 * mode's port type equals this port's type, that the subclass supports the key, and that the
 * filter allows it. output adds one more check: a real (MODULATE) transfer needs the manager's
 * task to be active. It then hands the key and amount to the subclass's outputToTarget. Priority
 * is clamped and kept in the data object, and a change tells the grid service that port order
 * changed and wakes the manager.
 */
package org.evbevex.part.unit.port.base;

import appeng.api.config.Actionable;
import appeng.api.networking.IGrid;
import appeng.api.parts.IPartItem;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.helpers.IPriorityHost;
import appeng.menu.ISubMenu;
import appeng.menu.MenuOpener;
import appeng.menu.locator.MenuLocators;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.evbevex.core.pattern.MaterialOutputMode;
import org.evbevex.core.unit.UnitPortType;
import org.evbevex.part.general.Pp2mpGridService;
import org.evbevex.part.unit.manager.Pp2mpUnitManagerPart;
import org.jspecify.annotations.NonNull;

public abstract class Pp2mpUnitOutputTypePortPart extends Pp2mpUnitIoTypePortPart implements IPriorityHost {
    /**
     * Inclusive bounds for setPriority's clamp, so a requested 12000 is stored as 9999 and -20000
     * as -9999.
     */
    public static final int MIN_PRIORITY = -9999;
    public static final int MAX_PRIORITY = 9999;

    /**
     * The lambdas call getHost() each time they run, not when the field is built, so they reach
     * whatever host the part has when the data changes.
     */
    protected final Pp2mpUnitOutputTypePortData data = new Pp2mpUnitOutputTypePortData(() -> getHost().markForSave(), () -> getHost().markForUpdate());

    public Pp2mpUnitOutputTypePortPart(IPartItem<?> partItem, UnitPortType type, Pp2mpUnitPortPartModel models) {
        super(partItem, type, models);
    }

    @Override
    protected void openMenu(Player player) {
        if (!isClientSide()) {
            MenuOpener.open(Pp2mpUnitOutputTypePortMenu.TYPE, player, MenuLocators.forPart(this));
        }
    }

    @Override
    public void returnToMainMenu(@NonNull Player player, @NonNull ISubMenu subMenu) {
        MenuOpener.returnTo(Pp2mpUnitOutputTypePortMenu.TYPE, player, MenuLocators.forPart(this));
    }

    @Override
    public @NonNull ItemStack getMainMenuIcon() {
        return new ItemStack(getPartItem());
    }

    @Override
    public int getPriority() {
        return data.getPriority();
    }

    @Override
    public void setPriority(int newValue) {
        // Clamping before the equality test compares against the stored form, so asking for 20000
        // while 9999 is already stored returns early with no update, reorder or wake.
        var priority = Math.clamp(newValue, MIN_PRIORITY, MAX_PRIORITY);

        if (data.getPriority() == priority) {
            return;
        }

        data.update(() -> data.setPriority(priority));

        // With no grid the new priority is still stored, and only the grid-wide reorder notice is
        // skipped.
        var grid = getMainNode().getGrid();
        if (grid != null) {
            Pp2mpGridService.get(grid).portOrderChanged();
        }
        wakeManager();
    }

    public long output(Pp2mpUnitManagerPart manager, GenericStack stack, MaterialOutputMode form, Actionable mode) {
        if (!canOutput(manager, stack, form)) {
            return 0;
        }

        // SIMULATE is allowed even with no active task, so a caller can probe how much the target
        // would take while a real insert returns 0.
        if (mode == Actionable.MODULATE && !manager.getLogic().isTaskActive()) {
            return 0;
        }

        return outputToTarget(stack.what(), stack.amount(), mode);
    }

    public final boolean canOutput(Pp2mpUnitManagerPart manager, GenericStack stack, MaterialOutputMode form) {
        if (!isBoundTo(manager) || stack == null || stack.amount() <= 0) {
            return false;
        }
        // A null output mode counts as a mismatch, so canOutput returns false instead of throwing.
        boolean matchPort = form != null && form.matchPort() == type;
        boolean supports = supports(stack.what());
        if (!matchPort || !supports) return false;

        return this.allowsFilter(stack.what());
    }

    protected abstract long outputToTarget(AEKey what, long amount, Actionable mode);

    /**
     * Supports nothing by default, so a subclass that does not override this never passes
     * canOutput.
     */
    protected boolean supports(AEKey what) {
        return false;
    }

    public void wakeManager() {
        alertManager();
    }

    @Override
    public void writeToNBT(CompoundTag data, HolderLookup.Provider registries) {
        super.writeToNBT(data, registries);
        this.data.writeToNBT(data);
    }

    @Override
    public void readFromNBT(CompoundTag data, HolderLookup.Provider registries) {
        super.readFromNBT(data, registries);
        this.data.readFromNBT(data);

        // After loading saved settings, a grid that already exists is told to recompute topology
        // so it sees the loaded values.
        var grid = super.getMainNode().getGrid();
        if (grid != null) {
            Pp2mpGridService.get(grid).topologyChanged();
        }
    }

    @Override
    public void writeToStream(RegistryFriendlyByteBuf data) {
        super.writeToStream(data);
        this.data.writeToStream(data);
    }

    @Override
    public boolean readFromStream(RegistryFriendlyByteBuf data) {
        // Both reads are stored in variables before they are combined, so the data object's fields
        // are always consumed from the stream; writing super.readFromStream(data) ||
        // this.data.readFromStream(data) would skip the second read whenever the first returned
        // true.
        var changed = super.readFromStream(data);
        var attrChanged = this.data.readFromStream(data);
        return changed || attrChanged;
    }

    public Pp2mpUnitOutputTypePortData getData() {
        return data;
    }
}
