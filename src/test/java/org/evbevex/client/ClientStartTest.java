/*
 * Runs the mod's client start with startClient and checks what it registered: a screen for every
 * menu, the four geometry loaders, the converter's renderer, item colours for the unit managers,
 * and the pattern's encoded property. It also checks the scroll listener on the game bus and the
 * IMC messages to Inventory Tweaks. Every test starts the client itself, so the tests do not
 * depend on running in any order. The scroll test also makes its player the client player and
 * connects packets to it, undoing both in a finally block.
 */
package org.evbevex.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.InterModComms;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import org.evbevex.TestWorld;
import org.evbevex.client.screen.Pp2mpCompactPatternScreen;
import org.evbevex.client.screen.Pp2mpPatternScreen;
import org.evbevex.pattern.Players;
import org.evbevex.placer.ComponentPlacerData;
import org.evbevex.registry.BlockRegistry;
import org.evbevex.registry.ItemRegistry;
import org.junit.jupiter.api.Test;

class ClientStartTest {
    /**
     * Builds ids in the ae2_batchcraft namespace for the expected loader ids and the property
     * name.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("ae2_batchcraft", path);
    }

    /** The client start gives every menu a screen and registers loaders, renderer, colours and properties. */
    @Test
    void clientStartRegistersScreensModelsAndColours() {
        StandInLauncher.startClient();
        // The failure message names the menu id, so it shows which menu has no screen.
        StandInLauncher.REGISTERED.get(Registries.MENU).forEach((menuId, type) ->
                assertTrue(MenuScreens.registered().containsKey(type), "no screen for " + menuId));
        // Comparing against a List also fixes the order in which the loaders appear in the key
        // set.
        assertEquals(List.of(id("fake_crafting_converter"), id("unshaded"), id("pp2mp_unit_manager_frequency"),
                id("pp2mp_unit_port")), List.copyOf(StandInLauncher.GEOMETRY_LOADERS.keySet()));
        assertTrue(StandInLauncher.RENDERERS.containsKey(BlockRegistry.FAKE_CRAFTING_CONVERTER_ENTITY.get()));
        ItemRegistry.PP2MP_UNIT_MANAGERS.values().forEach(manager ->
                assertTrue(StandInLauncher.ITEM_COLORS.containsKey(manager.get())));
        var encoded = ItemProperties.getProperty(new ItemStack(ItemRegistry.PP2MP_PATTERN.get()), id("encoded"));
        assertNotNull(encoded);
        // A pattern stack with no encoded data yields 0, even with a null level and entity.
        assertEquals(0F, encoded.unclampedCall(new ItemStack(ItemRegistry.PP2MP_PATTERN.get()), null, null, 0));
    }

    /** The game-bus scroll listener turns the held placer's frequency mode on while the player sneaks. */
    @Test
    void scrollWhileSneakingTogglesThePlacersFrequencyMode() {
        StandInLauncher.startClient();
        var player = Players.holding(TestWorld.level(), new ItemStack(ItemRegistry.COMPONENT_PLACER.get()));
        player.setShiftKeyDown(true);
        Minecraft.getInstance().player = player;
        // Both ends of the packet connection are the same player, so whatever the listener sends
        // is handled for the player holding the placer.
        PacketDistributor.connect(player, player);
        try {
            // post returns the event, and its cancelled state shows that the listener took the
            // scroll.
            assertTrue(NeoForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(1)).isCanceled());
            assertTrue(ComponentPlacerData.frequencyMode(player.getMainHandItem()));
        } finally {
            // These are cleared in finally so that a failed assert leaves no client player or
            // connection behind for later tests.
            PacketDistributor.connect(null, null);
            Minecraft.getInstance().player = null;
        }
    }

    /** On IMC enqueueing, Inventory Tweaks is told to leave both pattern screens alone. */
    @Test
    void inventoryTweaksIsToldToIgnoreBothPatternScreens() {
        StandInLauncher.startClient();
        // The messages are collected into a list because they are streamed three times below.
        var messages = InterModComms.getMessages("invtweaks").toList();
        assertEquals(List.of("blacklist-screen", "blacklist-screen"),
                messages.stream().map(InterModComms.IMCMessage::method).toList());
        // The payloads are the class names of the two pattern screens, in the order they were
        // enqueued.
        assertEquals(List.of(Pp2mpPatternScreen.class.getName(), Pp2mpCompactPatternScreen.class.getName()),
                messages.stream().map(m -> m.messageSupplier().get()).toList());
        assertTrue(messages.stream().allMatch(m -> m.senderModId().equals("ae2_batchcraft")));
    }
}
