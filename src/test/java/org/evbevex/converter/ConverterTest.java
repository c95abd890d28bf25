package org.evbevex.converter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.AECapabilities;
import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import appeng.core.definitions.AEItems;
import appeng.me.helpers.MachineSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.network.PacketDistributor;
import org.evbevex.TestWorld;
import org.evbevex.fake_crafting_converter.FakeCraftingConverterBlockEntity;
import org.evbevex.fake_crafting_converter.FakeCraftingConverterMarkerSlot;
import org.evbevex.fake_crafting_converter.FakeCraftingConverterMenu;
import org.evbevex.pattern.Players;
import org.evbevex.registry.BlockRegistry;
import org.junit.jupiter.api.Test;

class ConverterTest {
    static final AEItemKey CARD = AEItemKey.of(AEItems.SPEED_CARD);
    static final IActionSource SOURCE = new MachineSource(() -> null);

    static FakeCraftingConverterBlockEntity place(ServerLevel level, BlockPos pos) {
        level.setBlockAndUpdate(pos, BlockRegistry.FAKE_CRAFTING_CONVERTER.get().defaultBlockState());
        return (FakeCraftingConverterBlockEntity) level.getBlockEntity(pos);
    }

    static AEItemKey named(AEItemKey key, String name) {
        var stack = key.toStack();
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        return AEItemKey.of(stack);
    }

    @Test
    void menuClicksSetMarkersAndMoveStock() {
        var level = TestWorld.level();
        var pos = new BlockPos(0, 64, 0);
        var converter = place(level, pos);
        var player = Players.holding(level, ItemStack.EMPTY);
        player.setPos(0.5, 65, 0.5);
        Players.useOn(player, pos, Direction.UP);
        var menu = assertInstanceOf(FakeCraftingConverterMenu.class, player.containerMenu);
        var storage = converter.getStorage();

        menu.setCarried(new ItemStack(AEItems.SPEED_CARD, 10));
        menu.clicked(0, 0, ClickType.PICKUP, player);
        assertEquals(CARD, converter.getMarkers().getKey(0));
        assertEquals(10, menu.getCarried().getCount());
        menu.clicked(0, 0, ClickType.PICKUP, player);
        assertTrue(menu.getCarried().isEmpty());
        player.getInventory().setItem(0, new ItemStack(AEItems.SPEED_CARD, 6));
        menu.clicked(0, 0, ClickType.SWAP, player);
        assertTrue(player.getInventory().getItem(0).isEmpty());
        assertEquals(16, storage.extract(CARD, 100, Actionable.SIMULATE, SOURCE));

        // Right-click clears the marker; the stock stays and can be taken half by half.
        menu.clicked(0, 1, ClickType.PICKUP, player);
        assertNull(converter.getMarkers().getKey(0));
        menu.clicked(0, 1, ClickType.PICKUP, player);
        assertEquals(8, menu.getCarried().getCount());
        menu.setCarried(ItemStack.EMPTY);
        menu.clicked(0, 0, ClickType.THROW, player);
        assertEquals(1, level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(10)).size());
        player.getAbilities().instabuild = true;
        menu.clicked(0, 2, ClickType.CLONE, player);
        assertEquals(64, menu.getCarried().getCount());
        menu.setCarried(ItemStack.EMPTY);
        menu.clicked(0, 0, ClickType.QUICK_MOVE, player);
        assertEquals(0, storage.extract(CARD, 100, Actionable.SIMULATE, SOURCE));
        assertEquals(7, player.getInventory().getItem(8).getCount());

        // SET_FILTER from the slot, through AE2's inventory action packet: input marker, then its output marker.
        PacketDistributor.connect(player, player);
        var outputSlot = (FakeCraftingConverterMarkerSlot) menu.getSlot(9);
        outputSlot.setFilterTo(named(CARD, "ticket").toStack());
        assertNull(converter.getMarkers().getKey(9));
        ((FakeCraftingConverterMarkerSlot) menu.getSlot(0)).setFilterTo(CARD.toStack());
        outputSlot.setFilterTo(named(CARD, "ticket").toStack());
        assertEquals(named(CARD, "ticket"), converter.getMarkers().getKey(9));
        menu.setFilter(0, ItemStack.EMPTY);
        assertNull(converter.getMarkers().getKey(9));
    }

    @Test
    void markerRulesKeepRowsConsistent() {
        var level = TestWorld.level();
        var converter = place(level, new BlockPos(0, 64, 0));
        var other = AEItemKey.of(AEItems.INVERTER_CARD);

        assertFalse(converter.canSetMarker(0, AEFluidKey.of(new Fluid())));
        assertFalse(converter.canSetMarker(18, CARD));
        assertFalse(converter.canSetMarker(9, CARD));
        converter.setMarker(0, CARD);
        assertFalse(converter.canSetMarker(1, CARD));
        assertFalse(converter.canSetMarker(9, other));
        assertTrue(converter.canSetMarker(9, named(CARD, "ticket")));
        converter.setMarker(9, named(CARD, "ticket"));
        assertFalse(converter.canSetMarker(10, named(CARD, "ticket")));
        // Stock decides the marker of its slot.
        converter.getStorage().insert(CARD, 5, Actionable.MODULATE, SOURCE);
        assertFalse(converter.canSetMarker(0, other));
        assertTrue(converter.canSetMarker(0, null));
        // Either marker name is accepted as input and stored under the input name.
        assertEquals(3, converter.insertExternal(0, named(CARD, "ticket"), 3, Actionable.MODULATE));
        assertEquals(0, converter.insertExternal(0, other, 3, Actionable.MODULATE));
        assertEquals(8, converter.getStorage().extract(CARD, 100, Actionable.SIMULATE, SOURCE));
    }

    @Test
    void stockIsReachableThroughCapabilitiesAndSurvivesSave() {
        var level = TestWorld.level();
        var pos = new BlockPos(0, 64, 0);
        var converter = place(level, pos);
        converter.setMarker(0, CARD);
        converter.setMarker(9, named(CARD, "ticket"));

        var meStorage = level.getCapability(AECapabilities.ME_STORAGE, pos, Direction.UP);
        assertEquals(100, meStorage.insert(CARD, 100, Actionable.MODULATE, SOURCE));
        var generic = level.getCapability(AECapabilities.GENERIC_INTERNAL_INV, pos, Direction.UP);
        assertEquals(100, generic.getAmount(0));
        var items = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, Direction.UP);
        assertTrue(items.insertItem(0, new ItemStack(AEItems.INVERTER_CARD, 1), false).getCount() == 1);
        assertEquals(40, items.extractItem(0, 40, false).getCount());

        var tag = converter.saveWithoutMetadata(level.registryAccess());
        var loaded = BlockRegistry.FAKE_CRAFTING_CONVERTER_ENTITY.get().create(pos, converter.getBlockState());
        loaded.loadWithComponents(tag, level.registryAccess());
        assertEquals(named(CARD, "ticket"), loaded.getMarkers().getKey(9));
        assertEquals(60, loaded.getStorage().extract(CARD, 100, Actionable.SIMULATE, SOURCE));

        // TODO after the block-removal drops land: level.destroyBlock(pos, true) drops the 60.
    }
}
