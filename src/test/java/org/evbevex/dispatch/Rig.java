/*
 * Builds a ready-made dispatch setup in a test level: it places the blocks and parts, joins them
 * into one grid and binds every output to the input's frequency. Tests then use its helpers to set
 * a pattern, push it through the provider, change the input's config through its menu, tick the
 * level and read grid storage. Outputs and chests are kept in parallel lists, so index i of one
 * matches index i of the other.
 */
package org.evbevex.dispatch;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import appeng.api.crafting.IPatternDetails;
import appeng.api.crafting.PatternDetailsHelper;
import appeng.api.networking.IGridNode;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.blockentity.crafting.PatternProviderBlockEntity;
import appeng.core.definitions.AEBlocks;
import appeng.core.definitions.AEItems;
import appeng.me.Grid;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import org.evbevex.TestWorld;
import org.evbevex.core.part.InputConfig;
import org.evbevex.part.input.Pp2mpInputMenu;
import org.evbevex.part.input.Pp2mpInputPart;
import org.evbevex.part.output.Pp2mpOutputPart;
import org.evbevex.registry.ItemRegistry;
import org.evbevex.unit.Parts;

/**
 * A pattern provider with the PP2MP input placed on its east face, and outputs each placed on the face of a chest,
 * joined into one powered grid and bound to the input's frequency with a memory card, as a player does.
 */
final class Rig {
    /**
     * Keys for the iron and gold used as pattern inputs and products throughout the tests.
     */
    static final AEItemKey IRON = AEItemKey.of(Items.IRON_INGOT);
    static final AEItemKey GOLD = AEItemKey.of(Items.GOLD_INGOT);

    final ServerLevel level = TestWorld.level();
    final ServerPlayer player = new ServerPlayer(level);
    final BlockPos providerPos = new BlockPos(0, 64, 0);
    final PatternProviderBlockEntity provider;
    final Pp2mpInputPart input;
    final List<Pp2mpOutputPart> outputs = new ArrayList<>();
    final List<ChestBlockEntity> chests = new ArrayList<>();
    final Grid grid;
    /**
     * One card is shared by all parts. After the constructor it carries the input's frequency, so
     * tests reuse it to bind parts they add later.
     */
    final ItemStack card = AEItems.MEMORY_CARD.stack();

    Rig(int outputCount) {
        // The provider goes in first, then the input on its east neighbour, facing back west at
        // it.
        level.setBlockAndUpdate(providerPos, AEBlocks.PATTERN_PROVIDER.block().defaultBlockState());
        provider = (PatternProviderBlockEntity) level.getBlockEntity(providerPos);
        input = Parts.place(player, providerPos.relative(Direction.EAST), Direction.WEST, ItemRegistry.PP2MP_INPUT.get());
        var nodes = new ArrayList<IGridNode>(List.of(provider.getMainNode().getNode(), input.getGridNode()));
        for (int i = 0; i < outputCount; i++) {
            // Chests sit 4 blocks apart along x, at x = 4, 8 and 12 for three outputs. Each
            // output's node joins the node list for the single grid.
            outputs.add(outputOnChest(new BlockPos(4 * i + 4, 64, 0)));
            nodes.add(outputs.getLast().getGridNode());
        }
        grid = TestWorld.grid(nodes.toArray(IGridNode[]::new));
        // Binding comes after the grid is built, with every output importing the frequency the
        // input exports.
        bind(card, input, outputs);
    }

    /** A chest with an output placed on its top face. */
    Pp2mpOutputPart outputOnChest(BlockPos chestPos) {
        // Only the chest is recorded here. The constructor adds the returned output to outputs and
        // to the grid, while tests that call this directly join its node themselves.
        level.setBlockAndUpdate(chestPos, Blocks.CHEST.defaultBlockState());
        chests.add((ChestBlockEntity) level.getBlockEntity(chestPos));
        return Parts.place(player, chestPos.relative(Direction.UP), Direction.DOWN, ItemRegistry.PP2MP_OUTPUT.get());
    }

    /** A shift-use of the card on the input exports its frequency; a use on each output imports it. */
    void bind(ItemStack memoryCard, Pp2mpInputPart in, List<Pp2mpOutputPart> outs) {
        Parts.use(player, in, memoryCard, true);
        outs.forEach(output -> Parts.use(player, output, memoryCard, false));
    }

    /** The pattern "count iron in, one gold out", put into the provider's pattern slot. */
    IPatternDetails ironToGold(int iron) {
        return pattern(List.of(new GenericStack(IRON, iron)), List.of(new GenericStack(GOLD, 1)));
    }

    /** An AE2 processing pattern, put into the provider's pattern slot. */
    IPatternDetails pattern(List<GenericStack> in, List<GenericStack> out) {
        // The encoded pattern overwrites slot 0, so each call replaces the previous pattern and
        // the first available pattern is the new one.
        provider.getLogic().getPatternInv().setItemDirect(0, PatternDetailsHelper.encodeProcessingPattern(in, out));
        return provider.getLogic().getAvailablePatterns().getFirst();
    }

    /** AE2 pushes the pattern with the given inputs through the provider. */
    boolean push(IPatternDetails pattern, long iron) {
        return push(pattern, new GenericStack(IRON, iron));
    }

    /** One input slot per stack. */
    boolean push(IPatternDetails pattern, GenericStack... slots) {
        // Each stack becomes its own input slot; the result is false when the provider refuses the
        // push.
        return provider.getLogic().pushPattern(pattern, TestWorld.counters(slots));
    }

    /** Edits the input's config through its menu, as its screen does. */
    void configure(UnaryOperator<InputConfig.Builder> edit) {
        Pp2mpInputMenu menu = Parts.menu(player, input);
        // The edit starts from the menu's current config, so edits from earlier calls carry over.
        menu.configChange(edit.apply(InputConfig.builder(menu.getConfig())).build());
    }

    long stored(AEKey key) {
        return TestWorld.stored(grid, key);
    }

    void tick(int ticks) {
        TestWorld.tick(level, ticks);
    }
}
