// Stand-in for AE2's appeng.client.gui.me.items.PatternEncodingTermScreen: the terminal's search field, mode tabs and encode button.
package appeng.client.gui.me.items;

import java.util.Locale;

import appeng.api.config.ActionItems;
import appeng.client.gui.AEBaseScreen;
import appeng.client.gui.Icon;
import appeng.client.gui.style.ScreenStyle;
import appeng.client.gui.widgets.AETextField;
import appeng.client.gui.widgets.ActionButton;
import appeng.client.gui.widgets.TabButton;
import appeng.menu.me.items.PatternEncodingTermMenu;
import appeng.parts.encoding.EncodingMode;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class PatternEncodingTermScreen<C extends PatternEncodingTermMenu> extends AEBaseScreen<C> {
    public PatternEncodingTermScreen(C menu, Inventory playerInventory, Component title, ScreenStyle style) {
        super(menu, playerInventory, title, style);
        widgets.add("search", new AETextField(style, Minecraft.getInstance().font, 0, 0, 90, 12));
        for (var mode : EncodingMode.values()) {
            // Every tab gets the cog icon and the mode's constant name as its label, whereas AE2
            // gives each mode its own icon and a translated tooltip.
            var tab = new TabButton(Icon.COG, Component.literal(mode.name()), button -> menu.setMode(mode));
            tab.setStyle(TabButton.Style.HORIZONTAL);
            widgets.add(mode.name().toLowerCase(Locale.ROOT) + "ModeTab", tab);
        }
        widgets.add("encodePattern", new ActionButton(ActionItems.ENCODE, button -> menu.encode()));
    }
}
