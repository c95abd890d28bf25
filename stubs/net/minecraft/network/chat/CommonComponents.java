// Stand-in for Minecraft's net.minecraft.network.chat.CommonComponents: only the texts this mod uses.
package net.minecraft.network.chat;

public final class CommonComponents {
    public static final Component GUI_YES = Component.translatable("gui.yes");
    public static final Component GUI_NO = Component.translatable("gui.no");

    private CommonComponents() {
    }
}
