/*
 * Checks two sets of client-side rules without opening a screen. The first set is the page
 * attribute adapters, which edit a part's config through its menu. The second is
 * ValidatedIntegerField, which turns typed text into sent integers. The adapter test builds a
 * UnitRig and gets menus for the rig's input, its unit manager and a newly placed output. It flips
 * one value per section through each adapter, then reads the result back from the part or the
 * menu. The field test gives the field a maximum it can change and a list that records every sent
 * value, so each step of typing, committing, syncing and focus can be asserted.
 */
package org.evbevex.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import org.evbevex.client.screen.component.ValidatedIntegerField;
import org.evbevex.client.screen.page.adapter.InputPageAttrAdapter;
import org.evbevex.client.screen.page.adapter.OutputPageAttrAdapter;
import org.evbevex.client.screen.page.adapter.UnitPageAttrAdapter;
import org.evbevex.core.dispatch.TaskAllocationMode;
import org.evbevex.core.dispatch.TaskSplitMode;
import org.evbevex.core.part.OutputPageConfig;
import org.evbevex.core.part.UnitPageConfig;
import org.evbevex.part.input.Pp2mpInputMenu;
import org.evbevex.part.output.Pp2mpOutputMenu;
import org.evbevex.part.output.Pp2mpOutputPart;
import org.evbevex.part.unit.manager.Pp2mpUnitManagerMenu;
import org.evbevex.registry.ItemRegistry;
import org.evbevex.unit.Parts;
import org.evbevex.unit.UnitRig;
import org.junit.jupiter.api.Test;

class ClientRulesTest {

    /** Each adapter rebuilds the whole config from one changed section and keeps every other one. */
    @Test
    void pageAdaptersChangeOneSectionAndKeepTheRest() {
        var rig = new UnitRig();
        Pp2mpInputMenu input = Parts.menu(rig.player, rig.input);
        // One cycle of each mode leaves RANDOM and BATCH, as asserted at the end. Those asserts
        // then show that the section updates below rebuilt the config without resetting either
        // mode.
        input.cycleTaskAllocationMode();
        input.cycleTaskSplitMode();
        var inputAdapter = new InputPageAttrAdapter(input);
        // Every flip reads the current value and writes its negation, so the checks hold whatever
        // the defaults are.
        boolean blocking = inputAdapter.general().blocking();
        inputAdapter.updateGeneral(general -> general.withBlocking(!blocking));
        boolean inputPickup = inputAdapter.unit().breakPickup();
        inputAdapter.updateUnit(unit -> new UnitPageConfig(!inputPickup, unit.outputPortMode(), unit.redstonePortParam()));
        boolean extraction = inputAdapter.output().productExtraction();
        inputAdapter.updateOutput(output -> new OutputPageConfig(!extraction));
        // The checks read the part's own data, so they prove the adapter's updates reached the
        // part and not only the menu.
        var config = rig.input.getData().getConfig();
        assertEquals(!blocking, config.general().blocking());
        assertEquals(!extraction, config.output().productExtraction());
        assertEquals(!inputPickup, config.unit().breakPickup());
        assertEquals(TaskAllocationMode.RANDOM, config.taskAllocationMode());
        assertEquals(TaskSplitMode.BATCH, config.taskSplitMode());

        // Using the manager with an empty hand opens its menu as the player's containerMenu, which
        // is then cast for the adapter.
        Parts.use(rig.player, rig.manager, ItemStack.EMPTY, false);
        var unitAdapter = new UnitPageAttrAdapter((Pp2mpUnitManagerMenu) rig.player.containerMenu);
        // Sync is switched off first and confirmed on the manager's data before its unit and
        // general sections are edited.
        unitAdapter.setSyncEnabled(false);
        assertFalse(rig.manager.getData().isSyncEnabled());
        boolean pickup = unitAdapter.unit().breakPickup();
        unitAdapter.updateUnit(unit -> new UnitPageConfig(!pickup, unit.outputPortMode(), unit.redstonePortParam()));
        boolean precheck = unitAdapter.general().inputPrecheck();
        unitAdapter.updateGeneral(general -> general.withInputPrecheck(!precheck));
        assertEquals(!pickup, rig.manager.getData().getConfig().unit().breakPickup());
        assertEquals(!precheck, rig.manager.getData().getConfig().general().inputPrecheck());

        Pp2mpOutputPart part = Parts.place(rig.player, new BlockPos(8, 64, 0), Direction.UP, ItemRegistry.PP2MP_OUTPUT.get());
        Pp2mpOutputMenu outputMenu = Parts.menu(rig.player, part);
        var outputAdapter = new OutputPageAttrAdapter(outputMenu);
        outputAdapter.setSyncEnabled(false);
        boolean outputExtraction = outputAdapter.output().productExtraction();
        outputAdapter.updateOutput(output -> new OutputPageConfig(!outputExtraction));
        boolean outputBlocking = outputAdapter.general().blocking();
        outputAdapter.updateGeneral(general -> general.withBlocking(!outputBlocking));
        // For the output part, the results are read back through its menu's config.
        assertEquals(!outputExtraction, outputMenu.getConfig().output().productExtraction());
        assertEquals(!outputBlocking, outputMenu.getConfig().general().blocking());
    }

    /** Commit: normalise, clamp to the current bounds, restore on empty text, send only changes; sync waits for the echo. */
    @Test
    void integerFieldCommitAndSyncRules() {
        // sent collects every value the field passes on, so it shows which commits actually sent
        // something.
        List<Integer> sent = new ArrayList<>();
        // A one-element array lets the maximum supplier see the change made later on; the minimum
        // supplier always returns 1.
        int[] maximum = {2000};
        var field = new ValidatedIntegerField(null, Minecraft.getInstance().font, 0, 0, 36, 12, Component.literal("n"),
                () -> 1, () -> maximum[0], sent::add);
        // With nothing pending, a synced value is shown at once.
        field.syncValue(20);
        assertEquals("20", field.getValue());

        // Text is checked against the bounds while typing: 3000 is above the maximum of 2000, so
        // the old text stays.
        field.setValue("3000");
        assertEquals("20", field.getValue(), "text out of range is refused");
        // 007 is in range as typed; the commit parses it to 7, rewrites the text as 7 and sends 7.
        field.setValue("007");
        field.commitValue();
        assertEquals("7", field.getValue());
        // The second commit finds 7 equal to the last value and sends nothing.
        field.commitValue();
        assertEquals(List.of(7), sent, "an unchanged value is not sent again");

        // After sending 7 the field waits for that value to come back: 20 is dropped, 7 ends the
        // wait, and 30 is then shown.
        field.syncValue(20);
        assertEquals("7", field.getValue(), "an older value is ignored until the sent one comes back");
        field.syncValue(7);
        field.syncValue(30);
        assertEquals("30", field.getValue());

        // Committing empty text restores 30 without sending anything, as the final list confirms.
        field.setValue("");
        field.commitValue();
        assertEquals("30", field.getValue(), "empty text goes back to the last value");

        // 1500 is accepted because the maximum is still 2000 when it is typed; lowering the
        // maximum to 100 only matters at the next commit.
        field.setValue("1500");
        maximum[0] = 100;
        field.setFocused(true);
        // While the field has focus, the sync of 40 is dropped and the edited text stays.
        field.syncValue(40);
        assertEquals("1500", field.getValue(), "text being edited is never replaced");
        field.setFocused(false);
        assertEquals("100", field.getValue(), "losing focus commits, clamped to the bounds read now");
        // The key press is reported as handled, and the recorded list shows nothing was sent
        // beyond 7 and the clamped 100.
        assertTrue(field.keyPressed(256, 0, 0));
        assertEquals(List.of(7, 100), sent);
    }
}
