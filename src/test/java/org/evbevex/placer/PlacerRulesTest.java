/*
 * Checks the component placer's rules, first without a world and then with one. The first test
 * uses `ComponentPlacerSelection` alone. There `validate` reports an incomplete, non-flat, too
 * large or valid area, and `positions` expands a valid area through a pose. The other two tests
 * run `PlacementService.place` against a menu host built by the kit and read the counts it
 * returns. They cover the all-or-nothing material check that a crafting card turns on. They also
 * cover the undoing of placements that fail after their materials were taken.
 */
package org.evbevex.placer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.config.Actionable;
import appeng.api.parts.PartHelper;
import appeng.api.stacks.AEItemKey;
import appeng.core.definitions.AEItems;
import appeng.me.helpers.PlayerSource;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;
import org.evbevex.core.placer.Pos;
import org.evbevex.core.placer.SelectionStatus;
import org.evbevex.registry.BlockRegistry;
import org.junit.jupiter.api.Test;

class PlacerRulesTest {
    private static final ResourceLocation OVERWORLD = ResourceLocation.withDefaultNamespace("overworld");

    private static final BlockPos O = new BlockPos(0, 0, 0);

    /**
     * Starts a selection at a in the overworld and completes it at b. The corners may be given in
     * either order.
     */
    private static ComponentPlacerSelection selection(BlockPos a, BlockPos b) {
        return ComponentPlacerSelection.start(OVERWORLD, a).complete(b);
    }

    @Test
    void selectionMustBeFlatAndAtMostSixteenPerAxis() {
        assertEquals(SelectionStatus.INCOMPLETE, ComponentPlacerSelection.start(OVERWORLD, O).validate());
        // (0,0,0) to (1,1,1) spans two blocks on every axis, so the area is not flat and is
        // refused.
        assertEquals(SelectionStatus.SELECTION_NOT_ALLOWED, selection(O, new BlockPos(1, 1, 1)).validate());
        // Corners (15,0,15) and (0,0,0) span 16 x 1 x 16, the largest flat area allowed. That
        // gives 16 * 16 = 256 positions.
        assertEquals(SelectionStatus.VALID, selection(new BlockPos(15, 0, 15), O).validate());
        assertEquals(256, selection(new BlockPos(15, 0, 15), O).positions(ComponentPlacerPose.DEFAULT).size());
        // (0,0,0) to (0,16,0) spans 17 blocks on y, one over the limit.
        assertEquals(SelectionStatus.TOO_LARGE, selection(O, new BlockPos(0, 16, 0)).validate());
        // The span from MIN_VALUE to MAX_VALUE overflows an int subtraction. The expected
        // TOO_LARGE shows the size check does not wrap into a small or negative span.
        assertEquals(SelectionStatus.TOO_LARGE,
                selection(new BlockPos(Integer.MIN_VALUE, 0, 0), new BlockPos(Integer.MAX_VALUE, 0, 0)).validate());
        // An invalid selection yields an empty list rather than throwing.
        assertEquals(List.of(), selection(O, new BlockPos(1, 1, 1)).positions(ComponentPlacerPose.DEFAULT));

        // Shifted by the pose's offset; x varies fastest, then z, then y.
        var pose = new ComponentPlacerPose(Direction.UP, new Pos(1, 2, 3));
        // Corners (1,0,1) and (0,0,0) give a 2 x 1 x 2 area. Adding the offset (1,2,3) to each
        // cell gives x in 1..2, y 2 and z in 3..4, listed with x changing first.
        assertEquals(List.of(new BlockPos(1, 2, 3), new BlockPos(2, 2, 3), new BlockPos(1, 2, 4), new BlockPos(2, 2, 4)),
                selection(new BlockPos(1, 0, 1), O).positions(pose));
    }

    @Test
    void craftingCardPrecheckIsAllOrNothingAndChecksCablesFirst() {
        var kit = new PlacerKit();
        var menu = kit.ready(new BlockPos(0, 64, 0), new BlockPos(3, 64, 0));
        // Links the placer to a new grid whose storage is filled below. `linkToNewGrid` lives in
        // `ComponentPlacerTest`.
        var grid = ComponentPlacerTest.linkToNewGrid(kit, new BlockPos(0, 80, 0));
        // Installing a crafting card is what turns on the all-or-nothing precheck.
        menu.getUpgrades().addItems(new ItemStack(AEItems.CRAFTING_CARD));
        var host = PlacerKit.host(menu);
        // One cell already holds the marked cable (no cable needed there), one is occupied (nothing needed).
        kit.placePart(PlacerKit.cable(), new BlockPos(1, 64, 0), null);
        kit.level.setBlockAndUpdate(new BlockPos(2, 64, 0), BlockRegistry.IO_PORT.get().defaultBlockState());
        var storage = grid.getStorageService().getInventory();
        var source = new PlayerSource(kit.player);
        // The network holds one part and there is no local stock. Cells 0 and 3 need 2 cables, and
        // cells 0, 1 and 3 need 3 parts, so each material is short by 2.
        storage.insert(AEItemKey.of(PlacerKit.part()), 1, Actionable.MODULATE, source);

        // Cells 0 and 3 need 2 cables and 3 parts; both fall short, and the cables are reported.
        var result = PlacementService.place(kit.player, host);
        // Both materials are short by the same amount here, so getting the cable back shows cables
        // are checked before parts.
        assertSame(PlacerKit.cable(), result.missingMaterial().getItem());
        assertEquals(2, result.missingAmount());
        // Nothing is placed anywhere, not even the part the network could supply for cell 1,
        // because the check covers every cell before any is placed.
        assertEquals(0, result.placed());
        assertTrue(kit.level.isEmptyBlock(new BlockPos(0, 64, 0)));
        assertNull(PartHelper.getPartHost(kit.level, new BlockPos(1, 64, 0)).getPart(Direction.NORTH));

        // Local stock and the network's add up to what is needed.
        host.getMaterials().addItems(new ItemStack(PlacerKit.cable(), 2));
        host.getMaterials().addItems(new ItemStack(PlacerKit.part(), 2));
        result = PlacementService.place(kit.player, host);
        // Cells 0, 1 and 3 count as placed, cell 1 because its part went onto the existing cable.
        // Cell 2 counts as occupied.
        assertEquals(List.of(3, 1, 0, 0), List.of(result.placed(), result.occupied(), result.materialFailed(),
                result.placementFailed()));
        assertTrue(result.missingMaterial().isEmpty());
    }

    @Test
    void aFailedPlacementIsUndoneAndItsMaterialsRefunded() {
        var kit = new PlacerKit();
        var menu = kit.ready(new BlockPos(0, 64, 0), new BlockPos(2, 64, 0));
        var host = PlacerKit.host(menu);
        // One cable and one part per cell go into local stock. The asserts at the end expect all
        // three of each back.
        host.getMaterials().addItems(new ItemStack(PlacerKit.cable(), 3));
        host.getMaterials().addItems(new ItemStack(PlacerKit.part(), 3));
        // Cell 0: a listener cancels the place event. Cell 1: it holds the marked cable already and the
        // event is canceled too. Cell 2: a player stands in the way of the new parts.
        var kept = kit.placePart(PlacerKit.cable(), new BlockPos(1, 64, 0), null);
        // The listener stays on the global event bus after this test. It acts only on this kit's
        // level, at x 0 and 1.
        NeoForge.EVENT_BUS.addListener((BlockEvent.EntityPlaceEvent event) -> {
            if (event.getLevel() == kit.level && event.getPos().getX() < 2) {
                event.setCanceled(true);
            }
        });
        var bystander = new ServerPlayer(kit.level);
        bystander.setPos(2.5, 64, 0.5);
        kit.level.addFreshEntity(bystander);

        var result = PlacementService.place(kit.player, host);

        // All three cells fail. That includes cell 2, where no event is canceled but the bystander
        // blocks the new parts.
        assertEquals(3, result.placementFailed());
        assertTrue(kit.level.isEmptyBlock(new BlockPos(0, 64, 0)));
        assertTrue(kit.level.isEmptyBlock(new BlockPos(2, 64, 0)));
        var existing = PartHelper.getPartHost(kit.level, new BlockPos(1, 64, 0));
        // The cable that was there before keeps its place and its grid node. Only the part added
        // on its north side is taken away.
        assertSame(kept, existing.getPart(null));
        assertNull(existing.getPart(Direction.NORTH));
        // Slots 0 and 1 hold the cable and part stock, and both are back at their starting count
        // of 3.
        assertEquals(3, host.getMaterials().getStackInSlot(0).getCount());
        assertEquals(3, host.getMaterials().getStackInSlot(1).getCount());
        assertNotNull(kept.getGridNode());
    }
}
