/*
 * Outputs a redstone signal of 0 to 15 set by updatePower, with the same value for strong and weak
 * power. The worldStateDirty flag makes the first update after creation or load notify neighbours
 * even when the power is unchanged.
 */
package org.evbevex.part.unit.port.part;

import appeng.api.parts.IPartItem;
import appeng.util.Platform;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

import org.evbevex.core.unit.UnitPortType;
import org.evbevex.part.unit.port.base.Pp2mpUnitPortPart;
import org.evbevex.part.unit.port.base.Pp2mpUnitPortPartModel;

public class Pp2mpUnitRedstonePortPart extends Pp2mpUnitPortPart {
    private int redstonePower;
    private boolean worldStateDirty = true;

    public Pp2mpUnitRedstonePortPart(IPartItem<?> partItem) {
        super(partItem, UnitPortType.REDSTONE, Pp2mpUnitPortPartModel.MODEL_REDSTONE);
    }

    @Override
    public void readFromNBT(CompoundTag data, HolderLookup.Provider registries) {
        super.readFromNBT(data, registries);
        // Power is not saved; after a load it starts at 0 and is marked dirty so the next update
        // notifies neighbours.
        redstonePower = 0;
        worldStateDirty = true;
    }

    public void resetPower() {
        updatePower(0);
    }

    public boolean updatePower(int power) {
        // The input is clamped, so 20 becomes 15 and -3 becomes 0. The method returns true
        // whenever it stores the value and clears the dirty flag.
        int clamped = Math.clamp(power, 0, 15);
        if (redstonePower == clamped && !worldStateDirty) {
            return false;
        }

        redstonePower = clamped;
        worldStateDirty = false;
        var level = getLevel();
        // Without a level no neighbours are notified, but the dirty flag is still cleared.
        if (level != null) {
            Platform.notifyBlocksOfNeighbors(level, getBlockEntity().getBlockPos());
        }
        return true;
    }

    public boolean canConnectRedstone() {
        return true;
    }

    public int isProvidingStrongPower() {
        return redstonePower;
    }

    public int isProvidingWeakPower() {
        return redstonePower;
    }
}
