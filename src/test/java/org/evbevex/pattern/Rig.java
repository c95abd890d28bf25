package org.evbevex.pattern;

import java.util.ArrayList;
import java.util.List;

import appeng.api.networking.IGridNode;
import appeng.api.parts.IPart;
import appeng.blockentity.crafting.PatternProviderBlockEntity;
import appeng.core.definitions.AEBlocks;
import appeng.core.definitions.AEItems;
import appeng.me.Grid;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.evbevex.TestWorld;
import org.evbevex.part.input.Pp2mpInputPart;
import org.evbevex.part.unit.manager.Pp2mpUnitManagerPart;
import org.evbevex.part.unit.port.base.Pp2mpUnitPortPart;
import org.evbevex.registry.ItemRegistry;
import org.evbevex.unit.Parts;

/** A PP2MP input on a pattern provider and a unit manager with ports on one cable bus, placed and linked as a player does. */
public final class Rig {
    public final ServerLevel level;
    public final ServerPlayer player;
    public final BlockPos bus;
    public final Pp2mpInputPart input;
    public final Pp2mpUnitManagerPart manager;
    public final List<IGridNode> nodes = new ArrayList<>();
    private final List<Pp2mpUnitPortPart> ports = new ArrayList<>();
    public Grid grid;
    /** The memory card holding the input's exported frequency, after link. */
    public ItemStack card;

    public Rig(ServerLevel level, BlockPos bus) {
        this.level = level;
        this.bus = bus;
        this.player = Players.holding(level, ItemStack.EMPTY);
        player.setPos(bus.getX() + 0.5, bus.getY() + 1, bus.getZ() + 0.5);
        manager = place(ItemRegistry.PP2MP_UNIT_MANAGERS.values().iterator().next().get(), null);
        input = place(ItemRegistry.PP2MP_INPUT.get(), Direction.EAST);
        // The input faces a pattern provider, whose return inventory takes the products.
        level.setBlockAndUpdate(bus.relative(Direction.EAST), AEBlocks.PATTERN_PROVIDER.block().defaultBlockState());
        nodes.add(((PatternProviderBlockEntity) level.getBlockEntity(bus.relative(Direction.EAST))).getMainNode().getNode());
    }

    /** A part on the bus's side, or in its centre for a null side (the bus is made by clicking the block below). */
    public <T extends IPart> T place(Item partItem, Direction side) {
        T part = Parts.place(player, bus, side, partItem);
        nodes.add(part.getGridNode());
        return part;
    }

    /** A port on the bus's side; link binds it to the manager by the manager's memory card. */
    public <T extends Pp2mpUnitPortPart> T port(Item portItem, Direction side) {
        T port = place(portItem, side);
        ports.add(port);
        return port;
    }

    /** Joins and powers the grid, links the input's frequency to the manager, then the manager's to the ports, by memory card. */
    public Grid link() {
        grid = TestWorld.grid(nodes.toArray(IGridNode[]::new));
        card = AEItems.MEMORY_CARD.stack();
        Parts.use(player, input, card, true);
        Parts.use(player, manager, card, false);
        var managerCard = AEItems.MEMORY_CARD.stack();
        Parts.use(player, manager, managerCard, true);
        ports.forEach(port -> Parts.use(player, port, managerCard, false));
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        return grid;
    }

    public void tick(int ticks) {
        TestWorld.tick(level, ticks);
    }
}
