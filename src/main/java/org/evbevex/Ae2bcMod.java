/*
 * Bootstraps the mod. The loader builds the class once and passes in the mod event bus. The
 * constructor registers a grid service, the deferred registries, part models, packets and event
 * listeners. Later phases call three private handlers: one links the IO port to its item and sets
 * upgrade card limits, one exposes parts as capabilities, one does the same for block entities and
 * items. The output, resource intake and return port parts each offer one inventory under four
 * capabilities, so AE2 and non-AE pipes both read and write that same store.
 */
package org.evbevex;

import appeng.api.AECapabilities;
import appeng.api.features.GridLinkables;
import appeng.api.networking.GridServices;
import appeng.api.parts.RegisterPartCapabilitiesEvent;
import appeng.api.upgrades.Upgrades;
import appeng.blockentity.AEBaseBlockEntity;
import appeng.blockentity.AEBaseInvBlockEntity;
import appeng.core.definitions.AEItems;
import appeng.helpers.externalstorage.GenericStackFluidStorage;
import appeng.helpers.externalstorage.GenericStackItemStorage;
import appeng.items.tools.powered.WirelessTerminalItem;
import appeng.items.tools.powered.powersink.PoweredItemCapabilities;

import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.evbevex.ioport.IoPortTransferPacket;
import org.evbevex.part.general.Pp2mpGridService;
import org.evbevex.part.general.provider_filter.Pp2mpProviderFilterPacket;
import org.evbevex.part.input.Pp2mpInputModel;
import org.evbevex.part.input.Pp2mpInputPart;
import org.evbevex.part.output.Pp2mpOutputModel;
import org.evbevex.part.output.Pp2mpOutputPart;
import org.evbevex.part.resource_intake.Pp2mpResourceIntakeModel;
import org.evbevex.part.resource_intake.Pp2mpResourceIntakePart;
import org.evbevex.part.unit.manager.Pp2mpUnitManagerModel;
import org.evbevex.part.unit.port.base.Pp2mpUnitPortPartModel;
import org.evbevex.part.unit.port.part.Pp2mpUnitReturnPortPart;
import org.evbevex.placer.ComponentPlacerItem;
import org.evbevex.placer.packet.ComponentPlacerClientPacket;
import org.evbevex.placer.packet.ComponentPlacerServerPacket;
import org.evbevex.registry.BlockRegistry;
import org.evbevex.registry.ItemRegistry;
import org.evbevex.registry.MenuRegistry;
import org.evbevex.registry.RecipeRegistry;
import org.evbevex.registry.component.ComponentRegistry;
import org.slf4j.Logger;

/**
 * The loader matches this annotation value against the mod metadata and constructs the class with
 * the mod event bus injected.
 */
@Mod(Ae2bcMod.MOD_ID)
public final class Ae2bcMod {

    public static final String MOD_ID = "ae2_batchcraft";
    public static final Logger LOGGER = LogUtils.getLogger();

    public Ae2bcMod(IEventBus modEventBus) {
        // Registering the same class as key and implementation means a grid lookup by
        // Pp2mpGridService returns the instance AE2 creates for each grid. It must happen during
        // construction, before any grid exists.
        GridServices.register(Pp2mpGridService.class, Pp2mpGridService.class);

        // Each registry attaches its deferred register to the mod bus. Holders such as
        // IO_PORT_ENTITY only resolve through get() after registration runs, so the handlers below
        // call get() inside listeners and not here.
        ItemRegistry.register(modEventBus);
        BlockRegistry.register(modEventBus);
        MenuRegistry.register(modEventBus);
        RecipeRegistry.register(modEventBus);
        ComponentRegistry.register(modEventBus);

        // Part models are declared at construction so AE2 knows them before models load.
        Pp2mpInputModel.register();
        Pp2mpOutputModel.register();
        Pp2mpResourceIntakeModel.register();
        Pp2mpUnitManagerModel.register();
        // Each unit port variant has its own model constant, nine in all, and each needs its own
        // registration call.
        Pp2mpUnitPortPartModel.register(Pp2mpUnitPortPartModel.MODEL_TRANSFER);
        Pp2mpUnitPortPartModel.register(Pp2mpUnitPortPartModel.MODEL_DROP);
        Pp2mpUnitPortPartModel.register(Pp2mpUnitPortPartModel.MODEL_PLACE);
        Pp2mpUnitPortPartModel.register(Pp2mpUnitPortPartModel.MODEL_PROVIDER);
        Pp2mpUnitPortPartModel.register(Pp2mpUnitPortPartModel.MODEL_RETURN);
        Pp2mpUnitPortPartModel.register(Pp2mpUnitPortPartModel.MODEL_EXTRACT);
        Pp2mpUnitPortPartModel.register(Pp2mpUnitPortPartModel.MODEL_BREAK);
        Pp2mpUnitPortPartModel.register(Pp2mpUnitPortPartModel.MODEL_COLLECT);
        Pp2mpUnitPortPartModel.register(Pp2mpUnitPortPartModel.MODEL_REDSTONE);

        // The bus infers which lifecycle event each listener receives from the handler's parameter
        // type.
        modEventBus.addListener(Ae2bcMod::registerPartCapabilities);
        modEventBus.addListener(Ae2bcMod::registerBlockAndItemCapabilities);
        modEventBus.addListener(Ae2bcMod::registerUpgrades);
        // Each packet class registers its own payload handlers through the listener it supplies
        // here.
        modEventBus.addListener(ComponentPlacerServerPacket::register);
        modEventBus.addListener(ComponentPlacerClientPacket::register);
        modEventBus.addListener(Pp2mpProviderFilterPacket::register);
        modEventBus.addListener(IoPortTransferPacket::register);

        // These are in-game interaction events, so they go on the game bus, not the mod bus.
        // HIGHEST lets the placer see a right-click before other handlers can consume or cancel
        // it.
        NeoForge.EVENT_BUS.addListener(
                EventPriority.HIGHEST,
                ComponentPlacerItem::onRightClickBlock);
        // LOWEST runs this handler after every other listener has had its turn at the use-on-block
        // event.
        NeoForge.EVENT_BUS.addListener(
                EventPriority.LOWEST,
                ComponentPlacerItem::onUseItemOnBlock);
    }

    private static void registerUpgrades(FMLCommonSetupEvent evt) {
        // Common setup can run in parallel across mods. enqueueWork defers these writes into AE2's
        // shared tables to the main thread.
        evt.enqueueWork(() -> {
            // Links the IO port block entity type to its item in AE2's base block entity table.
            AEBaseBlockEntity.registerBlockEntityItem(BlockRegistry.IO_PORT_ENTITY.get(), ItemRegistry.IO_PORT.get());

            // Setup upgrades
            Upgrades.add(AEItems.SPEED_CARD, ItemRegistry.IO_PORT.get(), 5);
            // Setup upgrade cards
            Upgrades.add(AEItems.REDSTONE_CARD, ItemRegistry.IO_PORT.get(), 1);
            // The third argument is the maximum card count. The component placer takes at most one
            // crafting card and two energy cards; the IO port above takes up to five speed cards
            // and one redstone card.
            Upgrades.add(AEItems.CRAFTING_CARD, ItemRegistry.COMPONENT_PLACER.get(), 1);
            Upgrades.add(AEItems.ENERGY_CARD, ItemRegistry.COMPONENT_PLACER.get(), 2);

            // Setup inverter cards
            Upgrades.add(AEItems.INVERTER_CARD, ItemRegistry.PP2MP_UNIT_PORT_TRANSFER.get(), 1);
            Upgrades.add(AEItems.INVERTER_CARD, ItemRegistry.PP2MP_UNIT_PORT_DROP.get(), 1);
            Upgrades.add(AEItems.INVERTER_CARD, ItemRegistry.PP2MP_UNIT_PORT_PLACE.get(), 1);
            Upgrades.add(AEItems.INVERTER_CARD, ItemRegistry.PP2MP_UNIT_PORT_RETURN.get(), 1);
            Upgrades.add(AEItems.INVERTER_CARD, ItemRegistry.PP2MP_UNIT_PORT_EXTRACT.get(), 1);
            Upgrades.add(AEItems.INVERTER_CARD, ItemRegistry.PP2MP_UNIT_PORT_BREAK.get(), 1);
            Upgrades.add(AEItems.INVERTER_CARD, ItemRegistry.PP2MP_UNIT_PORT_COLLECT.get(), 1);
            Upgrades.add(AEItems.INVERTER_CARD, ItemRegistry.PP2MP_UNIT_PORT_PROVIDER.get(), 1);
            Upgrades.add(AEItems.INVERTER_CARD, ItemRegistry.PP2MP_OUTPUT.get(), 1);
            Upgrades.add(AEItems.INVERTER_CARD, ItemRegistry.PP2MP_RESOURCE_INTAKE.get(), 1);
            // Every entry of the unit manager map gets the same single inverter slot, so a manager
            // variant added to that map is covered here without a new line.
            ItemRegistry.PP2MP_UNIT_MANAGERS.values().forEach(item -> Upgrades.add(AEItems.INVERTER_CARD, item.get(), 1));

            // Uses the wireless terminal's link handler, so the component placer links to a grid
            // the same way a wireless terminal does.
            GridLinkables.register(ItemRegistry.COMPONENT_PLACER.get(), WirelessTerminalItem.LINKABLE_HANDLER);
        });
    }

    /**
     * Every provider ignores the side context, so each part exposes the same object whichever face
     * is queried.
     */
    private static void registerPartCapabilities(RegisterPartCapabilitiesEvent event) {
        // The input part itself is returned as the crafting machine, so pattern pushes reach the
        // part directly.
        event.register(
                AECapabilities.CRAFTING_MACHINE,
                (part, context) -> part,
                Pp2mpInputPart.class);
        // ME storage and the generic internal inventory return the same receive inventory. The
        // item and fluid handlers below wrap it in a new adapter on each lookup, so all four views
        // share one store.
        event.register(
                AECapabilities.ME_STORAGE,
                (part, context) -> part.getReceiveInventory(),
                Pp2mpOutputPart.class);
        event.register(
                AECapabilities.GENERIC_INTERNAL_INV,
                (part, context) -> part.getReceiveInventory(),
                Pp2mpOutputPart.class);
        event.register(
                Capabilities.ItemHandler.BLOCK,
                (part, context) -> new GenericStackItemStorage(part.getReceiveInventory()),
                Pp2mpOutputPart.class);
        event.register(
                Capabilities.FluidHandler.BLOCK,
                (part, context) -> new GenericStackFluidStorage(part.getReceiveInventory()),
                Pp2mpOutputPart.class);
        // The resource intake's storage lives on its logic object, not on the part, so every
        // provider reaches it through getLogic().
        event.register(
                AECapabilities.ME_STORAGE,
                (part, context) -> part.getLogic().getResourceIntakeStorage(),
                Pp2mpResourceIntakePart.class);
        event.register(
                AECapabilities.GENERIC_INTERNAL_INV,
                (part, context) -> part.getLogic().getResourceIntakeStorage(),
                Pp2mpResourceIntakePart.class);
        event.register(
                Capabilities.ItemHandler.BLOCK,
                (part, context) -> new GenericStackItemStorage(part.getLogic().getResourceIntakeStorage()),
                Pp2mpResourceIntakePart.class);
        event.register(
                Capabilities.FluidHandler.BLOCK,
                (part, context) -> new GenericStackFluidStorage(part.getLogic().getResourceIntakeStorage()),
                Pp2mpResourceIntakePart.class);
        // The return port follows the same four-view pattern as the output part.
        event.register(
                AECapabilities.ME_STORAGE,
                (part, context) -> part.getReceiveInventory(),
                Pp2mpUnitReturnPortPart.class);
        event.register(
                AECapabilities.GENERIC_INTERNAL_INV,
                (part, context) -> part.getReceiveInventory(),
                Pp2mpUnitReturnPortPart.class);
        event.register(
                Capabilities.ItemHandler.BLOCK,
                (part, context) -> new GenericStackItemStorage(part.getReceiveInventory()),
                Pp2mpUnitReturnPortPart.class);
        event.register(
                Capabilities.FluidHandler.BLOCK,
                (part, context) -> new GenericStackFluidStorage(part.getReceiveInventory()),
                Pp2mpUnitReturnPortPart.class);
    }

    private static void registerBlockAndItemCapabilities(RegisterCapabilitiesEvent event) {
        // Each stack is wrapped for energy storage so external chargers can fill it. The placer
        // item is passed as well, so the wrapper reads its power settings from that item.
        event.registerItem(
                Capabilities.EnergyStorage.ITEM,
                (stack, context) -> new PoweredItemCapabilities(stack,
                        ItemRegistry.COMPONENT_PLACER.get()),
                ItemRegistry.COMPONENT_PLACER.get());
        // Returning the block entity as its own grid node host lets AE2 connect cables and grid
        // nodes to the IO port.
        event.registerBlockEntity(
                AECapabilities.IN_WORLD_GRID_NODE_HOST,
                BlockRegistry.IO_PORT_ENTITY.get(),
                (t, ctx) -> t);
        // The exposed item handler comes from AE's base inventory block entity, which chooses what
        // the IO port shows to pipes.
        event.registerBlockEntity(
                Capabilities.ItemHandler.BLOCK,
                BlockRegistry.IO_PORT_ENTITY.get(),
                AEBaseInvBlockEntity::getExposedItemHandler);

        // The converter is a grid node host. It offers ME storage and its generic inventory
        // separately, and its item handler wraps the generic inventory, not the storage.
        event.registerBlockEntity(
                AECapabilities.IN_WORLD_GRID_NODE_HOST,
                BlockRegistry.FAKE_CRAFTING_CONVERTER_ENTITY.get(),
                (t, ctx) -> t);
        event.registerBlockEntity(
                AECapabilities.ME_STORAGE,
                BlockRegistry.FAKE_CRAFTING_CONVERTER_ENTITY.get(),
                (t, s) -> t.getStorage());
        event.registerBlockEntity(
                AECapabilities.GENERIC_INTERNAL_INV,
                BlockRegistry.FAKE_CRAFTING_CONVERTER_ENTITY.get(),
                (t, s) -> t.getGenericInventory());
        event.registerBlockEntity(
                Capabilities.ItemHandler.BLOCK,
                BlockRegistry.FAKE_CRAFTING_CONVERTER_ENTITY.get(),
                (t, s) -> new GenericStackItemStorage(t.getGenericInventory()));
    }

}
