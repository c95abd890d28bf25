/*
 * Checks that a pattern provider's return inventory, as built by the provider logic, also
 * implements the bulk-insert and immediate-flush interfaces, and that both move items into grid
 * storage. A minimal host gives the logic what it needs. The managed node is created in the test
 * level and attached to a test grid before anything is inserted. Grid storage is probed only with
 * simulated extracts, so checking never changes the amounts being checked.
 */
package org.evbevex.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import appeng.api.config.Actionable;
import appeng.api.networking.GridHelper;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.helpers.patternprovider.PatternProviderLogic;
import appeng.helpers.patternprovider.PatternProviderLogicHost;
import appeng.me.helpers.MachineSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import org.evbevex.TestWorld;
import org.evbevex.integration.BulkPatternProviderReturnInventory;
import org.evbevex.integration.ImmediatePatternProviderReturnInventory;
import org.evbevex.registry.ItemRegistry;
import org.junit.jupiter.api.Test;

class ReturnInventoryMixinTest {

    /**
     * Minimal host: it has no block entity and no targets, and it counts its saveChanges calls in
     * saves.
     */
    private static final class Host implements PatternProviderLogicHost {
        PatternProviderLogic logic;
        int saves;

        @Override
        public PatternProviderLogic getLogic() {
            return logic;
        }

        @Override
        public BlockEntity getBlockEntity() {
            return null;
        }

        @Override
        public Set<Direction> getTargets() {
            return Set.of();
        }

        @Override
        public void saveChanges() {
            saves++;
        }
    }

    @Test
    void providerLogicInstallsBulkInsertAndImmediateFlush() {
        var level = TestWorld.level();
        var host = new Host();
        var node = GridHelper.createManagedNode(host, (owner, n) -> { });
        host.logic = new PatternProviderLogic(node, host, 9);
        node.create(level, new BlockPos(0, 0, 0));
        // Attaching the node to a grid gives the return inventory a storage service to write into.
        TestWorld.grid(node.getNode());
        var storage = node.getGrid().getStorageService().getInventory();
        var source = new MachineSource(node::getNode);
        var key = AEItemKey.of(ItemRegistry.PP2MP_PATTERN.get());

        var returnInv = host.logic.getReturnInv();
        var bulk = (BulkPatternProviderReturnInventory) returnInv;
        // A bulk insert of zero accepts zero.
        assertEquals(0, bulk.ae2bc$insertBulk(key, 0, Actionable.MODULATE));
        assertEquals(7, bulk.ae2bc$insertBulk(key, 7, Actionable.SIMULATE));
        // The SIMULATE insert above reported 7 accepted, yet nothing reached storage.
        assertEquals(0, storage.extract(key, 7, Actionable.SIMULATE, source));
        // A MODULATE bulk insert puts all 7 straight into grid storage, with no flush needed.
        assertEquals(7, bulk.ae2bc$insertBulk(key, 7, Actionable.MODULATE));
        assertEquals(7, storage.extract(key, 100, Actionable.SIMULATE, source));

        // A plain insert puts 3 into slot 0 of the return inventory, where the 3 stay until
        // flushed.
        returnInv.insert(0, key, 3, Actionable.MODULATE);
        ((ImmediatePatternProviderReturnInventory) returnInv).ae2bc$requestImmediateFlush();
        assertTrue(returnInv.isEmpty());
        // After the immediate flush, the return inventory is empty and storage holds 7 + 3 = 10.
        assertEquals(10, storage.extract(key, 100, Actionable.SIMULATE, source));
    }
}
