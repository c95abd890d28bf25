// Stand-in for AE2's appeng.api.AECapabilities: only the capabilities this mod uses.
package appeng.api;

import appeng.api.behaviors.GenericInternalInventory;
import appeng.api.implementations.blockentities.ICraftingMachine;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.storage.MEStorage;
import appeng.core.AppEng;

import net.minecraft.core.Direction;
import net.neoforged.neoforge.capabilities.BlockCapability;

public final class AECapabilities {
    public static final BlockCapability<MEStorage, Direction> ME_STORAGE = BlockCapability
            .createSided(AppEng.makeId("me_storage"), MEStorage.class);
    public static final BlockCapability<ICraftingMachine, Direction> CRAFTING_MACHINE = BlockCapability
            .createSided(AppEng.makeId("crafting_machine"), ICraftingMachine.class);
    public static final BlockCapability<GenericInternalInventory, Direction> GENERIC_INTERNAL_INV = BlockCapability
            .createSided(AppEng.makeId("generic_internal_inv"), GenericInternalInventory.class);
    public static final BlockCapability<IInWorldGridNodeHost, Direction> IN_WORLD_GRID_NODE_HOST = BlockCapability
            .createSided(AppEng.makeId("inworld_gridnode_host"), IInWorldGridNodeHost.class);

    private AECapabilities() {
    }
}
