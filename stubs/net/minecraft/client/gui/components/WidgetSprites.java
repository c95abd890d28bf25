// Stand-in for Minecraft's net.minecraft.client.gui.components.WidgetSprites: a widget's sprite per state.
package net.minecraft.client.gui.components;

import net.minecraft.resources.ResourceLocation;

public record WidgetSprites(ResourceLocation enabled, ResourceLocation disabled, ResourceLocation enabledFocused) {
    public ResourceLocation get(boolean active, boolean focused) {
        return !active ? disabled : focused ? enabledFocused : enabled;
    }
}
