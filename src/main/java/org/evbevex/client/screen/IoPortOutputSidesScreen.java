/*
 * Sub-screen of the IO port menu where the player switches each relative side of the port on or
 * off as an output side. The constructor builds one toggle button per RelativeSide plus a clear
 * button, and each click goes straight to the menu through toggleOutputSide or clearOutputSides,
 * so the screen keeps no side state of its own. Every frame, updateBeforeRender reads the menu's
 * transfer data and the host's orientation to set each button's toggle state, whether it is
 * clickable, the item found on that face and its tooltips. Closing and the return tab both go back
 * to the parent screen.
 */
package org.evbevex.client.screen;

import appeng.api.config.ActionItems;
import appeng.api.orientation.RelativeSide;
import appeng.api.parts.IPart;
import appeng.api.parts.IPartHost;
import appeng.client.gui.AEBaseScreen;
import appeng.client.gui.AESubScreen;
import appeng.client.gui.Icon;
import appeng.client.gui.widgets.ActionButton;
import appeng.client.gui.widgets.TabButton;
import appeng.client.gui.widgets.ToggleButton;
import appeng.menu.SlotSemantics;

import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

import org.evbevex.ioport.Ae2bcIoPortBlockEntity;
import org.evbevex.ioport.Ae2bcIoPortMenu;
import org.evbevex.ioport.IoPortTransferData;

public final class IoPortOutputSidesScreen
        extends AESubScreen<Ae2bcIoPortMenu, AEBaseScreen<Ae2bcIoPortMenu>> {

    /**
     * EnumMap gives exactly one button per side and iterates in the enum's declaration order in
     * updateBeforeRender.
     */
    private final Map<RelativeSide, SideButton> sides =
            new EnumMap<>(RelativeSide.class);

    private final ActionButton clear;

    public IoPortOutputSidesScreen(AEBaseScreen<Ae2bcIoPortMenu> parent) {
        super(parent, "/screens/ae2_batchcraft/io_port_output_sides.json");
        ScreenHeader.addTo(widgets);

        for (RelativeSide side : RelativeSide.values()) {
            // The lambda captures this iteration's side, so each button toggles only its own side;
            // the toggled value passed in is ignored and the menu's data decides the shown state
            // on the next frame.
            final SideButton button = new SideButton(value -> menu.toggleOutputSide(side));
            sides.put(side, button);
            // The widget id is the lowercased enum name, so the style JSON loaded above must
            // define a position for each side's id.
            widgets.add(side.name().toLowerCase(Locale.ROOT), button);
        }
        // Its active flag is recomputed every frame at the end of updateBeforeRender.
        clear = new ActionButton(ActionItems.S_CLOSE, button -> menu.clearOutputSides());
        clear.setHalfSize(true);
        clear.setDisableBackground(true);
        widgets.add("clear", clear);
        clear.setMessage(Component.translatable("gui.ae2_batchcraft.io_port.output_sides.clear"));

        widgets.add("return", new TabButton(Icon.BACK, parent.getTitle(), button -> returnToParent()));
    }

    @Override
    protected void init() {
        super.init();
        setSlotsHidden(SlotSemantics.TOOLBOX, true);
    }

    @Override
    protected void updateBeforeRender() {
        super.updateBeforeRender();
        final IoPortTransferData data = menu.getTransferData();
        final Ae2bcIoPortBlockEntity host = menu.getHost();
        final Level level = host.getLevel();
        for (Map.Entry<RelativeSide, SideButton> entry : sides.entrySet()) {
            final RelativeSide side = entry.getKey();
            // The world direction is derived again every frame from the host's current
            // orientation, so rotating the port changes which neighbour and which world side label
            // each relative button shows.
            final Direction direction = host.getOrientation().getSide(side);
            final SideButton button = entry.getValue();
            button.setState(data.enabled(side));
            // When the mode does not allow external transfer the buttons are not clickable but
            // still show the stored on/off state.
            button.active = data.mode().allowsExternal();
            // Without a level the button gets an empty stack and its renderWidget draws no item.
            button.adjacentItem = level == null
                    ? ItemStack.EMPTY
                    : adjacentItem(level, host.getBlockPos().relative(direction), direction,
                            menu.getPlayerInventory().player);
            final Component relativeSide = Component.translatable("gui.ae2_batchcraft.io_port.side."
                    + side.name().toLowerCase(Locale.ROOT));
            final Component worldSide = Component.translatable("gui.ae2_batchcraft.direction."
                    + direction.getName());
            final Component adjacent = button.adjacentItem.getHoverName();
            button.setTooltipOn(List.of(relativeSide, worldSide, adjacent,
                    Component.translatable("gui.ae2_batchcraft.io_port.output_sides.enabled")));
            button.setTooltipOff(List.of(relativeSide, worldSide, adjacent,
                    Component.translatable("gui.ae2_batchcraft.io_port.output_sides.not_enabled")));
        }
        // Clear is only clickable when external transfer is allowed and sides() is non-zero.
        clear.active = data.mode().allowsExternal() && data.sides() != 0;
    }

    /**
     * Picks the item that represents whatever sits next to the port: an empty stack if the
     * neighbour's chunk is not loaded, the part item if the neighbour is a part host with a part
     * facing the port, otherwise the neighbour block's pick-block stack.
     */
    private static ItemStack adjacentItem(Level level, BlockPos pos, Direction direction, Player player) {
        if (!level.isLoaded(pos)) {
            return ItemStack.EMPTY;
        }
        if (level.getBlockEntity(pos) instanceof IPartHost host) {
            // The part facing the port sits on the neighbour's opposite face; for example, the
            // port's EAST side looks at a host whose WEST part faces back.
            final IPart part = host.getPart(direction.getOpposite());
            if (part != null)
                return new ItemStack(part.getPartItem());
        }
        // Direction refers to the host block's face; the clicked face is on the neighbor.
        final Direction face = direction.getOpposite();
        // The hit point is the neighbour's centre moved half a block toward the port, which lands
        // on the neighbour's surface that faces the port.
        final BlockHitResult hit = new BlockHitResult(
                pos.getCenter().relative(face, 0.5), face, pos, false);
        return level.getBlockState(pos).getCloneItemStack(hit, level, pos, player);
    }

    @Override
    public void onClose() {
        // Returns to the parent screen instead of closing the whole menu.
        returnToParent();
    }

    /**
     * Toggle button that draws the toolbar background and, on top of it, the item of the block or
     * part next to that side.
     */
    private static final class SideButton extends ToggleButton {

        /**
         * Written by the screen on each updateBeforeRender.
         */
        private ItemStack adjacentItem = ItemStack.EMPTY;

        private SideButton(ToggleButton.Listener listener) {
            super(Icon.TOOLBAR_BUTTON_BACKGROUND_FOCUS, Icon.TOOLBAR_BUTTON_BACKGROUND, listener);
        }

        @Override
        public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
            if (!visible) {
                return;
            }
            // While hovered, the background and the item are both drawn one pixel lower.
            final int offsetY = this.isHovered() ? 1 : 0;
            final Icon icon = this.isHovered() ? Icon.TOOLBAR_BUTTON_BACKGROUND_HOVER : this.getIcon();
            // The background is 18 by 20 and starts one pixel left of the button's x.
            icon.getBlitter()
                    .dest(this.getX() - 1, this.getY() + offsetY, 18, 20)
                    .zOffset(2)
                    .blit(graphics);
            if (!adjacentItem.isEmpty()) {
                graphics.renderItem(adjacentItem, getX(), getY() + 1 + offsetY, 0, 3);
            }
        }
    }
}
