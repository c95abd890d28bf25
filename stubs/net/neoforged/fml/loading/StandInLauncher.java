// Stand-in for the NeoForge mod loader's start: builds the mod bus, constructs the mod and posts the loader's events.
package net.neoforged.fml.loading;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import appeng.api.ids.AEComponents;
import appeng.api.parts.PartModels;
import appeng.client.gui.implementations.PriorityScreen;
import appeng.client.gui.style.StyleManager;
import appeng.menu.implementations.PriorityMenu;
import appeng.api.parts.RegisterPartCapabilitiesEvent;
import appeng.core.AppEng;
import net.minecraft.client.color.item.ItemColor;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.InterModComms;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.event.lifecycle.InterModEnqueueEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.model.geometry.IGeometryLoader;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import org.evbevex.Ae2bcMod;
import org.evbevex.client.Ae2bcClient;

/**
 * Tests and runs call {@link #start()}; the mod starts once per JVM, as in the game. The mod's
 * mixins are already applied to the stand-in classes by the build (MixinApplier).
 */
public final class StandInLauncher {
    /** Data components first, as items and blocks may name them; blocks before items and block entities. */
    private static final List<ResourceKey<? extends Registry<?>>> ORDER = List.of(Registries.DATA_COMPONENT_TYPE,
            Registries.BLOCK, Registries.ITEM, Registries.BLOCK_ENTITY_TYPE, Registries.MENU,
            Registries.RECIPE_SERIALIZER, Registries.CREATIVE_MODE_TAB);
    public static final Map<ResourceKey<?>, Map<ResourceLocation, Object>> REGISTERED = new LinkedHashMap<>();
    private static IEventBus modBus;
    /** What the client start registered, besides the screens (MenuScreens) and item properties (ItemProperties). */
    public static final Map<ResourceLocation, IGeometryLoader<?>> GEOMETRY_LOADERS = new LinkedHashMap<>();
    public static final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> RENDERERS = new LinkedHashMap<>();
    public static final Map<Item, ItemColor> ITEM_COLORS = new LinkedHashMap<>();
    private static boolean clientStarted;

    private StandInLauncher() {
    }

    public static synchronized IEventBus start() {
        if (modBus != null) {
            return modBus;
        }
        // Reading a field registers the host's own data components, as the game's bootstrap and AE2 do.
        List.of(DataComponents.CUSTOM_DATA, AEComponents.STORED_ENERGY).forEach(Objects::requireNonNull);
        modBus = BusBuilder.builder().build();
        new Ae2bcMod(modBus);
        // Only these seven registries get a RegisterEvent, and addToBuiltIn puts only items,
        // blocks and data components into the built-in registries, whereas the loader posts one
        // per registry and fills each.
        for (var key : ORDER) {
            Map<ResourceLocation, Object> entries = new LinkedHashMap<>();
            modBus.post(new RegisterEvent(key, entries));
            REGISTERED.put(key, entries);
            entries.forEach((id, value) -> addToBuiltIn(key, id, value));
        }
        modBus.post(new FMLCommonSetupEvent());
        var capabilities = new RegisterCapabilitiesEvent();
        modBus.post(capabilities);
        HostCapabilities.register(capabilities);
        RegisterPartCapabilitiesEvent.post(modBus, capabilities);
        var payloads = new RegisterPayloadHandlersEvent();
        AppEng.registerPayloads(payloads); // AE2 takes the event on its own bus, before this mod
        modBus.post(payloads);
        return modBus;
    }

    /**
     * The physical client's part, after the common start: the loader constructs the client-only
     * Ae2bcClient on the same mod bus and posts the client events, then IMC enqueueing.
     */
    public static synchronized IEventBus startClient() {
        var bus = start();
        // The client events are posted once however often this is called, just as start() returns
        // the cached modBus on later calls.
        if (!clientStarted) {
            clientStarted = true;
            // AE2's own client start registers its screens; the one this mod's sub-menu opens is here.
            MenuScreens.register(PriorityMenu.TYPE, (PriorityMenu menu, Inventory inventory, Component title) ->
                    new PriorityScreen(menu, inventory, title, StyleManager.loadStyleDoc("/screens/priority.json")));
            new Ae2bcClient(bus);
            bus.post(new FMLClientSetupEvent());
            bus.post(new RegisterMenuScreensEvent());
            bus.post(new ModelEvent.RegisterGeometryLoaders(GEOMETRY_LOADERS));
            bus.post(new EntityRenderersEvent.RegisterRenderers(RENDERERS));
            bus.post(new RegisterColorHandlersEvent.Item(ITEM_COLORS));
            // Posted only by startClient here, whereas the loader posts InterModEnqueueEvent on a
            // dedicated server too.
            bus.post(new InterModEnqueueEvent());
        }
        return bus;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void addToBuiltIn(ResourceKey<?> key, ResourceLocation id, Object value) {
        // Other registry keys give null, so their entries stay only in REGISTERED.
        Registry registry = key == Registries.ITEM ? BuiltInRegistries.ITEM
                : key == Registries.BLOCK ? BuiltInRegistries.BLOCK
                : key == Registries.DATA_COMPONENT_TYPE ? BuiltInRegistries.DATA_COMPONENT_TYPE : null;
        if (registry != null) {
            Registry.register(registry, id, value);
        }
    }

    public static void main(String[] args) {
        start();
        REGISTERED.forEach((key, entries) -> System.out.println(key + ": " + entries.keySet()));
        System.out.println("part models: " + PartModels.getModels());
        startClient();
        var menus = REGISTERED.get(Registries.MENU);
        System.out.println("client screens for: " + menus.keySet().stream()
                .filter(id -> MenuScreens.registered().containsKey(menus.get(id))).toList());
        System.out.println("client geometry loaders: " + GEOMETRY_LOADERS.keySet());
        var blockEntities = REGISTERED.get(Registries.BLOCK_ENTITY_TYPE);
        System.out.println("client block entity renderers: " + RENDERERS.keySet().stream()
                .map(type -> blockEntities.entrySet().stream().filter(e -> e.getValue() == type).findFirst()
                        .map(e -> e.getKey().toString()).orElse("?")).toList());
        System.out.println("client item colours: " + ITEM_COLORS.keySet().stream().map(BuiltInRegistries.ITEM::getKey).toList());
        System.out.println("client IMC: " + InterModComms.sent().stream()
                .map(m -> m.modId() + " " + m.method() + " " + m.messageSupplier().get()).toList());
    }
}
