// Stand-in for Minecraft's net.minecraft.client.Minecraft: the client's player, level, font and open screen.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class Minecraft {
    /**
     * Always false here, while the game sets it from the operating system it runs on.
     */
    public static final boolean ON_OSX = false;
    private static final Minecraft INSTANCE = new Minecraft();

    /** Set by whoever plays the client; null while no world is joined. */
    public @Nullable Player player;
    public @Nullable Level level;
    public @Nullable Screen screen;
    public final Font font = new Font();
    public final Options options = new Options();
    private final Window window = new Window();
    private final RenderBuffers renderBuffers = new RenderBuffers();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** Removes the open screen, then lays out the new one in the window's GUI size. */
    public void setScreen(@Nullable Screen newScreen) {
        if (screen != null) {
            screen.removed();
        }
        screen = newScreen;
        if (newScreen != null) {
            newScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    public Window getWindow() {
        return window;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public static class Window {
        /**
         * The scale is fixed at 2 and the scaled window at 427 by 240, while the game works these
         * out from the real window size and the scale option.
         */
        public double getGuiScale() {
            return 2;
        }

        public int getGuiScaledWidth() {
            return 427;
        }

        public int getGuiScaledHeight() {
            return 240;
        }
    }

    public static class RenderBuffers {
        private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource();

        public MultiBufferSource.BufferSource bufferSource() {
            return bufferSource;
        }
    }

    public static class Options {
        /** The pick-block key: the middle mouse button. */
        public final KeyMapping keyPickItem = new KeyMapping(2);
    }

    public static class KeyMapping {
        private final int mouseButton;

        KeyMapping(int mouseButton) {
            this.mouseButton = mouseButton;
        }

        public boolean matchesMouse(int button) {
            return button == mouseButton;
        }
    }
}
