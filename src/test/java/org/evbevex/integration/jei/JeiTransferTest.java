/*
 * Tests JEI recipe transfer into the mod's pattern encoding terminal. The first test finds the
 * mod's @JeiPlugin by scanning its class files and registers its universal transfer handler with a
 * helper that wraps messages in Error records. It then transfers a recipe through a joined
 * client's menu and checks the server-side pattern logic after a tick. The other tests call
 * Pp2mpPatternTransferHandler directly. They cover choosing a candidate by damage and network
 * stock, and prepareRecipe's rules for merging equal keys, choosing among candidates, counting
 * slots and reporting error keys.
 */
package org.evbevex.integration.jei;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Stream;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.parts.encoding.EncodingMode;
import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.transfer.IRecipeTransferError;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandlerHelper;
import mezz.jei.api.recipe.transfer.IUniversalRecipeTransferHandler;
import mezz.jei.api.registration.IRecipeTransferRegistration;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;
import org.evbevex.Ae2bcMod;
import org.evbevex.TestWorld;
import org.evbevex.fake_crafting_converter.FakeCraftingConverterBlockEntity;
import org.evbevex.pattern.Pp2mpEncodingTermMenu;
import org.evbevex.pattern.Pp2mpPatternMenuHost;
import org.evbevex.pattern.Players;
import org.evbevex.registry.BlockRegistry;
import org.evbevex.registry.ItemRegistry;
import org.junit.jupiter.api.Test;

class JeiTransferTest {
    /**
     * Separate Item instances act as the distinct keys A, B and C, and WATER serves as the fluid
     * for fluid ingredients.
     */
    private static final Item A = new Item(new Item.Properties());
    private static final Item B = new Item(new Item.Properties());
    private static final Item C = new Item(new Item.Properties());
    private static final Fluid WATER = new Fluid();

    /**
     * Record equality lets a returned error be compared with assertEquals through its message
     * component.
     */
    private record Error(Component message) implements IRecipeTransferError {
    }

    /** A recipe's slots, each a list of candidate ingredients. */
    private static IRecipeSlotsView view(List<List<Object>> inputs, List<List<Object>> outputs) {
        // For each role the view returns its list of slots, and each slot streams typed
        // ingredients that wrap the raw objects, so strings and zero-amount fluids reach the
        // handler unchanged.
        return role -> (role == RecipeIngredientRole.INPUT ? inputs : outputs).stream()
                .map(slot -> (IRecipeSlotView) () -> slot.stream().map(o -> (ITypedIngredient<?>) () -> o))
                .toList();
    }

    /** JEI's part: find the @JeiPlugin classes among the mod's classes and construct them. */
    private static List<IModPlugin> findPlugins() throws Exception {
        // Starts from the code source location of the mod's classes; the walk below treats that
        // location as a directory.
        var root = Path.of(Ae2bcMod.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        var plugins = new ArrayList<IModPlugin>();
        try (Stream<Path> files = Files.walk(root.resolve("org/evbevex"))) {
            for (var file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                // A path such as org/evbevex/X.class becomes the class name org.evbevex.X.
                var name = root.relativize(file).toString().replace('/', '.').replaceAll("\\.class$", "");
                // Classes are loaded without initialization, so a class without the annotation
                // runs none of its static code.
                var type = Class.forName(name, false, JeiTransferTest.class.getClassLoader());
                if (type.isAnnotationPresent(JeiPlugin.class)) {
                    plugins.add((IModPlugin) type.getConstructor().newInstance());
                }
            }
        }
        return plugins;
    }

    @Test
    @SuppressWarnings("unchecked")
    void jeiTransfersARecipeIntoThePatternTerminal() throws Exception {
        var level = TestWorld.level();
        var player = Players.holding(level, new ItemStack(ItemRegistry.PP2MP_PATTERN.get()));
        // JEI runs on a joined client: the handler gets the client's menu; the server's pattern is read.
        var client = Players.join(player);
        ItemRegistry.PP2MP_PATTERN.get().use(level, player, InteractionHand.MAIN_HAND);
        var menu = (Pp2mpEncodingTermMenu) client.containerMenu;
        var logic = ((Pp2mpPatternMenuHost) ((Pp2mpEncodingTermMenu) player.containerMenu).getTarget()).getLogic();

        var handlers = new ArrayList<IUniversalRecipeTransferHandler<?>>();
        // The helper builds an Error from a message, so any error the handler returns can be
        // compared by value.
        IRecipeTransferHandlerHelper helper = Error::new;
        var plugins = findPlugins();
        // Exactly one class may carry @JeiPlugin.
        assertEquals(1, plugins.size());
        plugins.getFirst().registerRecipeTransferHandlers(new IRecipeTransferRegistration() {
            @Override
            public IRecipeTransferHandlerHelper getTransferHelper() {
                return helper;
            }

            @Override
            public void addUniversalRecipeTransferHandler(IUniversalRecipeTransferHandler<?> handler) {
                handlers.add(handler);
            }
        });
        assertEquals(Pp2mpEncodingTermMenu.class, handlers.getFirst().getContainerClass());
        var handler = (IUniversalRecipeTransferHandler<Pp2mpEncodingTermMenu>) handlers.getFirst();

        var recipe = view(List.of(List.of(new ItemStack(A, 2)), List.of(new FluidStack(WATER, 1000)),
                List.of(new ItemStack(A, 1))), List.of(List.of(new ItemStack(B, 1))));
        // JEI first asks without transferring: nothing moves.
        assertNull(handler.transferRecipe(menu, new Object(), recipe, client, false, false));
        assertNull(logic.getEncodedInputInv().getStack(0));
        assertNull(handler.transferRecipe(menu, new Object(), recipe, client, false, true));
        // One level tick passes before the server's logic is read.
        level.tick();
        // Mixed item and fluid inputs select processing mode; the two A slots, 2 and 1, merge into
        // A x3 in slot 0, water keeps 1000 in slot 1, and slot 2 is empty.
        assertEquals(EncodingMode.PROCESSING, logic.getMode());
        assertEquals(Arrays.asList(new GenericStack(AEItemKey.of(A), 3), new GenericStack(AEFluidKey.of(WATER), 1000),
                null), logic.getEncodedInputInv().toList().subList(0, 3));
        assertEquals(Arrays.asList(new GenericStack(AEItemKey.of(B), 1), null),
                logic.getEncodedOutputInv().toList().subList(0, 2));

        // 28 different outputs do not fit the 27 output slots.
        var outputs = Stream.generate(() -> List.<Object>of(new ItemStack(new Item(new Item.Properties()))))
                .limit(28).toList();
        var error = handler.transferRecipe(menu, new Object(), view(List.of(List.of(new ItemStack(C))), outputs),
                client, false, true);
        // The too_large error leaves the earlier encoding in place, with A x3 still in slot 0.
        assertEquals(new Error(Component.translatable("gui.ae2_batchcraft.pattern_transfer.too_large")), error);
        assertEquals(new GenericStack(AEItemKey.of(A), 3), logic.getEncodedInputInv().getStack(0));
    }

    @Test
    void inputsPreferUndamagedThenLargerNetworkStock() {
        var level = TestWorld.level();
        var pos = new BlockPos(0, 1, 0);
        level.setBlockAndUpdate(pos, BlockRegistry.FAKE_CRAFTING_CONVERTER.get().defaultBlockState());
        var converter = (FakeCraftingConverterBlockEntity) level.getBlockEntity(pos);
        // The converter's grid storage will hold A 5, B 50 and damaged C 100.
        var storage = TestWorld.grid(converter.getMainNode().getNode()).getStorageService().getInventory();
        var player = new ServerPlayer(level);
        var damaged = new ItemStack(C);
        damaged.set(DataComponents.DAMAGE, 3);
        var source = IActionSource.ofPlayer(player);
        storage.insert(AEItemKey.of(A), 5, Actionable.MODULATE, source);
        storage.insert(AEItemKey.of(B), 50, Actionable.MODULATE, source);
        storage.insert(AEItemKey.of(damaged), 100, Actionable.MODULATE, source);
        // The terminal opened on a networked block sees that network's stock.
        var pattern = new ItemStack(ItemRegistry.PP2MP_PATTERN.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, pattern);
        Players.useOn(player, pos, Direction.UP);
        var menu = (Pp2mpEncodingTermMenu) player.containerMenu;

        IRecipeTransferHandlerHelper helper = Error::new;
        // Slot one offers A (stock 5) and B (stock 50) and takes B; slot two offers damaged C
        // (stock 100) and A (stock 5) and takes A, because undamaged comes before stock.
        var recipe = view(List.of(List.of(new ItemStack(A), new ItemStack(B)), List.of(damaged, new ItemStack(A))),
                List.of(List.of(new ItemStack(C))));
        // The server player's own menu is passed, and the logic is read right afterwards without a
        // tick.
        assertNull(new Pp2mpPatternTransferHandler(helper, false).transferRecipe(menu, new Object(), recipe, player,
                false, true));
        var logic = ((Pp2mpPatternMenuHost) menu.getTarget()).getLogic();
        // The chosen B x1 and A x1 are different keys, so they fill two slots.
        assertEquals(Arrays.asList(stack(B, 1), stack(A, 1), null), logic.getEncodedInputInv().toList().subList(0, 3));
    }

    private static Pp2mpPatternTransferHandler.ProcessingRecipe prepare(List<List<Object>> inputs,
            List<List<Object>> outputs, Map<Object, Integer> priorities, int slots) {
        // Priorities keyed by Item are rekeyed to AEItemKey; a key missing from the map has no
        // priority and ties with other such keys.
        var keyed = new java.util.HashMap<appeng.api.stacks.AEKey, Integer>();
        priorities.forEach((item, p) -> keyed.put(AEItemKey.of((Item) item), p));
        // GenericStack candidates pass through unchanged, which lets tests give exact amounts such
        // as Long.MAX_VALUE; other candidates go through convertStandardIngredient.
        Function<ITypedIngredient<?>, GenericStack> converter = i -> i.getIngredient() instanceof GenericStack s
                ? s : Pp2mpPatternTransferHandler.convertStandardIngredient(i);
        // The same slot count limits both the inputs and the outputs.
        return Pp2mpPatternTransferHandler.prepareRecipe(view(inputs, outputs), converter, keyed, slots, slots);
    }

    private static GenericStack stack(Item item, long amount) {
        return new GenericStack(AEItemKey.of(item), amount);
    }

    @Test
    void slotMappingRules() {
        var b = List.<Object>of(new ItemStack(B));
        // Equal keys are summed into one slot in first-seen order; slots without candidates are skipped.
        var merged = prepare(List.of(List.of(new ItemStack(A, 2)), b, List.of(), List.of(new ItemStack(A, 3))),
                List.of(b), Map.of(), 2);
        assertEquals(List.of(stack(A, 5), stack(B, 1)), merged.inputs());
        assertNull(merged.errorKey());
        // An input takes its highest-priority candidate, keeping the earlier one on ties (unknown keys tie);
        // an output takes its first usable candidate whatever the priorities.
        var chosen = prepare(List.of(List.of(new ItemStack(A), new ItemStack(B), new ItemStack(C)),
                        List.of(new ItemStack(C, 2), new ItemStack(B, 2))),
                List.of(List.of("not a stack", new ItemStack(A), new ItemStack(C))), Map.of(B, 5, C, 3), 9);
        assertEquals(List.of(stack(B, 3)), chosen.inputs());
        assertEquals(List.of(stack(A, 1)), chosen.outputs());
        // With no priorities C and A tie, so the earlier C is kept.
        var ties = prepare(List.of(List.of(new ItemStack(C), new ItemStack(A))), List.of(b), Map.of(), 9);
        assertEquals(List.of(stack(C, 1)), ties.inputs());
    }

    @Test
    void errorRules() {
        var b = List.<Object>of(new ItemStack(B));
        // A slot whose candidates all fail to convert, or a side with nothing, is unsupported.
        assertEquals("gui.ae2_batchcraft.pattern_transfer.unsupported",
                prepare(List.of(b, List.of("text", new FluidStack(WATER, 0))), List.of(b), Map.of(), 9).errorKey());
        assertEquals("gui.ae2_batchcraft.pattern_transfer.unsupported",
                prepare(List.of(b), List.of(), Map.of(), 9).errorKey());
        // Slots are counted after merging equal keys.
        assertNull(prepare(List.of(b, b), List.of(b), Map.of(), 1).errorKey());
        // B and A cannot merge and need two slots, so a limit of 1 gives too_large with an empty
        // input list.
        var tooLarge = prepare(List.of(b, List.of(new ItemStack(A))), List.of(b), Map.of(), 1);
        assertEquals("gui.ae2_batchcraft.pattern_transfer.too_large", tooLarge.errorKey());
        assertEquals(List.of(), tooLarge.inputs());
        // A summed amount past Long.MAX_VALUE is an error, not an exception.
        assertEquals("gui.ae2_batchcraft.pattern_transfer.amount_overflow", prepare(
                List.of(List.of(stack(A, Long.MAX_VALUE)), List.of(stack(A, 1))), List.of(b), Map.of(), 9).errorKey());
    }
}
