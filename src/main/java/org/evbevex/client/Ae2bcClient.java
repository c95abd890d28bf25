/*
 * Client-only setup that hooks screens, renderers, model geometry loaders, item properties and
 * colors, and input handling into NeoForge's event buses. The constructor subscribes static
 * handlers: most go to the mod event bus, while the component placer's scroll handler and
 * selection renderer go to the game-wide NeoForge.EVENT_BUS. registerScreens then maps each menu
 * type to a factory that builds its screen with an AE2 style document loaded from a classpath JSON
 * path. The input, output and unit manager menus share one generic paged screen, assembled from
 * pages that reach the menu through a per-screen adapter.
 */
package org.evbevex.client;

import appeng.client.gui.style.StyleManager;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.evbevex.client.render.ComponentPlacerSelectionRender;
import org.evbevex.client.render.FakeCraftingConverterRenderer;
import org.evbevex.client.screen.Ae2bcIoPortScreen;
import org.evbevex.client.screen.ComponentPlacerScreen;
import org.evbevex.client.screen.FakeCraftingConverterScreen;
import org.evbevex.client.screen.Pp2mpCompactPatternScreen;
import org.evbevex.client.screen.Pp2mpPagedScreen;
import org.evbevex.client.screen.Pp2mpPatternScreen;
import org.evbevex.client.screen.Pp2mpProviderFilterScreen;
import org.evbevex.client.screen.Pp2mpResourceIntakeScreen;
import org.evbevex.client.screen.Pp2mpUnitInputTypeScreen;
import org.evbevex.client.screen.Pp2mpUnitOutputTypeScreen;
import org.evbevex.client.screen.ScreenHeader;
import org.evbevex.client.screen.page.Pp2mpGeneralPage;
import org.evbevex.client.screen.page.Pp2mpOutputPage;
import org.evbevex.client.screen.page.Pp2mpResourceIntakePage;
import org.evbevex.client.screen.page.Pp2mpUnitBreakPage;
import org.evbevex.client.screen.page.Pp2mpUnitPage;
import org.evbevex.client.screen.page.Pp2mpUnitRedstonePage;
import org.evbevex.client.screen.page.adapter.InputPageAttrAdapter;
import org.evbevex.client.screen.page.adapter.OutputPageAttrAdapter;
import org.evbevex.client.screen.page.adapter.UnitPageAttrAdapter;
import org.evbevex.fake_crafting_converter.FakeCraftingConverterMenu;
import org.evbevex.fake_crafting_converter.FakeCraftingConverterModel;
import org.evbevex.integration.invtweaks.InventoryTweaksIntegration;
import org.evbevex.ioport.Ae2bcIoPortMenu;
import org.evbevex.part.Pp2mpPartModels;
import org.evbevex.part.general.provider_filter.Pp2mpProviderFilterMenu;
import org.evbevex.part.input.Pp2mpInputMenu;
import org.evbevex.part.output.Pp2mpOutputMenu;
import org.evbevex.part.resource_intake.Pp2mpResourceIntakeMenu;
import org.evbevex.part.unit.manager.Pp2mpUnitManagerItem;
import org.evbevex.part.unit.manager.Pp2mpUnitManagerMenu;
import org.evbevex.part.unit.manager.Pp2mpUnitManagerModel;
import org.evbevex.part.unit.port.base.Pp2mpUnitInputTypePortMenu;
import org.evbevex.part.unit.port.base.Pp2mpUnitOutputTypePortMenu;
import org.evbevex.part.unit.port.base.Pp2mpUnitPortPartModel;
import org.evbevex.pattern.Pp2mpEncodingTermMenu;
import org.evbevex.pattern.Pp2mpPatternItem;
import org.evbevex.pattern.Pp2mpPatternMenuHost;
import org.evbevex.placer.ComponentPlacerItem;
import org.evbevex.placer.ComponentPlacerMenu;

/**
 * Because dist is Dist.CLIENT, NeoForge loads this entry point only on the physical client, which
 * keeps the client-only screen and render classes imported here out of a dedicated server.
 */
@Mod(value = "ae2_batchcraft", dist = Dist.CLIENT)
public final class Ae2bcClient {
    /**
     * NeoForge supplies the mod's own event bus through this constructor parameter; each
     * addListener call infers which event to subscribe to from the parameter type of the
     * referenced method.
     */
    public Ae2bcClient(IEventBus modEventBus) {
        modEventBus.addListener(Ae2bcClient::registerScreens);
        modEventBus.addListener(FakeCraftingConverterRenderer::register);
        modEventBus.addListener(FakeCraftingConverterModel::registerGeometryLoaders);
        modEventBus.addListener(Pp2mpPartModels.Client::registerGeometryLoaders);
        modEventBus.addListener(Pp2mpPatternItem::registerProperties);
        modEventBus.addListener(Pp2mpUnitManagerItem::registerItemColors);
        modEventBus.addListener(Pp2mpUnitManagerModel::registerGeometryLoaders);
        modEventBus.addListener(Pp2mpUnitManagerModel::modifyBakingResult);
        modEventBus.addListener(Pp2mpUnitPortPartModel::registerGeometryLoaders);
        modEventBus.addListener(InventoryTweaksIntegration::register);
        // These two listeners go on the game bus rather than the mod bus, so they receive events
        // fired during play instead of load-time registration events.
        NeoForge.EVENT_BUS.addListener(ComponentPlacerItem::handleScroll);
        NeoForge.EVENT_BUS.addListener(ComponentPlacerSelectionRender::render);
    }

    /**
     * Each register call pairs a menu type with a factory lambda, and the lambda runs every time a
     * menu of that type opens on the client, so the style document is requested anew for each
     * screen built.
     */
    private static void registerScreens(RegisterMenuScreensEvent event) {
        event.register(
                Ae2bcIoPortMenu.TYPE,
                (menu, playerInventory, title) -> new Ae2bcIoPortScreen(
                menu,
                playerInventory,
                title,
                StyleManager.loadStyleDoc("/screens/ae2_batchcraft/io_port.json")
        )
                );
        event.register(
                Pp2mpInputMenu.TYPE,
                (menu, playerInventory, title) -> {
                    // One adapter is shared by all five pages, so every page reads and writes the
                    // same menu through the same object.
                    var adapter = new InputPageAttrAdapter(menu);
                    // Unlike the output and unit manager screens, this one passes null as the
                    // first argument of the general and output pages and as the second argument of
                    // the unit, break and redstone pages, while still supplying the adapter in the
                    // other slot.
                    return new Pp2mpPagedScreen<>(
                            menu,
                            playerInventory,
                            title,
                            StyleManager.loadStyleDoc("/screens/ae2_batchcraft/pp2mp_input.json"),
                            new Pp2mpGeneralPage(null, adapter),
                            new Pp2mpOutputPage(null, adapter),
                            new Pp2mpUnitPage(adapter, null),
                            new Pp2mpUnitBreakPage(adapter, null),
                            new Pp2mpUnitRedstonePage(adapter, null)
                    );
                });
        event.register(
                Pp2mpOutputMenu.TYPE,
                (menu, playerInventory, title) -> {
                    // The output screen passes its adapter in both argument slots of its general
                    // and output pages, and it has no unit, break or redstone pages.
                    var adapter = new OutputPageAttrAdapter(menu);
                    return new Pp2mpPagedScreen<>(
                            menu,
                            playerInventory,
                            title,
                            StyleManager.loadStyleDoc("/screens/ae2_batchcraft/pp2mp_output.json"),
                            new Pp2mpGeneralPage(adapter, adapter),
                            new Pp2mpOutputPage(adapter, adapter),
                            new Pp2mpResourceIntakePage(menu::openProviderFilter)
                    );
                }
        );
        event.register(
                Pp2mpResourceIntakeMenu.TYPE,
                (menu, playerInventory, title) -> new Pp2mpResourceIntakeScreen(
                        menu,
                        playerInventory,
                        title,
                        StyleManager.loadStyleDoc("/screens/ae2_batchcraft/pp2mp_resource_intake.json")
                )
        );
        // The provider filter screen is reached through the openProviderFilter callbacks given to
        // the resource intake pages of the output and unit manager screens.
        event.register(
                Pp2mpProviderFilterMenu.TYPE,
                (menu, playerInventory, title) -> new Pp2mpProviderFilterScreen(
                        menu,
                        playerInventory,
                        title,
                        StyleManager.loadStyleDoc("/screens/ae2_batchcraft/pp2mp_provider_filter.json")
                )
        );
        event.register(
                Pp2mpUnitManagerMenu.TYPE,
                (menu, playerInventory, title) -> {
                    // Built fresh for each opening, this adapter serves every page of the unit
                    // manager screen.
                    var adapter = new UnitPageAttrAdapter(menu);
                    // The title passed in by the factory is ignored here; the header is computed
                    // from the cable color of the menu's part, so it can differ between two unit
                    // managers.
                    return new Pp2mpPagedScreen<>(
                            menu,
                            playerInventory,
                            ScreenHeader.unitManagerTitle(menu.getPart().getCableColor()),
                            StyleManager.loadStyleDoc("/screens/ae2_batchcraft/pp2mp_unit.json"),
                            new Pp2mpGeneralPage(adapter, adapter),
                            new Pp2mpUnitPage(adapter, adapter),
                            new Pp2mpUnitBreakPage(adapter, adapter),
                            new Pp2mpUnitRedstonePage(adapter, adapter),
                            new Pp2mpResourceIntakePage(menu::openProviderFilter)
                    );
                }
        );
        // The two unit port screens take no title argument, so the factory's title parameter goes
        // unused for both menu types.
        event.register(
                Pp2mpUnitOutputTypePortMenu.TYPE,
                (menu, playerInventory, title) -> new Pp2mpUnitOutputTypeScreen(
                        menu,
                        playerInventory,
                        StyleManager.loadStyleDoc("/screens/ae2_batchcraft/pp2mp_unit_port_output_type.json")
                )
        );
        event.register(
                Pp2mpUnitInputTypePortMenu.TYPE,
                (menu, playerInventory, title) -> new Pp2mpUnitInputTypeScreen(
                        menu,
                        playerInventory,
                        StyleManager.loadStyleDoc("/screens/ae2_batchcraft/pp2mp_unit_port_input_type.json")
                )
        );
        // A single menu type has two possible screens, chosen when the screen is created.
        event.register(
                Pp2mpEncodingTermMenu.TYPE,
                (menu, playerInventory, title) -> {
                    // Hosts not opened on a block get the compact layout
                    if (menu.getHost() instanceof
                            Pp2mpPatternMenuHost host && !host.wasOpenedOnBlock()) {
                        // The compact screen loads pp2mp_encoding_terminal.json, whereas the
                        // network screen below loads a separate document, so changes to one layout
                        // do not affect the other.
                        return new Pp2mpCompactPatternScreen(
                                menu,
                                playerInventory,
                                title,
                                StyleManager.loadStyleDoc("/screens/ae2_batchcraft/pp2mp_encoding_terminal.json")
                        );
                    }
                    // This fallback is also used when the host is not a Pp2mpPatternMenuHost at
                    // all, because the instanceof check then fails before wasOpenedOnBlock is ever
                    // called.
                    return new Pp2mpPatternScreen(
                            menu,
                            playerInventory,
                            title,
                            StyleManager.loadStyleDoc("/screens/ae2_batchcraft/pp2mp_network_encoding_terminal.json")
                    );
                }
        );
        // The component placer menu gets a plain screen here, while its scroll and selection
        // rendering are handled by the game-bus listeners subscribed in the constructor.
        event.register(
                ComponentPlacerMenu.TYPE,
                (menu, playerInventory, title) -> new ComponentPlacerScreen(
                        menu,
                        playerInventory,
                        title,
                        StyleManager.loadStyleDoc("/screens/ae2_batchcraft/component_placer.json")
                )
        );
        // The fake crafting converter screen is registered here, while its block renderer and
        // model geometry loader are subscribed separately in the constructor.
        event.register(
                FakeCraftingConverterMenu.TYPE,
                (menu, playerInventory, title) -> new FakeCraftingConverterScreen(
                        menu,
                        playerInventory,
                        title,
                        StyleManager.loadStyleDoc("/screens/ae2_batchcraft/fake_crafting_converter.json")
                )
        );
    }
}
