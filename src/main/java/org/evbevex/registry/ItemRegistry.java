/*
 * Registers every item of the mod and one creative tab that lists them. Most entries are AE2
 * PartItems that pair a part class with its constructor, two are BlockItems for blocks in
 * BlockRegistry, and the unit managers come as a color-keyed map built elsewhere. register builds
 * the tab and then attaches the item and tab registers to the mod bus. Calling register also
 * triggers class initialization, so every static ITEMS.register call above has already run before
 * ITEMS is attached.
 */
package org.evbevex.registry;

import appeng.api.util.AEColor;
import appeng.items.parts.ColoredPartItem;
import appeng.items.parts.PartItem;

import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.evbevex.part.input.Pp2mpInputPart;
import org.evbevex.part.output.Pp2mpOutputPart;
import org.evbevex.part.resource_intake.Pp2mpResourceIntakePart;
import org.evbevex.part.unit.manager.Pp2mpUnitManagerItem;
import org.evbevex.part.unit.manager.Pp2mpUnitManagerPart;
import org.evbevex.part.unit.port.item.Pp2mpUnitBreakPortItem;
import org.evbevex.part.unit.port.part.Pp2mpUnitCollectPortPart;
import org.evbevex.part.unit.port.part.Pp2mpUnitDropPortPart;
import org.evbevex.part.unit.port.part.Pp2mpUnitExtractPortPart;
import org.evbevex.part.unit.port.part.Pp2mpUnitPlacePortPart;
import org.evbevex.part.unit.port.part.Pp2mpUnitProviderPortPart;
import org.evbevex.part.unit.port.part.Pp2mpUnitRedstonePortPart;
import org.evbevex.part.unit.port.part.Pp2mpUnitReturnPortPart;
import org.evbevex.part.unit.port.part.Pp2mpUnitTransferPortPart;
import org.evbevex.pattern.Pp2mpPatternItem;
import org.evbevex.placer.ComponentPlacerItem;

public class ItemRegistry {
    /**
     * Each static holder below adds an entry here during class initialization, under the
     * ae2_batchcraft namespace.
     */
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("ae2_batchcraft");

    /**
     * PartItem receives the part class and a constructor reference; that reference is the factory
     * the item uses to create its part.
     */
    public static final DeferredHolder<Item, PartItem<Pp2mpInputPart>> PP2MP_INPUT =
            ITEMS.register("pp2mp_input", () ->
                    new PartItem<>(new Item.Properties(), Pp2mpInputPart.class, Pp2mpInputPart::new));

    public static final DeferredHolder<Item, PartItem<Pp2mpOutputPart>> PP2MP_OUTPUT =
            ITEMS.register("pp2mp_output", () ->
                    new PartItem<>(new Item.Properties(), Pp2mpOutputPart.class, Pp2mpOutputPart::new));

    public static final DeferredHolder<Item, PartItem<Pp2mpResourceIntakePart>> PP2MP_RESOURCE_INTAKE =
            ITEMS.register("pp2mp_resource_intake", () ->
                    new PartItem<>(new Item.Properties(), Pp2mpResourceIntakePart.class, Pp2mpResourceIntakePart::new));

    /**
     * Built by Pp2mpUnitManagerItem.register() during this class's initialization, with one holder
     * per color key instead of a single item.
     */
    public static final Map<AEColor, DeferredHolder<Item, ColoredPartItem<Pp2mpUnitManagerPart>>> PP2MP_UNIT_MANAGERS =
            Pp2mpUnitManagerItem.register();

    public static final DeferredHolder<Item, PartItem<Pp2mpUnitTransferPortPart>> PP2MP_UNIT_PORT_TRANSFER =
            ITEMS.register("pp2mp_unit_port_transfer", () ->
                    new PartItem<>(new Item.Properties(), Pp2mpUnitTransferPortPart.class, Pp2mpUnitTransferPortPart::new));

    public static final DeferredHolder<Item, PartItem<Pp2mpUnitDropPortPart>> PP2MP_UNIT_PORT_DROP =
            ITEMS.register("pp2mp_unit_port_drop", () ->
                    new PartItem<>(new Item.Properties(), Pp2mpUnitDropPortPart.class, Pp2mpUnitDropPortPart::new));

    public static final DeferredHolder<Item, PartItem<Pp2mpUnitPlacePortPart>> PP2MP_UNIT_PORT_PLACE =
            ITEMS.register("pp2mp_unit_port_place", () ->
                    new PartItem<>(new Item.Properties(), Pp2mpUnitPlacePortPart.class, Pp2mpUnitPlacePortPart::new));

    public static final DeferredHolder<Item, PartItem<Pp2mpUnitReturnPortPart>> PP2MP_UNIT_PORT_RETURN =
            ITEMS.register("pp2mp_unit_port_return", () ->
                    new PartItem<>(new Item.Properties(), Pp2mpUnitReturnPortPart.class, Pp2mpUnitReturnPortPart::new));

    public static final DeferredHolder<Item, PartItem<Pp2mpUnitExtractPortPart>> PP2MP_UNIT_PORT_EXTRACT =
            ITEMS.register("pp2mp_unit_port_extract", () ->
                    new PartItem<>(new Item.Properties(), Pp2mpUnitExtractPortPart.class, Pp2mpUnitExtractPortPart::new));

    /**
     * The break port is registered through its own item class instead of a generic PartItem.
     */
    public static final DeferredHolder<Item, Pp2mpUnitBreakPortItem> PP2MP_UNIT_PORT_BREAK =
            ITEMS.register("pp2mp_unit_port_break", () ->
                    new Pp2mpUnitBreakPortItem(new Item.Properties()));

    public static final DeferredHolder<Item, PartItem<Pp2mpUnitCollectPortPart>> PP2MP_UNIT_PORT_COLLECT =
            ITEMS.register("pp2mp_unit_port_collect", () ->
                    new PartItem<>(new Item.Properties(), Pp2mpUnitCollectPortPart.class, Pp2mpUnitCollectPortPart::new));

    public static final DeferredHolder<Item, PartItem<Pp2mpUnitRedstonePortPart>> PP2MP_UNIT_PORT_REDSTONE =
            ITEMS.register("pp2mp_unit_port_redstone", () ->
                    new PartItem<>(new Item.Properties(), Pp2mpUnitRedstonePortPart.class, Pp2mpUnitRedstonePortPart::new));

    public static final DeferredHolder<Item, PartItem<Pp2mpUnitProviderPortPart>> PP2MP_UNIT_PORT_PROVIDER =
            ITEMS.register("pp2mp_unit_port_provider", () ->
                    new PartItem<>(new Item.Properties(), Pp2mpUnitProviderPortPart.class, Pp2mpUnitProviderPortPart::new));

    /**
     * The block is fetched inside the supplier, so it is read only when the item is created, after
     * BlockRegistry's blocks exist.
     */
    public static final DeferredHolder<Item, BlockItem> FAKE_CRAFTING_CONVERTER =
            ITEMS.register("fake_crafting_converter", () ->
                    new BlockItem(BlockRegistry.FAKE_CRAFTING_CONVERTER.get(), new Item.Properties()));

    /**
     * The pattern item and the placer use no-argument constructors, so no Item.Properties are
     * passed from here and any properties are set inside those classes.
     */
    public static final DeferredHolder<Item, Pp2mpPatternItem> PP2MP_PATTERN =
            ITEMS.register("pp2mp_pattern", Pp2mpPatternItem::new);

    public static final DeferredHolder<Item, ComponentPlacerItem> COMPONENT_PLACER =
            ITEMS.register("component_placer", ComponentPlacerItem::new);

    public static final DeferredHolder<Item, BlockItem> IO_PORT =
            ITEMS.register("io_port", () ->
                    new BlockItem(BlockRegistry.IO_PORT.get(), new Item.Properties()));

    /**
     * Private, so the tab is added only through register below.
     */
    private static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "ae2_batchcraft");

    public static void register(IEventBus bus) {
        // The tab entry must be added before TABS is attached to the bus at the end of this
        // method.
        TABS.register("main", () -> CreativeModeTab.builder()
                .title(Component.translatable("item_group.ae2_batchcraft"))
                .icon(() -> PP2MP_INPUT.get().getDefaultInstance())
                .displayItems((parameters, output) -> {
                    output.accept(PP2MP_INPUT.get());
                    output.accept(PP2MP_OUTPUT.get());
                    output.accept(PP2MP_RESOURCE_INTAKE.get());
                    output.accept(PP2MP_UNIT_PORT_TRANSFER.get());
                    output.accept(PP2MP_UNIT_PORT_DROP.get());
                    output.accept(PP2MP_UNIT_PORT_PLACE.get());
                    output.accept(PP2MP_UNIT_PORT_RETURN.get());
                    output.accept(PP2MP_UNIT_PORT_EXTRACT.get());
                    output.accept(PP2MP_UNIT_PORT_BREAK.get());
                    output.accept(PP2MP_UNIT_PORT_COLLECT.get());
                    output.accept(PP2MP_UNIT_PORT_REDSTONE.get());
                    output.accept(PP2MP_UNIT_PORT_PROVIDER.get());
                    // Unit managers follow the provider port in whatever order the map's values
                    // iterate.
                    PP2MP_UNIT_MANAGERS.values().forEach(holder -> output.accept(holder.get()));
                    output.accept(FAKE_CRAFTING_CONVERTER.get());
                    output.accept(PP2MP_PATTERN.get());
                    output.accept(COMPONENT_PLACER.get());
                    output.accept(IO_PORT.get());
                }).build());
        // The item and tab registers are attached only after the tab entry is added; the item
        // entries were added earlier, during class initialization.
        ITEMS.register(bus);
        TABS.register(bus);
    }
}
