/*
 * Holds the resource intake's model set and registers every model in it with AE2's part model
 * registry.
 */
package org.evbevex.part.resource_intake;

import appeng.api.parts.PartModels;

import net.minecraft.resources.ResourceLocation;

import org.evbevex.part.Pp2mpPartModels;

/**
 * Status models of the resource intake: its front over the shared P2P status and frequency models.
 */
public final class Pp2mpResourceIntakeModel {
    /**
     * Built from the resource intake's front model location.
     */
    public static final Pp2mpPartModels MODELS = new Pp2mpPartModels(
            ResourceLocation.fromNamespaceAndPath("ae2_batchcraft", "part/pp2mp_resource_intake"));

    private Pp2mpResourceIntakeModel() {
    }

    /**
     * Must run before AE2 loads part models, so it is called from the mod constructor.
     */
    public static void register() {
        // Each entry holds several models, so they are flattened into one list for a single
        // registration.
        PartModels.registerModels(MODELS.getModels().stream().flatMap(model -> model.getModels().stream()).toList());
    }
}
