package org.evbevex.integration;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import appeng.api.parts.PartModels;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.neoforged.fml.loading.StandInLauncher;
import org.evbevex.Ae2bcMod;
import org.junit.jupiter.api.Test;

class ResourcesTest {

    private static JsonObject json(ResourceLocation id, String folder) {
        var path = "/assets/" + id.getNamespace() + "/" + folder + "/" + id.getPath() + ".json";
        var in = ResourcesTest.class.getResourceAsStream(path);
        assertNotNull(in, path);
        return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Reads the model and every model of this mod it names as parent, source or override. */
    private static void checkModel(ResourceLocation id) {
        if (!id.getNamespace().equals(Ae2bcMod.MOD_ID)) {
            return;
        }
        var model = json(id, "models");
        // A geometry loader the model names is one the client start registered.
        if (model.has("loader")) {
            var loader = ResourceLocation.parse(model.get("loader").getAsString());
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
                var key = state.getValues().entrySet().stream().sorted(Comparator.comparing(e -> e.getKey().getName()))
                        .map(e -> e.getKey().getName() + "=" + e.getValue().toString().toLowerCase(Locale.ROOT))
                        .collect(Collectors.joining(","));
                assertTrue(variants.has(key), id + " " + key);
            }
            variants.entrySet().forEach(v -> checkModel(
                    ResourceLocation.parse(v.getValue().getAsJsonObject().get("model").getAsString())));
        }
        PartModels.getModels().forEach(ResourcesTest::checkModel);
    }
}
