/*
 * Holds the recipe serializer register and attaches it to the mod bus after
 * Pp2mpPatternConversionRecipe.register() has run, so anything that call adds to
 * RECIPE_SERIALIZERS is included.
 */
package org.evbevex.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.evbevex.pattern.Pp2mpPatternConversionRecipe;

public class RecipeRegistry {
    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS =
            DeferredRegister.create(Registries.RECIPE_SERIALIZER, "ae2_batchcraft");

    public static void register(IEventBus bus) {
        Pp2mpPatternConversionRecipe.register();
        RECIPE_SERIALIZERS.register(bus);
    }
}
