/*
 * Gives a part's indicator colour: the AE colour's medium variant when active, otherwise a dimmed
 * black variant, and sets it on a cube builder.
 */
package org.evbevex.part;

import appeng.api.util.AEColor;
import appeng.client.render.cablebus.CubeBuilder;

public final class Pp2mpIndicatorColor {

    private Pp2mpIndicatorColor() {
    }

    public static void apply(CubeBuilder cb, AEColor color, boolean active) {
        cb.setColorRGB(getRgb(color, active));
    }

    public static int getRgb(AEColor color, boolean active) {
        if (active) return color.mediumVariant;
        // Inactive: each channel of the black variant dimmed to 30%
        var f = 0.0011764707F;
        // Example: a channel value of 200 gives 200 * 0.0011764707 * 255, which is about 60.000004
        // and truncates to 60.
        var r = (int) (((color.blackVariant >> 16) & 0xFF) * f * 255);
        var g = (int) (((color.blackVariant >> 8) & 0xFF) * f * 255);
        var b = (int) ((color.blackVariant & 0xFF) * f * 255);
        return (r << 16) | (g << 8) | b;
    }
}
