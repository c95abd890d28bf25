/*
 * Checks the mod's client resources against what its code registers. The first test walks every
 * registered item, block and part model, reads each of the mod's model JSON files and follows
 * parent, source and override links through them. It also requires that every possible block state
 * has a blockstate variant key. The second test opens every menu the mod registers, reaching them
 * from parts, items and blocks, builds each client screen and checks that its style file has a
 * slot entry for every menu slot. It ends by requiring that the opened menu types equal the
 * registered ones.
 */
package org.evbevex.integration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import appeng.api.parts.IPart;
import appeng.api.parts.PartModels;
import appeng.client.gui.AEBaseScreen;
import appeng.menu.AEBaseMenu;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.neoforged.fml.loading.StandInLauncher;
import org.evbevex.Ae2bcMod;
import org.evbevex.TestWorld;
import org.evbevex.client.screen.Pp2mpPatternScreen;
import org.evbevex.fake_crafting_converter.FakeCraftingConverterBlockEntity;
import org.evbevex.part.output.Pp2mpOutputMenu;
import org.evbevex.pattern.Players;
import org.evbevex.registry.BlockRegistry;
import org.evbevex.registry.ItemRegistry;
import org.evbevex.unit.Parts;
import org.evbevex.unit.UnitRig;
import org.junit.jupiter.api.Test;

class ResourcesTest {

    private static JsonObject json(ResourceLocation id, String folder) {
        // The id ns:item/x with folder models resolves to /assets/ns/models/item/x.json on the
        // test classpath; a missing file fails with that path as the message.
        var path = "/assets/" + id.getNamespace() + "/" + folder + "/" + id.getPath() + ".json";
        var in = ResourcesTest.class.getResourceAsStream(path);
        assertNotNull(in, path);
        return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Reads the model and every model of this mod it names as parent, source or override. */
    private static void checkModel(ResourceLocation id) {
        // Models outside the mod's namespace end the recursion, so only the mod's own model files
        // must exist.
        if (!id.getNamespace().equals(Ae2bcMod.MOD_ID)) {
            return;
        }
        var model = json(id, "models");
        // A geometry loader the model names is one the client start registered.
        if (model.has("loader")) {
            var loader = ResourceLocation.parse(model.get("loader").getAsString());
            // The failure message pairs the model id with the loader it names.
            assertTrue(StandInLauncher.GEOMETRY_LOADERS.containsKey(loader), id + " " + loader);
        }
        var named = new ArrayList<String>();
        for (var field : List.of("parent", "source")) {
            if (model.has(field)) {
                named.add(model.get(field).getAsString());
            }
        }
        if (model.has("overrides")) {
            model.getAsJsonArray("overrides").forEach(o -> named.add(o.getAsJsonObject().get("model").getAsString()));
        }
        // There is no visited set, so a parent shared by several models is read again for each
        // model that names it.
        named.forEach(name -> checkModel(ResourceLocation.parse(name)));
    }

    @Test
    void everyItemBlockAndPartModelTheCodeNamesHasItsJson() {
        StandInLauncher.startClient();
        var registered = StandInLauncher.REGISTERED;
        registered.get(Registries.ITEM).keySet()
                .forEach(id -> checkModel(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "item/" + id.getPath())));
        for (var entry : registered.get(Registries.BLOCK).entrySet()) {
            var id = entry.getKey();
            var variants = json(id, "blockstates").getAsJsonObject("variants");
            // Every block state has its variant, keyed as the game keys it (the IO port: facing, powered, spin).
            for (var state : ((Block) entry.getValue()).getStateDefinition().getPossibleStates()) {
                // The key lists properties sorted by name with lowercased values, joined by
                // commas, for example facing=north,powered=false, the form the variants object is
                // keyed by.
                var key = state.getValues().entrySet().stream().sorted(Comparator.comparing(e -> e.getKey().getName()))
                        .map(e -> e.getKey().getName() + "=" + e.getValue().toString().toLowerCase(Locale.ROOT))
                        .collect(Collectors.joining(","));
                assertTrue(variants.has(key), id + " " + key);
            }
            // Every variant's model is then checked, including variants whose key no state
            // produces.
            variants.entrySet().forEach(v -> checkModel(
                    ResourceLocation.parse(v.getValue().getAsJsonObject().get("model").getAsString())));
        }
        // Part models in other namespaces are skipped by checkModel's namespace check.
        PartModels.getModels().forEach(ResourcesTest::checkModel);
    }

    /** Every registered screen, opened on its menu, places each slot of that menu from a slot entry of its style file. */
    @Test
    void everyScreenPlacesEverySlotOfItsMenuFromItsStyleFile() {
        StandInLauncher.startClient();
        var rig = new UnitRig();
        // Collects every menu type that checkSlots builds a screen for; it is compared with the
        // registered menus at the end.
        var opened = new HashSet<MenuType<?>>();
        for (var part : List.<IPart>of(rig.input, rig.manager,
                rig.port(Direction.NORTH, ItemRegistry.PP2MP_UNIT_PORT_RETURN.get()),
                rig.port(Direction.SOUTH, ItemRegistry.PP2MP_UNIT_PORT_TRANSFER.get()),
                Parts.place(rig.player, UnitRig.INPUT.relative(Direction.SOUTH), Direction.SOUTH,
                        ItemRegistry.PP2MP_RESOURCE_INTAKE.get()),
                Parts.place(rig.player, new BlockPos(8, 64, 0), Direction.UP, ItemRegistry.PP2MP_OUTPUT.get()))) {
            // Using each part with an empty hand opens its menu for the rig player.
            Parts.use(rig.player, part, ItemStack.EMPTY, false);
            checkSlots(rig.player, opened);
        }
        ((Pp2mpOutputMenu) rig.player.containerMenu).openProviderFilter();
        checkSlots(rig.player, opened);

        var converter = new BlockPos(8, 64, 4);
        var ioPort = new BlockPos(8, 64, 6);
        rig.level.setBlockAndUpdate(converter, BlockRegistry.FAKE_CRAFTING_CONVERTER.get().defaultBlockState());
        rig.level.setBlockAndUpdate(ioPort, BlockRegistry.IO_PORT.get().defaultBlockState());
        // The converter gets a grid node before the terminals below are opened on it.
        TestWorld.grid(((FakeCraftingConverterBlockEntity) rig.level.getBlockEntity(converter)).getMainNode().getNode());
        var player = Players.holding(rig.level, new ItemStack(ItemRegistry.COMPONENT_PLACER.get()));
        player.setPos(8.5, 65, 5.5);
        Players.useInAir(player);
        checkSlots(player, opened);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ItemRegistry.PP2MP_PATTERN.get()));
        Players.useInAir(player);
        checkSlots(player, opened);
        // The pattern used on the converter must build the pattern screen; checkSlots returns the
        // screen class for this check.
        Players.useOn(player, converter, Direction.UP);
        assertEquals(Pp2mpPatternScreen.class, checkSlots(player, opened));
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // With an empty hand the converter opens its own menu, and after that the IO port opens
        // its menu.
        Players.useOn(player, converter, Direction.UP);
        checkSlots(player, opened);
        Players.useOn(player, ioPort, Direction.UP);
        checkSlots(player, opened);
        // Set equality means that every registered menu type was opened by some step above, so a
        // new menu type needs its own step here.
        assertEquals(Set.copyOf(StandInLauncher.REGISTERED.get(Registries.MENU).values()), opened);
    }

    /** Builds and lays out the client screen of the player's open menu, checks that its style places every slot; its class. */
    private static Class<?> checkSlots(ServerPlayer player, Set<MenuType<?>> opened) {
        var mc = Minecraft.getInstance();
        var menu = (AEBaseMenu) player.containerMenu;
        // The client player is set while the screen is built against the server player's
        // inventory; the finally block clears both the screen and the player, so a failed
        // assertion leaves neither for the next call.
        mc.player = player;
        try {
            mc.setScreen(MenuScreens.create(menu, player.getInventory(), Component.literal("title")));
            opened.add(menu.getType());
            var style = ((AEBaseScreen<?>) mc.screen).getStyle();
            for (var slot : menu.slots) {
                var semantic = menu.getSlotSemantic(slot);
                // A slot fails if it has no semantic or if its semantic id is missing from the
                // style's slots; the message names the screen class and the semantic, which is
                // null when absent.
                assertTrue(semantic != null && style.getSlots().containsKey(semantic.id()),
                        mc.screen.getClass().getSimpleName() + " has no slot entry for " + semantic);
            }
            return mc.screen.getClass();
        } finally {
            mc.screen = null;
            mc.player = null;
        }
    }
}
