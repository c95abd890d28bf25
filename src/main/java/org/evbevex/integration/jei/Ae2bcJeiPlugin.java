/*
 * Registers with JEI as an annotation-discovered plugin, giving a fixed plugin id and one
 * universal transfer handler. The handler is built with JEI's transfer helper and a flag telling
 * whether the ae2jeiintegration mod is loaded.
 */
package org.evbevex.integration.jei;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.registration.IRecipeTransferRegistration;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.ModList;

import org.jspecify.annotations.NonNull;

/**
 * JEI's entry point: registers the "+" transfer into the PP2MP encoding terminal.
 */
@JeiPlugin
public final class Ae2bcJeiPlugin implements IModPlugin {
    @Override
    public @NonNull ResourceLocation getPluginUid() {
        return ResourceLocation.fromNamespaceAndPath("ae2_batchcraft", "jei_plugin");
    }

    @Override
    public void registerRecipeTransferHandlers(IRecipeTransferRegistration registration) {
        registration.addUniversalRecipeTransferHandler(new Pp2mpPatternTransferHandler(
                registration.getTransferHelper(), ModList.get().isLoaded("ae2jeiintegration")));
    }
}
