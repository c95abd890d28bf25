/*
 * Exercises the unit manager part and its ports in a real level. The first test places two
 * managers, a transfer port and an input part, and joins them in a grid. It follows the
 * memory-card flow: the input's card sets the manager's frequency, the manager's card binds a
 * port, and other cards are refused. It also recolours the manager. The second test drives a place
 * port through a push and sets the manager's config through its menu. It then checks that NBT and
 * the network stream carry the config, ids, priority and precheck flag. Finally it checks that a
 * reset task's blocks and an installed card drop when the manager is broken.
 */
package org.evbevex.unit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import appeng.api.ids.AEComponents;
import appeng.api.parts.IPart;
import appeng.api.parts.PartHelper;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.api.util.AEColor;
import appeng.blockentity.networking.CableBusBlockEntity;
import appeng.core.definitions.AEItems;
import appeng.core.definitions.AEParts;
import appeng.core.network.serverbound.SwitchGuisPacket;
import appeng.me.ManagedGridNode;
import appeng.menu.implementations.PriorityMenu;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import org.evbevex.TestWorld;
import org.evbevex.core.common.ProductExtractionParam;
import org.evbevex.core.part.GeneralPageConfig;
import org.evbevex.core.part.UnitConfig;
import org.evbevex.core.part.UnitPageConfig;
import org.evbevex.core.pattern.MaterialOutputMode;
import org.evbevex.core.unit.OutputPortMode;
import org.evbevex.core.unit.RedstoneMode;
import org.evbevex.core.unit.RedstonePortParam;
import org.evbevex.core.unit.ReturnMode;
import org.evbevex.part.input.Pp2mpInputPart;
import org.evbevex.part.unit.manager.Pp2mpUnitManagerMenu;
import org.evbevex.part.unit.manager.Pp2mpUnitManagerPart;
import org.evbevex.part.unit.port.base.Pp2mpUnitOutputTypePortMenu;
import org.evbevex.part.unit.port.base.Pp2mpUnitOutputTypePortPart;
import org.evbevex.part.unit.port.part.Pp2mpUnitPlacePortPart;
import org.evbevex.part.unit.port.part.Pp2mpUnitTransferPortPart;
import org.evbevex.registry.BlockRegistry;
import org.evbevex.registry.ItemRegistry;
import org.junit.jupiter.api.Test;

class UnitManagerTest {

    @Test
    void managerGetsUnitIdAndPortsBindByMemoryCard() {
        var level = TestWorld.level();
        var player = new ServerPlayer(level);
        var pos = new BlockPos(0, 64, 0);
        // Managers are centre cables. The manager item is picked by colour, transparent here.
        Pp2mpUnitManagerPart manager = Parts.place(player, pos, null, ItemRegistry.PP2MP_UNIT_MANAGERS.get(AEColor.TRANSPARENT).get());
        Pp2mpUnitManagerPart other = Parts.place(player, new BlockPos(3, 64, 0), null, ItemRegistry.PP2MP_UNIT_MANAGERS.get(AEColor.TRANSPARENT).get());
        // The port goes on the north side of the same bus as the first manager.
        Pp2mpUnitTransferPortPart port = Parts.place(player, pos, Direction.NORTH, ItemRegistry.PP2MP_UNIT_PORT_TRANSFER.get());
        Pp2mpInputPart input = Parts.place(player, new BlockPos(-3, 64, 0), Direction.UP, ItemRegistry.PP2MP_INPUT.get());
        // Joins the two managers and the input in one grid. The port is not passed here.
        TestWorld.grid(manager.getGridNode(), other.getGridNode(), input.getGridNode());
        // On the grid, each manager has a non-zero unit id, and the two ids differ.
        assertNotEquals(0, manager.getUnitId());
        assertNotEquals(manager.getUnitId(), other.getUnitId());

        // A card from the input gives the manager its frequency.
        var card = new ItemStack(AEItems.MEMORY_CARD);
        // A sneak-click saves the input's settings to the card. The plain click on the manager
        // loads them and reports the card as accepted.
        Parts.use(player, input, card, true);
        assertTrue(Parts.use(player, manager, card, false));
        assertEquals(input.getFrequency(), manager.getFrequency());
        // Having the frequency alone does not bind the port.
        assertFalse(port.isBoundTo(manager));

        // A card exported from the manager binds the port.
        Parts.use(player, manager, card, true);
        assertTrue(Parts.use(player, port, card, false));
        assertTrue(port.isBoundTo(manager));
        // The port is bound to that manager only, not to the other manager on the same grid.
        assertFalse(port.isBoundTo(other));

        // A card from anything else, such as an FE P2P tunnel on the same frequency, is refused.
        var tunnelCard = new ItemStack(AEItems.MEMORY_CARD);
        // A card marked as exported from an FE tunnel with the input's frequency is ignored, so
        // `other` keeps frequency 0.
        tunnelCard.set(AEComponents.EXPORTED_P2P_TYPE, AEParts.FE_P2P_TUNNEL.asItem());
        tunnelCard.set(AEComponents.EXPORTED_P2P_FREQUENCY, input.getFrequency());
        Parts.use(player, other, tunnelCard, false);
        assertEquals(0, other.getFrequency());

        var host = (CableBusBlockEntity) PartHelper.getPartHost(level, pos);
        // Recolouring the bus swaps the manager to the red item and sets its grid node colour. The
        // second call returns false because it is already red.
        assertTrue(host.recolourBlock(Direction.UP, AEColor.RED, player));
        assertSame(ItemRegistry.PP2MP_UNIT_MANAGERS.get(AEColor.RED).get(), manager.getPartItem());
        assertEquals(AEColor.RED, ((ManagedGridNode<?>) manager.getMainNode()).getGridColor());
        assertFalse(host.recolourBlock(Direction.UP, AEColor.RED, player));
    }

    @Test
    void unsentTaskStateSurvivesSaveAndDropsWithTheManager() {
        var rig = new UnitRig();
        var front = UnitRig.MANAGER.relative(Direction.SOUTH);
        // The block in front of the south port means the place port's target already holds a
        // block.
        rig.level.setBlockAndUpdate(front, BlockRegistry.IO_PORT.get().defaultBlockState());
        Pp2mpUnitPlacePortPart port = rig.port(Direction.SOUTH, ItemRegistry.PP2MP_UNIT_PORT_PLACE.get());
        Pp2mpUnitOutputTypePortMenu menu = Parts.menu(rig.player, port);
        menu.switchChange(false);
        menu.setInputPrecheck(false);
        SwitchGuisPacket.openSubMenu(PriorityMenu.TYPE).handleOnServer(rig.player);
        ((PriorityMenu) rig.player.containerMenu).setPriority(12000);
        assertEquals(Pp2mpUnitOutputTypePortPart.MAX_PRIORITY, port.getPriority());
        var block = new GenericStack(AEItemKey.of(ItemRegistry.IO_PORT.get()), 2);
        var pattern = rig.pattern(List.of(block), List.of(new GenericStack(AEItemKey.of(ItemRegistry.COMPONENT_PLACER.get()), 1)),
                MaterialOutputMode.PLACE);
        // The push is accepted. With the front occupied, one planned send remains after three
        // ticks, and the rest of the test keeps this unsent state.
        assertTrue(rig.push(pattern, block));
        rig.tick(3);
        assertEquals(1, rig.manager.getData().getPlannedSend().size());

        Pp2mpUnitManagerMenu managerMenu = Parts.menu(rig.player, rig.manager);
        // Syncing is turned off before `configChange`, as with the port menus.
        managerMenu.switchChange(false);
        // Each field gets a distinct value, so a field lost in the round trips below would fail
        // the equality checks.
        var config = new UnitConfig(new GeneralPageConfig(ReturnMode.STRICT_FULL, ProductExtractionParam.of((short) 7, 9), false, false),
                new UnitPageConfig(false, OutputPortMode.SAME_TYPE, RedstonePortParam.of(RedstoneMode.CONTINUOUS, (short) 3, (short) 2, (short) 4)));
        managerMenu.configChange(config);
        assertEquals(config, rig.manager.getData().getConfig());

        // Each part is written, read into a fresh part of the same item, and written again. Equal
        // tags show that reading keeps everything writing stores.
        for (IPart part : List.of(rig.manager, port)) {
            var saved = new CompoundTag();
            part.writeToNBT(saved, rig.level.registryAccess());
            var copy = part.getPartItem().createPart();
            copy.readFromNBT(saved, rig.level.registryAccess());
            var again = new CompoundTag();
            copy.writeToNBT(again, rig.level.registryAccess());
            assertEquals(saved, again);
        }
        // The client copy gets the same settings through the part's stream.
        var buf = new RegistryFriendlyByteBuf(rig.level.registryAccess());
        // Both parts are written into one buffer, so they must be read back in the same order.
        rig.manager.writeToStream(buf);
        port.writeToStream(buf);
        var clientManager = (Pp2mpUnitManagerPart) rig.manager.getPartItem().createPart();
        var clientPort = (Pp2mpUnitPlacePortPart) port.getPartItem().createPart();
        assertTrue(clientManager.readFromStream(buf));
        assertTrue(clientPort.readFromStream(buf));
        assertEquals(config, clientManager.getData().getConfig());
        assertEquals(rig.manager.getUnitId(), clientManager.getUnitId());
        assertEquals(Pp2mpUnitOutputTypePortPart.MAX_PRIORITY, clientPort.getPriority());
        assertFalse(clientPort.getData().isInputPrecheck());

        // Resetting the task moves the unsent blocks to recovery, which the broken manager drops.
        managerMenu.resetTaskState();
        assertEquals(Map.of(block.what(), 2L), rig.manager.getData().getInputRecovery());
        // An inverter card in the provider filter checks that upgrades drop as well.
        rig.manager.getProviderFilter().upgrades().addItems(new ItemStack(AEItems.INVERTER_CARD));
        var host = (CableBusBlockEntity) PartHelper.getPartHost(rig.level, UnitRig.MANAGER);
        // `breakPart` with false returns the drops, which must include the two recovered blocks
        // and the card.
        var drops = host.breakPart(rig.manager, false);
        assertEquals(2, drops.stream().filter(stack -> stack.getItem() == ItemRegistry.IO_PORT.get()).mapToInt(ItemStack::getCount).sum());
        assertTrue(drops.stream().anyMatch(stack -> stack.getItem() == AEItems.INVERTER_CARD.asItem()));
    }
}
