/*
 * Drives Pp2mpPagedScreen through the ClientKit helpers as a player would. A part of a UnitRig is
 * used with an empty hand and the screen is opened. Widgets are found by class and translation
 * key, then clicked or typed into, and the part's data is checked after each step. Because lookups
 * go by key, the keys in these tests must match the ones the screen builds. closeScreen runs after
 * every test so that no screen is left open for the next one.
 */
package org.evbevex.client;

import static org.evbevex.client.ClientKit.MC;
import static org.evbevex.client.ClientKit.click;
import static org.evbevex.client.ClientKit.frame;
import static org.evbevex.client.ClientKit.open;
import static org.evbevex.client.ClientKit.type;
import static org.evbevex.client.ClientKit.widget;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.client.gui.widgets.AE2Button;
import net.minecraft.world.item.ItemStack;
import org.evbevex.client.screen.Pp2mpPagedScreen;
import org.evbevex.client.screen.component.ScaledIconButton;
import org.evbevex.client.screen.component.SelectableAE2Button;
import org.evbevex.client.screen.component.TaskResetConfirmation;
import org.evbevex.client.screen.component.TextButton;
import org.evbevex.client.screen.component.TextSwitch;
import org.evbevex.client.screen.component.ValidatedIntegerField;
import org.evbevex.core.dispatch.TaskAllocationMode;
import org.evbevex.core.unit.RedstoneMode;
import org.evbevex.unit.Parts;
import org.evbevex.unit.UnitRig;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class PagedScreenTest {
    /**
     * Prefix shared by the mod's gui translation keys, joined to each widget's own key.
     */
    private static final String G = "gui.ae2_batchcraft.";

    @AfterEach
    void closeScreen() {
        ClientKit.close();
    }

    /** The input screen's toolbar, page buttons, mode buttons and number fields reach the part. */
    @Test
    void inputScreenSwitchesPagesAndItsControlsChangeThePart() {
        var rig = new UnitRig();
        Parts.use(rig.player, rig.input, ItemStack.EMPTY, false);
        var screen = open(rig.player, Pp2mpPagedScreen.class);
        var data = rig.input.getData();

        // The allocation button carries the key of the current mode. After the click, the lookup
        // whose result is unused is there to find the button under the random key.
        click(widget(ScaledIconButton.class, G + "task_allocation_mode.round_robin"));
        assertEquals(TaskAllocationMode.RANDOM, data.getConfig().taskAllocationMode());
        widget(ScaledIconButton.class, G + "task_allocation_mode.random");
        boolean blocking = data.getConfig().general().blocking();
        // The blocking button's key names the current state, so the key is built from the value
        // just read.
        click(widget(ScaledIconButton.class, G + "blocking_mode." + (blocking ? "enabled" : "disabled")));
        assertEquals(!blocking, data.getConfig().general().blocking());

        // Page titles are compared as their raw translation keys.
        click(widget(ScaledIconButton.class, G + "page.output"));
        assertEquals(G + "page.output", screen.getTextContent("page_title").getString());
        boolean extraction = data.getConfig().output().productExtraction();
        // The button to click is the one for the opposite of the current extraction value.
        click(widget(SelectableAE2Button.class, G + (extraction ? "disabled" : "enabled")));
        assertEquals(!extraction, data.getConfig().output().productExtraction());

        // A typed interval is sent when the field loses focus, a typed quantity on Enter.
        click(widget(ScaledIconButton.class, G + "page.general"));
        var interval = widget(ValidatedIntegerField.class, G + "page.general.product_extraction.interval");
        click(interval);
        interval.setValue("");
        type("37");
        // A click far outside every widget takes focus off the interval field, which commits 37.
        MC.screen.mouseClicked(-100, -100, 0);
        assertEquals(37, data.getConfig().general().extractionParam().getInterval());
        var quantity = widget(ValidatedIntegerField.class, G + "page.general.product_extraction.quantity");
        click(quantity);
        quantity.setValue("");
        type("64");
        // The press returns true when it is handled, and it commits 64 while the field still has
        // focus.
        assertTrue(MC.screen.keyPressed(257, 0, 0));
        assertEquals(64, data.getConfig().general().extractionParam().getQuantity());
        // The allocation mode set at the start survives the commits made on the general page.
        assertEquals(TaskAllocationMode.RANDOM, data.getConfig().taskAllocationMode());
    }

    /** The unit manager's sync switch, unit sub-pages, redstone mode and the task-reset dialog. */
    @Test
    void unitScreenSyncSubPagesAndResetConfirmation() {
        var rig = new UnitRig();
        Parts.use(rig.player, rig.manager, ItemStack.EMPTY, false);
        var screen = open(rig.player, Pp2mpPagedScreen.class);
        var data = rig.manager.getData();

        // Synced managers follow the input: their controls stay inactive until the switch is turned off.
        var sync = widget(TextSwitch.class, G + "sync_switch");
        assertTrue(data.isSyncEnabled());
        click(sync);
        assertFalse(data.isSyncEnabled());
        // After one click, the switch's own state follows the manager data.
        assertFalse(sync.isSelected());

        click(widget(ScaledIconButton.class, G + "page.unit"));
        // The unit page shows sub-page buttons instead of a title, so page_title has no content
        // there.
        assertNull(screen.getTextContent("page_title"), "the sub-page buttons replace the page title");
        click(widget(TextButton.class, G + "page.sub_page.unit_redstone"));
        click(widget(SelectableAE2Button.class, G + "page.unit.redstone.redstone_mode.periodic_pulse.button"));
        // The periodic pulse button stores RedstoneMode.PULSE in the unit's redstone port
        // parameters.
        assertEquals(RedstoneMode.PULSE, data.getConfig().unit().redstonePortParam().getMode());

        click(widget(ScaledIconButton.class, G + "reset_task.tooltip.unit"));
        // The reset button opens a confirmation screen in place of the paged one.
        assertInstanceOf(TaskResetConfirmation.class, MC.screen);
        click(widget(AE2Button.class, "gui.no"));
        // Answering no returns to the same screen object, not a rebuilt one, and answering yes
        // below does the same.
        assertSame(screen, MC.screen);
        click(widget(ScaledIconButton.class, G + "reset_task.tooltip.unit"));
        click(widget(AE2Button.class, "gui.yes"));
        assertSame(screen, MC.screen);
        frame();
    }
}
