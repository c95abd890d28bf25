/*
 * Checks the IO port's rules in two ways: by calling the transfer helper directly, and with a real
 * port placed in a test world. The tests cover where a finished cell is routed under each transfer
 * mode, how many items one tick moves before and after a speed card, and how a pending stack
 * carried in the placed item's data is handled. Each test builds its own level, so no state passes
 * between them. Amounts are read back from grid storage, or from cell contents through the
 * package's helpers.
 */
package org.evbevex.ioport;

import static org.evbevex.TestWorld.stored;
import static org.evbevex.TestWorld.tick;
import static org.evbevex.ioport.IoPorts.cell;
import static org.evbevex.ioport.IoPorts.face;
import static org.evbevex.ioport.IoPorts.place;
import static org.evbevex.ioport.IoPorts.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;

import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.core.definitions.AEItems;
import appeng.util.inv.AppEngInternalInventory;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.phys.AABB;

import org.evbevex.TestWorld;
import org.evbevex.core.ioport.CellTransferMode;
import org.evbevex.registry.ItemRegistry;
import org.junit.jupiter.api.Test;

class IoPortRulesTest {
    private static final BlockPos POS = new BlockPos(0, 64, 0);
    private static final AEItemKey KEY = AEItemKey.of(AEItems.BLANK_PATTERN);

    /** Where a finished cell goes: its output slot, the outside, or nowhere (it stays in the input). */
    @Test
    void routingFollowsEachTransferMode() {
        // Each case gives the transfer mode, whether the output slot is free, and whether the
        // outside accepts the stack. It also gives the place the cell must end up: "slots",
        // "outside" or "input".
        record Case(CellTransferMode mode, boolean outputFree, boolean outsideTakes, String expected) {
        }
        // SLOTS and EXTERNAL each have one target and leave the cell in the input when that target
        // is blocked. The PREFER modes fall back to the other target when their first choice is
        // blocked.
        var cases = new Case[] {
                new Case(CellTransferMode.SLOTS, true, true, "slots"),
                new Case(CellTransferMode.SLOTS, false, true, "input"),
                new Case(CellTransferMode.EXTERNAL, true, true, "outside"),
                new Case(CellTransferMode.EXTERNAL, true, false, "input"),
                new Case(CellTransferMode.PREFER_SLOTS, true, true, "slots"),
                new Case(CellTransferMode.PREFER_SLOTS, false, true, "outside"),
                new Case(CellTransferMode.PREFER_EXTERNAL, true, true, "outside"),
                new Case(CellTransferMode.PREFER_EXTERNAL, true, false, "slots"),
        };
        for (var c : cases) {
            var input = new AppEngInternalInventory(1);
            var output = new AppEngInternalInventory(1);
            input.setItemDirect(0, AEItems.ITEM_CELL_1K.stack());
            if (!c.outputFree()) {
                // A 4K cell already in the output slot is what blocks the slot route in the cases
                // with outputFree false.
                output.setItemDirect(0, AEItems.ITEM_CELL_4K.stack());
            }
            var outside = new ArrayList<ItemStack>();
            // The callback stands for the outside. Returning the stack unchanged means it was
            // refused. Returning EMPTY means it was taken, and the stack is recorded in outside.
            boolean moved = IoPortTransfer.move(input, 0, output, c.mode(), stack -> {
                if (!c.outsideTakes()) {
                    return stack;
                }
                outside.add(stack);
                return ItemStack.EMPTY;
            });
            // A cell still in the input means nothing moved. Otherwise the cell went outside if
            // the callback recorded it, and into the output slot if not.
            var where = !input.isEmpty() ? "input" : outside.isEmpty() ? "slots" : "outside";
            assertEquals(c.expected(), where, c.toString());
            // The returned flag must be true exactly when the cell left the input.
            assertEquals(!where.equals("input"), moved, c.toString());
        }
    }

    /**
     * With no speed card, one tick moves 2048 items out of the 8192-item cell. After one card is
     * added, the next tick moves 4096, so the budget doubles per card.
     */
    @Test
    void budgetDoublesWithEachSpeedCard() {
        var level = TestWorld.level();
        var port = place(new ServerPlayer(level), POS);
        var grid = TestWorld.grid(port.getMainNode().getNode());
        // Inserting on the top face puts the cell in the port's input. 8192 items are more than
        // two ticks can move, so the cell never limits either tick.
        face(level, POS, Direction.UP).insertItem(0, cell(KEY, 8192), false);

        tick(level, 1);
        assertEquals(2048, stored(grid, KEY));
        port.getUpgrades().addItems(AEItems.SPEED_CARD.stack());
        tick(level, 1);
        // The total after two ticks is 2048 + 4096 = 6144, still below the cell's 8192.
        assertEquals(2048 + 4096, stored(grid, KEY));
    }

    /**
     * A pending stack (here restored from the placed item's data) is placed before any cell is worked, within the
     * budget and what power pays for; what is still pending drops when the port is broken.
     */
    @Test
    void pendingStackIsRetriedFirstAndDropsWhenBroken() {
        var level = TestWorld.level();
        var tag = new CompoundTag();
        // The pending stack holds 5000 items, more than the two ticks below can place.
        tag.put("pendingTransfer", GenericStack.writeTag(level.registryAccess(), new GenericStack(KEY, 5000)));
        tag.putInt("pendingCell", -1);
        var item = new ItemStack(ItemRegistry.IO_PORT.get());
        // Storing the tag as BLOCK_ENTITY_DATA on the port item makes placing that item load the
        // pending stack into the new port.
        item.set(DataComponents.BLOCK_ENTITY_DATA, CustomData.of(tag));
        var port = place(new ServerPlayer(level), POS, item);
        var grid = TestWorld.grid(port.getMainNode().getNode());
        // This 50-item cell gives the port cell work, so the test can show that the pending stack
        // is served first.
        face(level, POS, Direction.UP).insertItem(0, cell(KEY, 50), false);

        // With only 1000 energy stored, the first tick places 1000 items, less than the 2048
        // budget, so energy is what stops it.
        grid.getEnergyService().stored = 1000;
        tick(level, 1);
        assertEquals(1000, stored(grid, KEY));
        // With ample energy, the second tick places a full 2048 budget, still taken from the
        // pending stack.
        grid.getEnergyService().stored = 1_000_000;
        tick(level, 1);
        assertEquals(1000 + 2048, stored(grid, KEY));
        // The cell still holds all 50 items, so no cell was worked while pending items remained.
        assertEquals(50, stored(port.getInternalInventory().getStackInSlot(0), KEY));

        level.destroyBlock(POS, true);
        // Item entities within one block of the port are matched by key, and their counts are
        // summed.
        long dropped = level.getEntitiesOfClass(ItemEntity.class, new AABB(POS).inflate(1)).stream()
                .map(ItemEntity::getItem).filter(KEY::matches).mapToLong(ItemStack::getCount).sum();
        // 5000 - (1000 + 2048) = 1952 pending items were never placed, and all of them must come
        // back as drops.
        assertEquals(5000 - 3048, dropped);
    }
}
