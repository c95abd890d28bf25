/*
 * Exercises client screens against a unit rig. The first test opens a unit output-type port's
 * screen, checks its sync switch and feeding mode buttons, goes through the priority sub-screen
 * and its allowed range, and comes back. The second test checks that AE2's mod search predicate
 * also matches the mod's aliases. After each test the shared client screen and player are cleared.
 */
package org.evbevex.client;

import static org.evbevex.client.ClientKit.MC;
import static org.evbevex.client.ClientKit.click;
import static org.evbevex.client.ClientKit.open;
import static org.evbevex.client.ClientKit.only;
import static org.evbevex.client.ClientKit.type;
import static org.evbevex.client.ClientKit.widget;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.stacks.AEItemKey;
import appeng.client.gui.implementations.PriorityScreen;
import appeng.client.gui.me.search.ModSearchPredicate;
import appeng.client.gui.widgets.AETextField;
import appeng.client.gui.widgets.TabButton;
import appeng.menu.me.common.GridInventoryEntry;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.network.PacketDistributor;
import org.evbevex.client.screen.Pp2mpUnitOutputTypeScreen;
import org.evbevex.client.screen.component.ScaledIconButton;
import org.evbevex.client.screen.component.SelectableAE2Button;
import org.evbevex.client.screen.component.TextSwitch;
import org.evbevex.core.unit.OutputPortMode;
import org.evbevex.part.unit.port.base.Pp2mpUnitOutputTypePortMenu;
import org.evbevex.part.unit.port.base.Pp2mpUnitOutputTypePortPart;
import org.evbevex.registry.ItemRegistry;
import org.evbevex.unit.Parts;
import org.evbevex.unit.UnitRig;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ClientMixinsTest {
    /**
     * Prefix of the mod's GUI translation keys.
     */
    private static final String G = "gui.ae2_batchcraft.";

    @AfterEach
    void closeScreen() {
        ClientKit.close();
    }

    /**
     * The output-type port screen's sync switch and feeding modes, then its priority
     * sub-menu, whose field takes -9999..9999 and whose hints are the port's own, and back.
     */
    @Test
    void outputTypePortScreenAndItsPriorityRange() {
        var rig = new UnitRig();
        Pp2mpUnitOutputTypePortPart port = rig.port(Direction.SOUTH, ItemRegistry.PP2MP_UNIT_PORT_PLACE.get());
        // Using the port with an empty hand, not sneaking, opens its menu on the player.
        Parts.use(rig.player, port, ItemStack.EMPTY, false);
        open(rig.player, Pp2mpUnitOutputTypeScreen.class);
        var sync = widget(TextSwitch.class, G + "sync_switch");
        // The starting state is recorded, so the check holds whichever way the switch began.
        boolean synced = sync.isSelected();
        click(sync);
        assertEquals(!synced, port.getData().isSyncEnabled());
        // If sync is now on it is turned off again, so the rest of the test runs with sync
        // disabled.
        if (port.getData().isSyncEnabled()) {
            click(sync);
        }
        click(widget(SelectableAE2Button.class, G + "feeding_mode.single"));
        assertEquals(OutputPortMode.SINGLE, port.getData().getOutputPortMode());

        // Packets the client screen sends are delivered to the rig's player, so the priority
        // button can open the sub-menu on the server side.
        PacketDistributor.connect(rig.player, rig.player);
        try {
            click(widget(ScaledIconButton.class, "gui.ae2.Priority"));
        } finally {
            // Disconnected even if the click fails, so no later test inherits the route.
            PacketDistributor.connect(null, null);
        }
        var screen = open(rig.player, PriorityScreen.class);
        assertEquals(G + "unit_port_output_type.priority_hint", screen.getTextContent("priority_insertion_hint").getString());
        // The extraction hint shows the port's range key together with its bounds as arguments.
        assertEquals(G + "unit_port_output_type.priority_range[-9999, 9999]",
                screen.getTextContent("priority_extraction_hint").getString());
        var field = only(AETextField.class);
        click(field);
        // The field is emptied before typing, so the typed value replaces the old one and is not
        // appended to it.
        field.setValue("");
        type("-9999");
        // 257 is the Enter key code, which submits the field.
        MC.screen.keyPressed(257, 0, 0);
        assertEquals(-9999, port.getPriority());
        field.setValue("10000");
        MC.screen.keyPressed(257, 0, 0);
        // 10000 is one above the upper bound, so the priority stays at the earlier -9999.
        assertEquals(-9999, port.getPriority(), "a value outside the range is not sent");
        // Back goes to the port's own menu.
        click(only(TabButton.class));
        // The back tab reopens the port's own menu, flagged as returned from a sub screen.
        assertTrue(assertInstanceOf(Pp2mpUnitOutputTypePortMenu.class, rig.player.containerMenu).isReturnedFromSubScreen());
    }

    /** The ME search "@" term also finds this mod's entries by its aliases. */
    @Test
    void modSearchMatchesTheModsAliases() {
        StandInLauncher.startClient();
        var own = new GridInventoryEntry(AEItemKey.of(ItemRegistry.PP2MP_PATTERN.get()));
        var vanilla = new GridInventoryEntry(AEItemKey.of(Items.IRON_INGOT));
        // Every alias has to match the mod's pattern item and must not match a vanilla item.
        for (var alias : new String[] {"batch", "aebc", "ae2bc"}) {
            assertTrue(new ModSearchPredicate(alias).test(own), alias);
            assertFalse(new ModSearchPredicate(alias).test(vanilla), alias);
        }
        // The vanilla namespace still matches vanilla items only, so the aliases do not widen the
        // match to other mods' entries.
        assertTrue(new ModSearchPredicate("minecraft").test(vanilla));
        assertFalse(new ModSearchPredicate("minecraft").test(own));
    }
}
