/*
 * Opens the mod's other screens through real interactions and checks that their controls reach the
 * objects behind them. Each test places a part or block, or gives the player an item, and uses it.
 * It then opens the expected screen class with ClientKit.open and clicks widgets found by class
 * and translation key. The pick helper renders a screen and middle-clicks a slot's centre, with or
 * without Ctrl, which is how slot sub-screens open here. Tab buttons lead back from sub-screens,
 * and the checks compare the returned screen's identity or class.
 */
package org.evbevex.client;

import static org.evbevex.client.ClientKit.MC;
import static org.evbevex.client.ClientKit.click;
import static org.evbevex.client.ClientKit.open;
import static org.evbevex.client.ClientKit.only;
import static org.evbevex.client.ClientKit.type;
import static org.evbevex.client.ClientKit.widget;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.config.Settings;
import appeng.api.orientation.RelativeSide;
import appeng.client.gui.AEBaseScreen;
import appeng.client.gui.widgets.AE2Button;
import appeng.client.gui.widgets.ActionButton;
import appeng.client.gui.widgets.AETextField;
import appeng.client.gui.widgets.ServerSettingToggleButton;
import appeng.client.gui.widgets.TabButton;
import appeng.client.gui.widgets.ToggleButton;
import appeng.menu.SlotSemantics;
import appeng.menu.slot.FakeSlot;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.evbevex.TestWorld;
import org.evbevex.client.screen.Ae2bcIoPortScreen;
import org.evbevex.client.screen.ComponentPlacerScreen;
import org.evbevex.client.screen.FakeCraftingConverterScreen;
import org.evbevex.client.screen.IoPortOutputSidesScreen;
import org.evbevex.client.screen.Pp2mpCompactPatternScreen;
import org.evbevex.client.screen.Pp2mpMaterialOutputAttrScreen;
import org.evbevex.client.screen.Pp2mpPagedScreen;
import org.evbevex.client.screen.Pp2mpPatternBatchAttrScreen;
import org.evbevex.client.screen.Pp2mpPatternScreen;
import org.evbevex.client.screen.Pp2mpProviderAmountScreen;
import org.evbevex.client.screen.Pp2mpProviderFilterScreen;
import org.evbevex.client.screen.Pp2mpResourceIntakeScreen;
import org.evbevex.client.screen.Pp2mpUnitInputTypeScreen;
import org.evbevex.client.screen.component.ScaledIconButton;
import org.evbevex.client.screen.component.SelectableAE2Button;
import org.evbevex.client.screen.component.TextSwitch;
import org.evbevex.core.ioport.CellTransferMode;
import org.evbevex.core.pattern.MaterialOutputMode;
import org.evbevex.ioport.Ae2bcIoPortBlockEntity;
import org.evbevex.part.output.Pp2mpOutputPart;
import org.evbevex.part.resource_intake.Pp2mpResourceIntakePart;
import org.evbevex.pattern.Players;
import org.evbevex.pattern.Pp2mpPatternItem;
import org.evbevex.pattern.Pp2mpEncodingTermMenu;
import org.evbevex.placer.ComponentPlacerData;
import org.evbevex.registry.BlockRegistry;
import org.evbevex.registry.ItemRegistry;
import org.evbevex.unit.Parts;
import org.evbevex.unit.UnitRig;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ScreensTest {
    /**
     * Prefix shared by the mod's gui translation keys.
     */
    private static final String G = "gui.ae2_batchcraft.";

    @AfterEach
    void closeScreen() {
        ClientKit.close();
    }

    /** Route memory, on the client's own menus: output screen, its intake page, the provider filter, its amount dialog's save, and back. */
    @Test
    void outputScreenGoesToTheProviderFilterAndComesBackToTheIntakePage() {
        var rig = new UnitRig();
        Pp2mpOutputPart output = Parts.place(rig.player, new BlockPos(8, 64, 0), Direction.UP, ItemRegistry.PP2MP_OUTPUT.get());
        // client is the player that Players.join returns for the rig's player. The part is used by
        // the rig's player, but the screens are opened for client.
        var client = Players.join(rig.player);
        Parts.use(rig.player, output, ItemStack.EMPTY, false);
        open(client, Pp2mpPagedScreen.class);
        // Sync is switched off before the intake page is used.
        click(widget(TextSwitch.class, G + "sync_switch"));
        click(widget(ScaledIconButton.class, G + "page.resource_intake"));
        click(widget(AE2Button.class, G + "provider_filter"));
        var filter = open(client, Pp2mpProviderFilterScreen.class);
        // The filter menu's first CONFIG slot is a FakeSlot; marking it with an iron ingot creates
        // the entry that the pick below opens.
        var marker = (FakeSlot) filter.getMenu().getSlots(SlotSemantics.CONFIG).getFirst();
        marker.setFilterTo(new ItemStack(Items.IRON_INGOT));
        rig.level.tick();

        // A plain pick, without Ctrl, on the marked slot opens the amount dialog.
        pick(filter, marker, false);
        assertInstanceOf(Pp2mpProviderAmountScreen.class, MC.screen);
        click(only(AETextField.class));
        only(AETextField.class).setValue("");
        type("30");
        // Set stores 30 as the limit of filter entry 0 and returns to the same filter screen
        // object.
        click(widget(AE2Button.class, "gui.ae2.Set"));
        assertSame(filter, MC.screen);
        assertEquals(30, output.getProviderFilter().limit(0));

        click(only(TabButton.class));
        // The tab leads back to the paged screen on the intake page, which is the page it was left
        // from.
        var back = open(client, Pp2mpPagedScreen.class);
        assertEquals(G + "page.resource_intake", back.getTextContent("page_title").getString());
        MC.screen.onClose();
        // Closing and using the part again still opens on the intake page, so the page is
        // remembered beyond the screen object.
        Parts.use(rig.player, output, ItemStack.EMPTY, false);
        var reopened = open(client, Pp2mpPagedScreen.class);
        assertEquals(G + "page.resource_intake", reopened.getTextContent("page_title").getString());
    }

    /** Intake modes and distribution reach the part; port screens open with their styles. */
    @Test
    void intakeAndPortScreens() {
        var rig = new UnitRig();
        // The intake sits one block south of UnitRig.INPUT, facing south.
        Pp2mpResourceIntakePart intake = Parts.place(rig.player, UnitRig.INPUT.relative(Direction.SOUTH), Direction.SOUTH,
                ItemRegistry.PP2MP_RESOURCE_INTAKE.get());
        Parts.use(rig.player, intake, ItemStack.EMPTY, false);
        open(rig.player, Pp2mpResourceIntakeScreen.class);
        click(widget(AE2Button.class, G + "resource_intake.mode.active"));
        assertTrue(intake.getData().isActivePull());
        click(widget(AE2Button.class, G + "resource_intake.distribution.even.button"));
        // The even distribution button stores mode 2 on the intake's data.
        assertEquals(2, intake.getData().getDistributionMode());

        var port = rig.port(Direction.NORTH, ItemRegistry.PP2MP_UNIT_PORT_RETURN.get());
        Parts.use(rig.player, port, ItemStack.EMPTY, false);
        // Using the return port opens its input type screen, and the open call itself is the
        // check.
        open(rig.player, Pp2mpUnitInputTypeScreen.class);
    }

    /** IO port settings, transfer mode, and the output sides sub-screen. */
    @Test
    void ioPortScreenAndItsOutputSides() {
        var level = TestWorld.level();
        var pos = new BlockPos(0, 64, 0);
        level.setBlockAndUpdate(pos, BlockRegistry.IO_PORT.get().defaultBlockState());
        var port = (Ae2bcIoPortBlockEntity) level.getBlockEntity(pos);
        // The player uses the port's top face with an empty hand.
        var player = Players.holding(level, ItemStack.EMPTY);
        Players.useOn(player, pos, Direction.UP);
        open(player, Ae2bcIoPortScreen.class);

        var operation = port.getConfigManager().getSetting(Settings.OPERATION_MODE);
        // The port screen has several server setting toggles, so the one for OPERATION_MODE is
        // picked by its setting. The assert only checks that the value changed, not what it
        // changed to.
        click(MC.screen.children().stream().filter(ServerSettingToggleButton.class::isInstance)
                .map(ServerSettingToggleButton.class::cast)
                .filter(button -> button.getSetting() == Settings.OPERATION_MODE).findFirst().orElseThrow());
        assertNotEquals(operation, port.getConfigManager().getSetting(Settings.OPERATION_MODE));

        click(widget(ScaledIconButton.class, G + "io_port.transfer"));
        assertEquals(CellTransferMode.EXTERNAL, port.getTransferData().mode());
        click(widget(ScaledIconButton.class, G + "io_port.output_sides"));
        assertInstanceOf(IoPortOutputSidesScreen.class, MC.screen);
        // The first toggle on the sides screen is taken as the one for RelativeSide.values()[0].
        var side = MC.screen.children().stream().filter(ToggleButton.class::isInstance).map(ToggleButton.class::cast)
                .findFirst().orElseThrow();
        click(side);
        assertTrue(port.getTransferData().enabled(RelativeSide.values()[0]));
        // The tab leads back to the port screen.
        click(only(TabButton.class));
        assertInstanceOf(Ae2bcIoPortScreen.class, MC.screen);
    }

    /** The pattern opens the compact screen from the hand, the network screen on a block; both sub-screens. */
    @Test
    void patternScreensAndTheirSubScreens() {
        var level = TestWorld.level();
        var player = Players.holding(level, new ItemStack(ItemRegistry.PP2MP_PATTERN.get()));
        // Used in the air, the held pattern opens the compact screen.
        Players.useInAir(player);
        var screen = open(player, Pp2mpCompactPatternScreen.class);
        var menu = (Pp2mpEncodingTermMenu) player.containerMenu;
        // Marks 2 iron as the first input and 2 gold as the first output, so both slots have
        // something to pick.
        menu.setFilter(menu.getSlots(SlotSemantics.PROCESSING_INPUTS).getFirst().index, new ItemStack(Items.IRON_INGOT, 2));
        menu.setFilter(menu.getSlots(SlotSemantics.PROCESSING_OUTPUTS).getFirst().index, new ItemStack(Items.GOLD_INGOT, 2));
        level.tick();

        // Ctrl and the pick-item button on an input slot open its output settings; left is as the player faces (south).
        pick(screen, menu.getSlots(SlotSemantics.PROCESSING_INPUTS).getFirst(), true);
        assertInstanceOf(Pp2mpMaterialOutputAttrScreen.class, MC.screen);
        click(widget(SelectableAE2Button.class, G + "pattern.output_mode.button.DROP"));
        click(widget(SelectableAE2Button.class, G + "direction.button.left"));
        // Index 0 is the first processing input, whose settings were just changed.
        assertEquals(MaterialOutputMode.DROP, menu.mode(0));
        assertEquals(Direction.EAST, menu.outputDirection(0));
        click(only(TabButton.class));
        // The tab returns to the same compact screen object.
        assertSame(screen, MC.screen);

        pick(screen, menu.getSlots(SlotSemantics.PROCESSING_OUTPUTS).getFirst(), true);
        assertInstanceOf(Pp2mpPatternBatchAttrScreen.class, MC.screen);
        var count = only(AETextField.class);
        click(count);
        // A count one above getMaximumBatchCount is typed and committed; the screen stays open,
        // showing nothing was sent.
        count.setValue(Long.toString(menu.getMaximumBatchCount() + 1));
        MC.screen.keyPressed(257, 0, 0);
        assertInstanceOf(Pp2mpPatternBatchAttrScreen.class, MC.screen, "a count above the maximum is not sent");
        count.setValue("");
        type("2");
        // A valid count is sent on the key press, and the screen goes back to the compact screen
        // object.
        assertTrue(MC.screen.keyPressed(257, 0, 0));
        assertEquals(2, menu.getBatchCount());
        assertSame(screen, MC.screen);
        MC.screen.onClose();

        var pos = new BlockPos(0, 64, 0);
        level.setBlockAndUpdate(pos, BlockRegistry.FAKE_CRAFTING_CONVERTER.get().defaultBlockState());
        // The converter's node is put on a test grid, so using the block with the pattern in hand
        // opens the network pattern screen.
        TestWorld.grid(((org.evbevex.fake_crafting_converter.FakeCraftingConverterBlockEntity) level.getBlockEntity(pos))
                .getMainNode().getNode());
        player.setPos(0.5, 65, 0.5);
        Players.useOn(player, pos, Direction.UP);
        // Comparing getClass requires exactly Pp2mpPatternScreen, not a subclass of it.
        assertEquals(Pp2mpPatternScreen.class, open(player, Pp2mpPatternScreen.class).getClass());
        // The encode button, found by its style position, encodes the draft kept in the held pattern.
        click(widget(ActionButton.class, G + "pattern.encode.tooltip"));
        // The draft kept in the held pattern is now encoded into it.
        assertTrue(Pp2mpPatternItem.hasPatternData(player.getMainHandItem()));

        // With an empty hand, the same block opens the converter's own screen.
        player.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        Players.useOn(player, pos, Direction.UP);
        open(player, FakeCraftingConverterScreen.class);
    }

    /** The pick-item (middle) button on the slot, with or without Ctrl, the mouse at its screen position. */
    private static void pick(AEBaseScreen<?> screen, Slot slot, boolean control) {
        // The styled panel is centred, so its left edge is (width - panel width) / 2; then come
        // the slot's x and half of a 16-pixel slot. For a 400-wide screen and a 176-wide panel
        // this is 112 + slot.x + 8.
        int x = (screen.width - screen.getStyle().getWidth()) / 2 + slot.x + 8;
        int y = (screen.height - screen.getStyle().getHeight()) / 2 + slot.y + 8;
        // Rendering once with the mouse at that point lets the screen's hover state match the
        // click that follows.
        screen.render(new GuiGraphics(MC, new MultiBufferSource.BufferSource()), x, y, 0);
        // controlDown is static, so it is reset in finally even if the click fails.
        Screen.controlDown = control;
        try {
            assertTrue(screen.mouseClicked(x, y, 2));
        } finally {
            Screen.controlDown = false;
        }
        ClientKit.frame();
    }

    /** The placer screen shows why its selection is refused, and its buttons reach the held placer. */
    @Test
    void placerScreenSetsDirectionAndOffsets() {
        var level = TestWorld.level();
        var player = Players.holding(level, new ItemStack(ItemRegistry.COMPONENT_PLACER.get()));
        // The two uses mark corners at x 0 and x 16 on the same row, so the selection spans 16 - 0
        // + 1 = 17 blocks on x and 1 on y and z. Using the placer in the air then opens its
        // screen.
        Players.useOn(player, new BlockPos(0, 70, 0), Direction.UP);
        Players.useOn(player, new BlockPos(16, 70, 0), Direction.UP);
        Players.useInAir(player);
        level.tick();
        var screen = open(player, ComponentPlacerScreen.class);
        // The text content holds the raw key followed by its arguments, here the refused size 17,
        // 1, 1.
        assertEquals(G + "component_placer.selection.too_large[17, 1, 1]", screen.getTextContent("selection").getString());
        click(widget(SelectableAE2Button.class, G + "direction.west"));
        var placer = player.getMainHandItem();
        // Each button writes straight to the data of the held placer.
        assertEquals(Direction.WEST, ComponentPlacerData.pose(placer).direction());
        click(widget(AE2Button.class, "+"));
        // Plus raises the x offset from 0 to 1, and the reset returns it to 0.
        assertEquals(1, ComponentPlacerData.pose(placer).pos().x());
        click(widget(AE2Button.class, G + "component_placer.reset_offsets"));
        assertEquals(0, ComponentPlacerData.pose(placer).pos().x());
    }
}
