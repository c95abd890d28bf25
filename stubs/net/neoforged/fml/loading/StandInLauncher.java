// Stand-in for the NeoForge mod loader's start: builds the mod bus, constructs the mod and posts the loader's events.
package net.neoforged.fml.loading;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import appeng.api.ids.AEComponents;
import appeng.api.parts.PartModels;
import appeng.api.parts.RegisterPartCapabilitiesEvent;
import appeng.core.AppEng;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import org.evbevex.Ae2bcMod;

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

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void addToBuiltIn(ResourceKey<?> key, ResourceLocation id, Object value) {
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
    }
}
