/*
 * Checks after one launcher start that the mod's content got registered. The checks cover items,
 * blocks, block entity types, menus, data components, recipe serializers, the creative tab,
 * upgrade card limits, network payload handlers and part models. It then places an IO port in a
 * level to check that its item handler capability is exposed. Last, it makes a managed grid node
 * to check that the mod's grid service is attached to new grids.
 */
package org.evbevex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.networking.GridHelper;
import appeng.api.parts.PartModels;
import appeng.api.upgrades.Upgrades;
import appeng.core.definitions.AEItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.evbevex.ioport.IoPortTransferPacket;
import org.evbevex.part.general.Pp2mpGridService;
import org.evbevex.part.general.provider_filter.Pp2mpProviderFilterPacket;
import org.evbevex.part.input.Pp2mpInputMenu;
import org.evbevex.placer.packet.ComponentPlacerServerPacket;
import org.evbevex.registry.BlockRegistry;
import org.evbevex.registry.ItemRegistry;
import org.evbevex.registry.component.ComponentRegistry;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class StartTest {

    @BeforeAll
    static void start() {
        // Runs once before every test in the class, so registration has happened by the time the
        // checks read the registries.
        StandInLauncher.start();
    }

    private static ResourceLocation id(String path) {
        // Builds an id in the mod's own namespace.
        return ResourceLocation.fromNamespaceAndPath(Ae2bcMod.MOD_ID, path);
    }

    @Test
    void serverStartRegistersTheModsContent() {
        // The launcher's record of every registered entry, grouped by registry key.
        var registered = StandInLauncher.REGISTERED;
        assertSame(ItemRegistry.PP2MP_INPUT.get(), BuiltInRegistries.ITEM.get(id("pp2mp_input")));
        assertSame(ItemRegistry.COMPONENT_PLACER.get(), BuiltInRegistries.ITEM.get(id("component_placer")));
        assertSame(BlockRegistry.IO_PORT.get(), BuiltInRegistries.BLOCK.get(id("io_port")));
        assertTrue(registered.get(Registries.BLOCK_ENTITY_TYPE).containsKey(id("fake_crafting_converter")));
        assertSame(Pp2mpInputMenu.TYPE, registered.get(Registries.MENU).get(id("pp2mp_input")));
        assertSame(ComponentRegistry.PATTERN_BATCH_COUNT, BuiltInRegistries.DATA_COMPONENT_TYPE.get(id("pattern_batch_count")));
        assertTrue(registered.get(Registries.RECIPE_SERIALIZER).containsKey(id("pp2mp_pattern_conversion")));
        // The record stores entries untyped, so the tab is cast before its display items are read.
        var tab = (CreativeModeTab) registered.get(Registries.CREATIVE_MODE_TAB).get(id("main"));
        assertTrue(tab.getDisplayItems().stream().anyMatch(stack -> stack.getItem() == ItemRegistry.COMPONENT_PLACER.get()));

        // Upgrade limits registered for the mod's items: 5 speed cards on the IO port, 2 energy
        // cards on the placer, 1 inverter card on the output part.
        assertEquals(5, Upgrades.getMaxInstallable(AEItems.SPEED_CARD, ItemRegistry.IO_PORT.get()));
        assertEquals(2, Upgrades.getMaxInstallable(AEItems.ENERGY_CARD, ItemRegistry.COMPONENT_PLACER.get()));
        assertEquals(1, Upgrades.getMaxInstallable(AEItems.INVERTER_CARD, ItemRegistry.PP2MP_OUTPUT.get()));

        assertNotNull(PayloadRegistrar.handler(ComponentPlacerServerPacket.TYPE, true));
        assertNotNull(PayloadRegistrar.handler(Pp2mpProviderFilterPacket.TYPE, false));
        assertNotNull(PayloadRegistrar.handler(IoPortTransferPacket.TYPE, false));
        // Registered through Pp2mpInputModel.register, which has to run before models load.
        assertTrue(PartModels.getModels().contains(id("part/pp2mp_input")));

        var level = TestWorld.level();
        var pos = new BlockPos(0, 64, 0);
        level.setBlockAndUpdate(pos, BlockRegistry.IO_PORT.get().defaultBlockState());
        // Asked from the top face, so the capability is exposed on that side at least.
        assertNotNull(level.getCapability(Capabilities.ItemHandler.BLOCK, pos, Direction.UP));

        // The test instance is the node's owner, and the listener does nothing.
        var node = GridHelper.createManagedNode(this, (owner, n) -> { });
        // The node is created on the block above the port, in the same level.
        node.create(level, pos.relative(Direction.UP));
        // The grid service registered by the mod is attached to every new grid, including a lone
        // node's grid.
        assertInstanceOf(Pp2mpGridService.class, Pp2mpGridService.get(node.getGrid()));
    }
}
