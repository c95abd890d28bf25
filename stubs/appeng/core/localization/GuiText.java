// Stand-in for AE2's appeng.core.localization.GuiText: the AE2 GUI texts this mod shows.
package appeng.core.localization;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public enum GuiText {
    CompatibleUpgrades, Priority, Set;

    public MutableComponent text() {
        return Component.translatable("gui.ae2." + name());
    }
}
