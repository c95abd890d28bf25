/*
 * Drives client screens from tests. open builds and shows the screen for the player's open menu,
 * and frame renders and ticks it once. widget and only find visible widgets, click and type send
 * input through the screen, and close resets the shared client state. Every helper works on the
 * single Minecraft instance, so tests have to call close after each run.
 */
package org.evbevex.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.loading.StandInLauncher;

/** Plays the client: opens the screen for the player's menu, draws frames, finds and clicks widgets. */
final class ClientKit {
    /**
     * The single client instance, shared by every helper and test.
     */
    static final Minecraft MC = Minecraft.getInstance();

    private ClientKit() {
    }

    /** As the client does when the server opens a menu: builds its registered screen and shows it. */
    static <S extends Screen> S open(Player player, Class<S> type) {
        // The client has to be started before its player and screen fields are set.
        StandInLauncher.startClient();
        MC.player = player;
        // The title passed in is a placeholder. The screen type comes from the registration for
        // the menu's type.
        MC.setScreen(MenuScreens.create(player.containerMenu, player.getInventory(), Component.literal("title")));
        // One frame runs init and the first render before the type is checked.
        frame();
        return assertInstanceOf(type, MC.screen);
    }

    /** Leaves no screen or client player behind for the next test. */
    static void close() {
        // Cleared directly, not through setScreen, so no close logic of the screen runs.
        MC.screen = null;
        MC.player = null;
    }

    static void frame() {
        // Mouse at the origin and partial tick zero. Render comes before tick within a frame.
        MC.screen.render(new GuiGraphics(MC, new MultiBufferSource.BufferSource()), 0, 0, 0);
        MC.screen.tick();
    }

    /** The visible widget of that type whose message is the translation key (with or without arguments), as a line. */
    static <W extends AbstractWidget> W widget(Class<W> type, String key) {
        return MC.screen.children().stream()
                .filter(child -> type.isInstance(child) && ((AbstractWidget) child).visible)
                .map(type::cast)
                .filter(w -> (w.getMessage().getString() + "\n").matches(java.util.regex.Pattern.quote(key) + "(\\[.*)?\n(?s).*"))
                .findFirst().orElseThrow(() -> new AssertionError("no " + type.getSimpleName() + " " + key));
    }

    /** The only visible widget of that type. */
    static <W extends AbstractWidget> W only(Class<W> type) {
        var found = MC.screen.children().stream()
                .filter(child -> type.isInstance(child) && ((AbstractWidget) child).visible).map(type::cast).toList();
        // Fails with the type's name if there are zero matches or more than one.
        assertEquals(1, found.size(), type.getSimpleName());
        return found.getFirst();
    }

    /** A left click in the middle of the widget, through the screen, then one frame. */
    static void click(AbstractWidget widget) {
        // Button 0 is the left button. The assertion fails if the screen does not handle the
        // click, and the failure names the widget's message.
        assertTrue(MC.screen.mouseClicked(widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0, 0),
                widget.getMessage().getString());
        frame();
    }

    static void type(String text) {
        // Each character goes to the screen as a separate charTyped with no modifiers.
        text.chars().forEach(c -> MC.screen.charTyped((char) c, 0));
    }
}
