/*
 * Exercises a placed IO port end to end through its side item handlers, its menu and its save
 * data. Cells go in on the top face, ticking the level runs the port, and the grid's stored amount
 * shows which way items moved. Save and load are checked by building a second block entity from
 * the first one's saved tag. The menu tests open the port as a player, send actions from the
 * client copy of the menu, and read the result back from the port.
 */
package org.evbevex.ioport;

import static org.evbevex.TestWorld.stored;
import static org.evbevex.TestWorld.tick;
import static org.evbevex.ioport.IoPorts.cell;
import static org.evbevex.ioport.IoPorts.face;
import static org.evbevex.ioport.IoPorts.place;
import static org.evbevex.ioport.IoPorts.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import appeng.api.config.FullnessMode;
import appeng.api.config.OperationMode;
import appeng.api.config.RedstoneMode;
import appeng.api.config.Settings;
import appeng.api.orientation.BlockOrientation;
import appeng.api.orientation.RelativeSide;
import appeng.api.stacks.AEItemKey;
import appeng.core.definitions.AEItems;
import appeng.menu.SlotSemantics;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.evbevex.TestWorld;
import org.evbevex.core.ioport.CellTransferMode;
import org.evbevex.pattern.Players;
import org.junit.jupiter.api.Test;

class IoPortTest {
    private static final BlockPos POS = new BlockPos(0, 64, 0);
    private static final AEItemKey KEY = AEItemKey.of(AEItems.BLANK_PATTERN);

    /**
     * With no setting changed, the port empties a 100-item cell into the grid within three ticks.
     * Switching to FILL with FULLNESS_MODE FULL then moves all 100 back into that same cell.
     */
    @Test
    void emptiesCellsIntoTheGridAndFillsThemBack() {
        var level = TestWorld.level();
        var port = place(new ServerPlayer(level), POS);
        var grid = TestWorld.grid(port.getMainNode().getNode());

        assertTrue(face(level, POS, Direction.UP).insertItem(0, cell(KEY, 100), false).isEmpty());
        tick(level, 3);
        assertEquals(100, stored(grid, KEY));
        // The north face hands back the finished cell, now holding none of the key.
        var emptied = face(level, POS, Direction.NORTH).extractItem(0, 1, false);
        assertEquals(0, stored(emptied, KEY));

        port.getConfigManager().putSetting(Settings.OPERATION_MODE, OperationMode.FILL);
        port.getConfigManager().putSetting(Settings.FULLNESS_MODE, FullnessMode.FULL);
        face(level, POS, Direction.UP).insertItem(0, emptied, false);
        tick(level, 3);
        assertEquals(0, stored(grid, KEY));
        // After filling, the cell is still inside the port, in slot 0 of its internal inventory.
        assertEquals(100, stored(port.getInternalInventory().getStackInSlot(0), KEY));
        // The filled cell keeps its contents through the port's save and load.
        var loaded = new Ae2bcIoPortBlockEntity(POS, port.getBlockState());
        // The saved tag is read into a fresh block entity rather than back into the port. Only
        // saved data can therefore carry the 100 items across.
        loaded.loadWithComponents(port.saveWithoutMetadata(level.registryAccess()), level.registryAccess());
        assertEquals(100, stored(loaded.getInternalInventory().getStackInSlot(0), KEY));
    }

    /**
     * The player's yaw of 90 decides the port's orientation, and the relative RIGHT side then maps
     * to north, where a second port sits. Menu actions set the transfer data that routes the
     * finished cell into that neighbour.
     */
    @Test
    void sendsFinishedCellsToTheEnabledSideAsTheMenuSets() {
        var level = TestWorld.level();
        var player = new ServerPlayer(level);
        player.setYRot(90);
        var port = place(player, POS);
        // Facing west, the player puts the front east; the port's right side is then north.
        assertEquals(new BlockOrientation(Direction.EAST, Direction.UP), port.getOrientation());
        var neighbour = place(new ServerPlayer(level), POS.relative(Direction.NORTH));
        TestWorld.grid(port.getMainNode().getNode());
        // The client's copy of the opened menu sends its actions by name.
        var client = Players.join(player);
        Players.useOn(player, POS, Direction.UP);
        var menu = (Ae2bcIoPortMenu) client.containerMenu;

        // Toggling a side in the starting mode leaves the side mask at 0. A side is only recorded
        // after one mode cycle, which lands on EXTERNAL.
        menu.toggleOutputSide(RelativeSide.RIGHT);
        assertEquals(0, port.getTransferData().sides());
        menu.cycleTransferMode();
        menu.toggleOutputSide(RelativeSide.RIGHT);
        // The side mask is a bit set indexed by RelativeSide ordinal, so RIGHT alone is 1 <<
        // RIGHT.ordinal().
        assertEquals(new IoPortTransferData(CellTransferMode.EXTERNAL, 1 << RelativeSide.RIGHT.ordinal()),
                port.getTransferData());

        // A cell holding nothing finishes within the three ticks. In EXTERNAL mode it is pushed
        // into the north neighbour's slot 0, leaving the port empty.
        face(level, POS, Direction.UP).insertItem(0, cell(KEY, 0), false);
        tick(level, 3);
        assertEquals(AEItems.ITEM_CELL_1K.asItem(), neighbour.getInternalInventory().getStackInSlot(0).getItem());
        assertTrue(port.getInternalInventory().isEmpty());

        var loaded = new Ae2bcIoPortBlockEntity(POS, port.getBlockState());
        loaded.loadWithComponents(port.saveWithoutMetadata(level.registryAccess()), level.registryAccess());
        // The loaded copy's transfer data equals the original's, so both the mode and the side
        // mask survive saving.
        assertEquals(port.getTransferData(), loaded.getTransferData());
        // Clearing from the menu brings the mask back to 0.
        menu.clearOutputSides();
        assertEquals(0, port.getTransferData().sides());
    }

    /**
     * A redstone card with HIGH_SIGNAL keeps the port idle until a redstone block sits beside it.
     * The test also checks which faces allow extraction, a shift-click from the hotbar, settings
     * reaching the client menu, and what drops when the port is broken.
     */
    @Test
    void redstoneFacesDropsAndSnapshot() {
        var level = TestWorld.level();
        var player = new ServerPlayer(level);
        var port = place(player, POS);
        var grid = TestWorld.grid(port.getMainNode().getNode());
        port.getUpgrades().addItems(AEItems.REDSTONE_CARD.stack());
        port.getConfigManager().putSetting(Settings.REDSTONE_CONTROLLED, RedstoneMode.HIGH_SIGNAL);

        var top = face(level, POS, Direction.UP);
        top.insertItem(0, cell(KEY, 10), false);
        tick(level, 3);
        // There is no signal yet, so none of the 10 items reach the grid.
        assertEquals(0, stored(grid, KEY));
        level.setBlockAndUpdate(POS.relative(Direction.EAST), Blocks.REDSTONE_BLOCK.defaultBlockState());
        tick(level, 3);
        // A redstone block to the east gives the high signal, and the 10 items are emptied within
        // three ticks.
        assertEquals(10, stored(grid, KEY));

        // The top face only inserts inputs; the other faces take the outputs.
        assertTrue(top.extractItem(0, 1, false).isEmpty());
        assertTrue(face(level, POS, Direction.DOWN).extractItem(0, 1, false).isEmpty());

        var client = Players.join(player);
        Players.useOn(player, POS, Direction.UP);
        var menu = (Ae2bcIoPortMenu) player.containerMenu;
        // A shift-click puts a cell from the hotbar into an input slot.
        player.getInventory().setItem(0, cell(KEY, 0));
        // The shift-click runs on the server's menu, using the menu index of the first hotbar
        // slot, which holds the empty cell set just before.
        menu.quickMoveStack(player, menu.slots.indexOf(menu.getSlots(SlotSemantics.PLAYER_HOTBAR).getFirst()));
        assertTrue(player.getInventory().getItem(0).isEmpty());
        var clientMenu = (Ae2bcIoPortMenu) client.containerMenu;
        port.getConfigManager().putSetting(Settings.OPERATION_MODE, OperationMode.FILL);
        // The operation mode is set on the server, and the transfer mode is cycled from the client
        // copy. After one level tick, the client menu shows both changes.
        clientMenu.cycleTransferMode();
        level.tick();
        assertEquals(CellTransferMode.EXTERNAL, clientMenu.getTransferData().mode());
        assertEquals(OperationMode.FILL, clientMenu.getOperationMode());

        level.destroyBlock(POS, true);
        var drops = level.getEntitiesOfClass(ItemEntity.class, new AABB(POS).inflate(1)).stream()
                .map(e -> e.getItem().getItem()).toList();
        // The drops are the two cells and the redstone card, in this order, so both cells stayed
        // in the port until it was broken.
        assertEquals(List.of(AEItems.ITEM_CELL_1K.asItem(), AEItems.ITEM_CELL_1K.asItem(), AEItems.REDSTONE_CARD.asItem()),
                drops);
    }
}
