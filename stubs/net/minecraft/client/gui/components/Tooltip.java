// Stand-in for Minecraft's net.minecraft.client.gui.components.Tooltip: only the members this mod calls; tooltips are not shown.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public final class Tooltip {
    private Tooltip() {
    }

    public static Tooltip create(Component message) {
        return new Tooltip();
    }
}
