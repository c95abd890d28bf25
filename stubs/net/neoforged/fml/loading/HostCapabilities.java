// Stand-in for the block capabilities that NeoForge (vanilla chests) and AE2 (its pattern provider) register for
// their own block entities; the launcher posts them with the mod's.
package net.neoforged.fml.loading;

import appeng.api.AECapabilities;
import appeng.core.definitions.AEBlockEntities;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.items.wrapper.InvWrapper;

final class HostCapabilities {
    private static final Map<ChestBlockEntity, InvWrapper> CHEST_HANDLERS = new WeakHashMap<>();

    private HostCapabilities() {
    }

    static void register(RegisterCapabilitiesEvent event) {
        // One handler per chest, as a machine keeps its own, so callers can tell the same inventory by identity.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, BlockEntityType.CHEST,
                (chest, side) -> CHEST_HANDLERS.computeIfAbsent(chest, InvWrapper::new));
        event.registerBlockEntity(AECapabilities.GENERIC_INTERNAL_INV, AEBlockEntities.PATTERN_PROVIDER,
                (provider, side) -> provider.getLogic().getReturnInv());
        event.registerBlockEntity(AECapabilities.IN_WORLD_GRID_NODE_HOST, AEBlockEntities.PATTERN_PROVIDER,
                (provider, side) -> provider);
    }
}
