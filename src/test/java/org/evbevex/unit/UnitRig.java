/*
 * Builds one fixed setup in TestWorld's level for the unit tests: a pattern provider one block
 * above INPUT, an input part at INPUT facing up into it, and an uncoloured unit manager at
 * MANAGER, with all three nodes joined into one grid. Tests attach ports with port, build patterns
 * with pattern, and hand them in through push just as a provider would. They then advance time
 * with tick and read the results from the world or from stored.
 */
package org.evbevex.unit;

import java.util.List;

import appeng.api.AECapabilities;
import appeng.api.crafting.IPatternDetails;
import appeng.api.crafting.PatternDetailsHelper;
import appeng.api.parts.IPart;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.util.AEColor;
import appeng.blockentity.crafting.PatternProviderBlockEntity;
import appeng.core.definitions.AEBlocks;
import appeng.core.definitions.AEItems;
import appeng.me.Grid;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.evbevex.TestWorld;
import org.evbevex.core.pattern.MaterialOutputMode;
import org.evbevex.part.input.Pp2mpInputPart;
import org.evbevex.part.unit.manager.Pp2mpUnitManagerPart;
import org.evbevex.pattern.MaterialOutputAttr;
import org.evbevex.registry.ItemRegistry;
import org.evbevex.registry.component.ComponentRegistry;

/**
 * An input facing up into a pattern provider at INPUT and a unit manager at MANAGER, on one powered grid and one
 * frequency.
 */
public final class UnitRig {
    /**
     * INPUT and MANAGER sit four blocks apart on x at the same height. The provider above INPUT,
     * at (-4, 65, 0), is therefore never beside the manager or any port on its sides.
     */
    public static final BlockPos INPUT = new BlockPos(-4, 64, 0), MANAGER = new BlockPos(0, 64, 0);
    public final ServerLevel level = TestWorld.level();
    public final ServerPlayer player = new ServerPlayer(level);
    public final PatternProviderBlockEntity provider = provider(level);
    public final Pp2mpInputPart input = Parts.place(player, INPUT, Direction.UP, ItemRegistry.PP2MP_INPUT.get());
    public final Pp2mpUnitManagerPart manager = Parts.place(player, MANAGER, null,
            ItemRegistry.PP2MP_UNIT_MANAGERS.get(AEColor.TRANSPARENT).get());
    /**
     * Field initializers run in declaration order, so the provider block is placed before the
     * input part is attached below it. The grid comes last because it reads the nodes of manager,
     * input and provider, and moving it above any of them would call a method on a null field.
     */
    public final Grid grid = TestWorld.grid(manager.getGridNode(), input.getGridNode(), provider.getMainNode().getNode());

    private static PatternProviderBlockEntity provider(ServerLevel level) {
        // The block has to be set before getBlockEntity is read, and the cast relies on the
        // pattern provider block creating a PatternProviderBlockEntity at that position.
        level.setBlockAndUpdate(INPUT.relative(Direction.UP), AEBlocks.PATTERN_PROVIDER.block().defaultBlockState());
        return (PatternProviderBlockEntity) level.getBlockEntity(INPUT.relative(Direction.UP));
    }

    /** What the grid's storage holds of the key, where returned products end up. */
    public long stored(AEKey what) {
        return TestWorld.stored(grid, what);
    }

    public UnitRig() {
        // This runs after every field initializer, so input and manager already exist. The card is
        // filled from the input and then used on the manager.
        Parts.use(player, manager, card(input), false);
    }

    public ItemStack card(IPart part) {
        var card = new ItemStack(AEItems.MEMORY_CARD);
        // The card is used on the part with the last argument true, and callers then use the
        // returned card on another part with false, as the constructor and port do.
        Parts.use(player, part, card, true);
        return card;
    }

    /** A port on the manager's side, bound to it by the manager's memory card. */
    public <T extends IPart> T port(Direction side, Item item) {
        T port = Parts.place(player, MANAGER, side, item);
        // The manager's card is taken fresh at each call. UnitTaskTest shows that a port added
        // this way while a task is running is not bound.
        Parts.use(player, port, card(manager), false);
        return port;
    }

    /** A processing pattern with the given per-slot output modes. */
    public IPatternDetails pattern(List<GenericStack> inputs, List<GenericStack> outputs, MaterialOutputMode... modes) {
        var stack = PatternDetailsHelper.encodeProcessingPattern(inputs, outputs);
        var attr = MaterialOutputAttr.EMPTY;
        // Slots past the end of modes keep what EMPTY gives them. For example, DROP, PLACE sets
        // slot 0 to DROP and slot 1 to PLACE and leaves slot 2 as it was.
        for (int slot = 0; slot < modes.length; slot++) {
            attr = attr.withMode(slot, modes[slot]);
        }
        // The attribute is written onto the encoded stack before decodePattern, so the returned
        // details come from a stack that already carries the modes.
        stack.set(ComponentRegistry.MATERIAL_OUTPUT_CONFIG, attr);
        return PatternDetailsHelper.decodePattern(stack, level);
    }

    /** Pushes the pattern into the input the way a pattern provider does, with one counter per pattern input. */
    public boolean push(IPatternDetails pattern, GenericStack... inputs) {
        // The capability is looked up at INPUT on its UP face, the face the provider above it
        // touches.
        var machine = level.getCapability(AECapabilities.CRAFTING_MACHINE, INPUT, Direction.UP);
        // acceptsPlans is checked first and short-circuits: when it is false, pushPattern is never
        // called and push returns false. DOWN points from the provider toward the input.
        return machine.acceptsPlans() && machine.pushPattern(pattern, TestWorld.counters(inputs), Direction.DOWN);
    }

    public void tick(int ticks) {
        TestWorld.tick(level, ticks);
    }
}
