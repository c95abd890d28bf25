/*
 * Drives the component placer item through PlacerKit. Two clicks select a region, and the menu
 * holds a cable marker and a part marker, materials and upgrades. execute() then places a cable
 * with a part on each selected cell. The tests cover selection size, menu slot rules and actions,
 * placement from local materials, grid-linked placement with crafting-card requests, the scroll
 * packet's frequency mode, and power use. linkToNewGrid builds a powered grid and links and
 * charges the placer, so linked tests call it after kit.ready. Results are read back from the
 * world, from the placer's data through ComponentPlacerData, and from chat messages.
 */
package org.evbevex.placer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.config.Actionable;
import appeng.api.features.GridLinkables;
import appeng.api.ids.AEComponents;
import appeng.api.parts.PartHelper;
import appeng.api.stacks.AEItemKey;
import appeng.core.definitions.AEItems;
import appeng.me.Grid;
import appeng.me.helpers.PlayerSource;
import appeng.menu.me.crafting.CraftAmountMenu;
import appeng.parts.p2p.P2PTunnelPart;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.network.PacketDistributor;
import org.evbevex.TestWorld;
import org.evbevex.core.placer.Pos;
import org.evbevex.core.placer.SelectionStatus;
import org.evbevex.part.unit.manager.Pp2mpUnitManagerPart;
import org.evbevex.placer.packet.ComponentPlacerServerPacket;
import org.evbevex.part.unit.port.base.Pp2mpUnitPortPart;
import org.evbevex.registry.BlockRegistry;
import org.evbevex.registry.component.Pp2mpUnitManagerRegistry;
import org.evbevex.registry.ItemRegistry;
import org.junit.jupiter.api.Test;

class ComponentPlacerTest {

    @Test
    void twoRightClicksSelectARegionAndAnOversizedOneIsRefused() {
        var kit = new PlacerKit();
        // The first click stores a corner and reports its position.
        kit.click(new BlockPos(0, 64, 0));
        assertEquals("message.ae2_batchcraft.component_placer.first_corner[0, 64, 0]", kit.lastMessage());
        // The second click reports the region's size: x 0..3, y 64 and z 0..2 give 4 by 1 by 3.
        kit.click(new BlockPos(3, 64, 2));
        assertEquals("message.ae2_batchcraft.component_placer.second_corner[4, 1, 3]", kit.lastMessage());
        var selection = ComponentPlacerData.selection(kit.placer());
        assertEquals(SelectionStatus.VALID, selection.validate());
        assertEquals(new BlockPos(3, 64, 2), selection.second());

        // A third click starts over; a 17-long row is stored but refused, and the menu shows why.
        kit.click(new BlockPos(0, 70, 0));
        kit.click(new BlockPos(16, 70, 0));
        // The status is read through the menu model after a tick; the row from x 0 to 16 is 17
        // long.
        var menu = kit.openMenu();
        kit.level.tick();
        assertEquals(SelectionStatus.TOO_LARGE, menu.getModel().selection());
        // Both markers and 17 of each material are supplied, so only the size can stop execute.
        menu.setFilter(0, new ItemStack(PlacerKit.cable()));
        menu.setFilter(1, new ItemStack(PlacerKit.part()));
        PlacerKit.host(menu).getMaterials().addItems(new ItemStack(PlacerKit.cable(), 17));
        PlacerKit.host(menu).getMaterials().addItems(new ItemStack(PlacerKit.part(), 17));
        menu.execute();
        assertTrue(kit.level.isEmptyBlock(new BlockPos(0, 70, 0)));
    }

    @Test
    void menuTakesMarkersAllowedMaterialsUpgradesAndRunsItsActions() {
        var kit = new PlacerKit();
        // After ready the placer carries cable and part markers, as the next two asserts show.
        var menu = kit.ready(new BlockPos(0, 64, 0), new BlockPos(1, 64, 0));
        var placer = kit.placer();
        assertEquals(PlacerKit.cable(), ComponentPlacerData.markedCable(placer).getItem());
        assertEquals(PlacerKit.part(), ComponentPlacerData.markedPart(placer).getItem());

        // Slots: 2 markers, 9 materials (2..10), 3 upgrades (11..13).
        menu.setCarried(new ItemStack(AEItems.BLANK_PATTERN));
        // A blank pattern is not an allowed material, so the click leaves the slot empty.
        menu.clicked(2, 0, ClickType.PICKUP, kit.player);
        assertTrue(menu.getSlot(2).getItem().isEmpty());
        // Menu slot 2 is the first slot of the host's material inventory, which takes the four
        // parts.
        menu.setCarried(new ItemStack(PlacerKit.part(), 4));
        menu.clicked(2, 0, ClickType.PICKUP, kit.player);
        assertEquals(4, PlacerKit.host(menu).getMaterials().getStackInSlot(0).getCount());
        menu.setCarried(new ItemStack(AEItems.CRAFTING_CARD, 2));
        menu.clicked(11, 0, ClickType.PICKUP, kit.player);
        menu.clicked(12, 0, ClickType.PICKUP, kit.player);
        // Ending with two energy cards installed and one still carried means slots 12 and 13 each
        // took exactly one.
        menu.setCarried(new ItemStack(AEItems.ENERGY_CARD, 3));
        for (int slot = 12; slot <= 13; slot++) {
            menu.clicked(slot, 0, ClickType.PICKUP, kit.player);
        }
        assertTrue(ComponentPlacerItem.hasCraftingCard(placer));
        assertEquals(2, menu.getUpgrades().getInstalledUpgrades(AEItems.ENERGY_CARD));
        assertEquals(1, menu.getCarried().getCount());

        // Pose changes are written to the placer at once; axis 1 with -3 becomes a y offset of -3.
        menu.setDirection(Direction.EAST);
        menu.adjustOffset(1, -3);
        assertEquals(new ComponentPlacerPose(Direction.EAST, new Pos(0, -3, 0)), ComponentPlacerData.pose(placer));
        menu.resetOffsets();
        assertEquals(new ComponentPlacerPose(Direction.EAST, new Pos(0, 0, 0)), ComponentPlacerData.pose(placer));
        // Clearing removes the stored corners entirely, so the selection reads as null.
        menu.clearSelection();
        assertNull(ComponentPlacerData.selection(placer));

        // A memory card exported (sneak-click) from a PP2MP input loads its frequency.
        var input = (P2PTunnelPart<?>) kit.placePart(ItemRegistry.PP2MP_INPUT.get(), new BlockPos(5, 64, 0), Direction.DOWN);
        TestWorld.grid(input.getGridNode());
        menu.setCarried(kit.exportCard(input));
        menu.loadFrequency();
        // A non-zero frequency shows the export assigned one, so the equality below is not between
        // two zeros.
        assertTrue(input.getFrequency() != 0);
        assertEquals(input.getFrequency(), ComponentPlacerData.frequency(placer));
        // The tunnel's type is stored on the placer along with its frequency.
        assertEquals(ItemRegistry.PP2MP_INPUT.get(), placer.get(AEComponents.EXPORTED_P2P_TYPE));
        assertEquals("chat.ae2.memory_card.settings_loaded", kit.lastMessage());
        // That card has no unit id: refused. One exported from a unit manager loads it.
        menu.loadUnitId();
        assertEquals("chat.ae2.memory_card.invalid_machine", kit.lastMessage());
        // The cable marker item placed with a null side becomes a unit manager part at the block's
        // centre.
        var manager = (Pp2mpUnitManagerPart) kit.placePart(PlacerKit.cable(), new BlockPos(7, 64, 0), null);
        TestWorld.grid(manager.getGridNode());
        menu.setCarried(kit.exportCard(manager));
        menu.loadUnitId();
        // As with the frequency, a non-zero id keeps the equality below meaningful.
        assertTrue(manager.getUnitId() != 0);
        assertEquals(manager.getUnitId(), ComponentPlacerData.unitId(placer));

        menu.clearFrequency();
        menu.clearUnitId();
        // Both cleared values read back as 0.
        assertEquals(0, ComponentPlacerData.frequency(placer));
        assertEquals(0, ComponentPlacerData.unitId(placer));
    }

    @Test
    void executePlacesCableThenPartFromLocalMaterialsAndCountsEachCell() {
        var kit = new PlacerKit();
        // A four-cell row along x from (0,64,0) to (3,64,0).
        var menu = kit.ready(new BlockPos(0, 64, 0), new BlockPos(3, 64, 0));
        var placer = kit.placer();
        // Frequency 77 is set directly on the placer; every placed tunnel must take it.
        placer.set(AEComponents.EXPORTED_P2P_FREQUENCY, (short) 77);
        menu.setDirection(Direction.EAST);
        // A +1 y offset moves placement to y 65, which is why the selected cells themselves stay
        // empty.
        menu.adjustOffset(1, 1);
        // The IO port occupies the target cell at x 2.
        kit.level.setBlockAndUpdate(new BlockPos(2, 65, 0), BlockRegistry.IO_PORT.get().defaultBlockState());
        var materials = PlacerKit.host(menu).getMaterials();
        // Three cables and two parts for four cells, so both materials run short.
        materials.addItems(new ItemStack(PlacerKit.cable(), 3));
        materials.addItems(new ItemStack(PlacerKit.part(), 2));

        menu.execute();

        // Cells x 0 and 1 each get a unit manager at the centre and an EAST-side tunnel with
        // frequency 77.
        for (int x = 0; x < 2; x++) {
            var host = PartHelper.getPartHost(kit.level, new BlockPos(x, 65, 0));
            assertInstanceOf(Pp2mpUnitManagerPart.class, host.getPart(null));
            assertEquals(77, ((P2PTunnelPart<?>) host.getPart(Direction.EAST)).getFrequency());
        }
        // The last cell had a cable but no part: nothing stays there and the cable is refunded.
        assertTrue(kit.level.isEmptyBlock(new BlockPos(3, 65, 0)));
        assertTrue(kit.level.isEmptyBlock(new BlockPos(0, 64, 0)));
        // Three cables went in and two stayed placed, so the two material slots together hold one
        // item.
        assertEquals(1, materials.getStackInSlot(0).getCount() + materials.getStackInSlot(1).getCount());
        // The result summary is the second-to-last message; the last one reports that no grid is
        // linked.
        var messages = kit.player.messages;
        assertEquals("message.ae2_batchcraft.component_placer.result[2, 1, 1, 0]", messages.get(messages.size() - 2).getString());
        assertEquals("message.ae2_batchcraft.component_placer.network_unavailable[gui.ae2.wireless.not_linked]",
                kit.lastMessage());
    }

    @Test
    void linkedExecuteTakesFromTheGridAndWithACraftingCardAShortfallOpensACraftRequest() {
        var kit = new PlacerKit();
        // A three-cell column along z.
        var menu = kit.ready(new BlockPos(0, 64, 0), new BlockPos(0, 64, 2));
        // The grid's cable sits at y 80, away from the selection.
        var grid = linkToNewGrid(kit, new BlockPos(0, 80, 0));
        var storage = grid.getStorageService().getInventory();
        var source = new PlayerSource(kit.player);
        // The grid holds 3 cables and 1 part, and the local material adds 1 part, so there are 2
        // parts for 3 cells.
        storage.insert(AEItemKey.of(PlacerKit.cable()), 3, Actionable.MODULATE, source);
        storage.insert(AEItemKey.of(PlacerKit.part()), 1, Actionable.MODULATE, source);
        PlacerKit.host(menu).getMaterials().addItems(new ItemStack(PlacerKit.part(), 1));
        // With a crafting card, the shortfall of one part opens a craft request for it, and
        // nothing is placed.
        menu.getUpgrades().addItems(new ItemStack(AEItems.CRAFTING_CARD));

        menu.execute();
        var request = assertInstanceOf(CraftAmountMenu.class, kit.player.containerMenu);
        assertEquals(AEItemKey.of(PlacerKit.part()), request.getWhatToCraft());
        assertEquals(1, request.getInitialAmount());
        assertTrue(kit.level.isEmptyBlock(new BlockPos(0, 64, 0)));

        // Back from the request reopens the placer menu. Without the card, the grid's items go first and the local part fills in.
        request.returnToMainMenu();
        menu = assertInstanceOf(ComponentPlacerMenu.class, kit.player.containerMenu);
        assertTrue(menu.isReturnedFromSubScreen());
        // With the card removed, execute places whatever the materials allow.
        menu.getUpgrades().removeItems(1, new ItemStack(AEItems.CRAFTING_CARD), null);
        menu.execute();
        assertEquals("message.ae2_batchcraft.component_placer.result[2, 0, 1, 0]", kit.lastMessage());
        // Two of the grid's three cables were used, leaving 1; SIMULATE only reads the amount.
        assertEquals(1, storage.extract(AEItemKey.of(PlacerKit.cable()), 9, Actionable.SIMULATE, source));
        assertTrue(PlacerKit.host(menu).getMaterials().getStackInSlot(0).isEmpty());
    }

    @Test
    void scrollPacketTogglesFrequencyModeAndLinkedPlacementDrawsPowerButNotFromACreativePlayer() {
        var kit = new PlacerKit();
        // Connecting the player to itself makes a packet sent to the server arrive at this same
        // player.
        PacketDistributor.connect(kit.player, kit.player);
        PacketDistributor.sendToServer(new ComponentPlacerServerPacket(true));
        assertTrue(ComponentPlacerData.frequencyMode(kit.placer()));
        assertEquals("message.ae2_batchcraft.component_placer.mode.frequency", kit.lastMessage());
        // In frequency mode a click on a tunnel loads its frequency instead of setting a corner.
        var tunnel = (P2PTunnelPart<?>) kit.placePart(PlacerKit.part(), new BlockPos(9, 64, 0), Direction.DOWN);
        tunnel.setFrequency((short) 12);
        // y 64.1 is near the block's bottom, where the tunnel on the DOWN side sits, although the
        // reported face is UP.
        kit.player.gameMode.useItemOn(kit.player, kit.level, kit.placer(), InteractionHand.MAIN_HAND,
                new BlockHitResult(new Vec3(9.5, 64.1, 0.5), Direction.UP, new BlockPos(9, 64, 0), false));
        assertEquals(12, ComponentPlacerData.frequency(kit.placer()));
        // In frequency mode the click stores no corner.
        assertNull(ComponentPlacerData.selection(kit.placer()));
        PacketDistributor.sendToServer(new ComponentPlacerServerPacket(false));
        assertFalse(ComponentPlacerData.frequencyMode(kit.placer()));

        // A one-cell selection at (0,64,0).
        var menu = kit.ready(new BlockPos(0, 64, 0), new BlockPos(0, 64, 0));
        var grid = linkToNewGrid(kit, new BlockPos(0, 80, 0));
        // A tick lets the menu see the new link before its paired and connected state is checked.
        kit.level.tick();
        assertTrue(menu.isPaired());
        assertTrue(menu.getModel().aeConnected());
        var storage = grid.getStorageService().getInventory();
        var source = new PlayerSource(kit.player);
        storage.insert(AEItemKey.of(PlacerKit.cable()), 2, Actionable.MODULATE, source);
        storage.insert(AEItemKey.of(PlacerKit.part()), 2, Actionable.MODULATE, source);
        var item = (ComponentPlacerItem) kit.placer().getItem();
        // Power is read before and after execute to measure what one placement draws.
        double before = item.getAECurrentPower(kit.placer());
        menu.execute();
        assertEquals("message.ae2_batchcraft.component_placer.result[1, 0, 0, 0]", kit.lastMessage());
        double perPlacement = before - item.getAECurrentPower(kit.placer());
        assertTrue(perPlacement > 0);

        // A creative player draws nothing; a unit port gets the placer's frequency (12, loaded above) and unit id.
        kit.player.getAbilities().instabuild = true;
        // Two clicks on the same block select the single cell at x 1.
        kit.click(new BlockPos(1, 64, 0));
        kit.click(new BlockPos(1, 64, 0));
        kit.placer().set(Pp2mpUnitManagerRegistry.EXPORTED_PP2MP_UNIT_ID, (short) 9);
        var port = ItemRegistry.PP2MP_UNIT_PORT_TRANSFER.get();
        // The part marker becomes a transfer unit port, and the grid is stocked with one so the
        // placement can draw it.
        menu.setFilter(1, new ItemStack(port));
        storage.insert(AEItemKey.of(port), 1, Actionable.MODULATE, source);
        before = item.getAECurrentPower(kit.placer());
        menu.execute();
        assertEquals("message.ae2_batchcraft.component_placer.result[1, 0, 0, 0]", kit.lastMessage());
        // Exact equality: a creative player's placement draws no power at all.
        assertEquals(before, item.getAECurrentPower(kit.placer()));
        // The port is read from the NORTH side of the cell's part host.
        var placed = (Pp2mpUnitPortPart) PartHelper.getPartHost(kit.level, new BlockPos(1, 64, 0)).getPart(Direction.NORTH);
        assertEquals(List.of((short) 12, (short) 9), List.of(placed.getFrequency(), placed.getUnitId()));
    }

    /** A powered grid on a unit manager cable, the placer linked to it and charged as a charger does. */
    static Grid linkToNewGrid(PlacerKit kit, BlockPos pos) {
        // A null side places the cable marker item as the centre part, which gives the grid its
        // node.
        var cable = kit.placePart(PlacerKit.cable(), pos, null);
        var grid = TestWorld.grid(cable.getGridNode());
        // The placer is linked to the position of that cable's block.
        GridLinkables.get(ItemRegistry.COMPONENT_PLACER.get()).link(kit.placer(), pos);
        // 2000 is pushed through the item's energy capability; false means the charge is
        // committed, not simulated.
        Capabilities.EnergyStorage.ITEM.getCapability(kit.placer(), null).receiveEnergy(2000, false);
        return grid;
    }
}
