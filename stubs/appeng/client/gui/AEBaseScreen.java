// Stand-in for AE2's appeng.client.gui.AEBaseScreen: a menu screen laid out by its style file; nothing is drawn.
package appeng.client.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import appeng.client.gui.style.ScreenStyle;
import appeng.menu.AEBaseMenu;
import appeng.menu.SlotSemantic;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public abstract class AEBaseScreen<T extends AEBaseMenu> extends Screen {
    protected final T menu;
    protected final ScreenStyle style;
    protected final WidgetContainer widgets;
    final Inventory playerInventory;
    protected int imageWidth;
    protected int imageHeight;
    protected int leftPos;
    protected int topPos;
    private final Map<String, Component> textContents = new HashMap<>();
    private final Set<String> hiddenTexts = new HashSet<>();
    private final Set<SlotSemantic> hiddenSlots = new HashSet<>();
    private final List<AbstractWidget> leftToolbar = new ArrayList<>();
    @Nullable
    protected Slot hoveredSlot;

    public AEBaseScreen(T menu, Inventory playerInventory, Component title, ScreenStyle style) {
        super(title);
        this.menu = menu;
        this.style = style;
        this.playerInventory = playerInventory;
        this.widgets = new WidgetContainer(style);
        this.imageWidth = style.getWidth();
        this.imageHeight = style.getHeight();
    }

    /** Centres the image, then places the slots, the style's widgets and the left toolbar column. */
    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
        // A semantic's first slot goes where the style's slot entry says, the others 18 px apart to its right,
        // in rows of the entry's "columns" when it has them.
        for (var slot : menu.slots) {
            var semantic = menu.getSlotSemantic(slot);
            var position = semantic == null ? null : style.getSlots().get(semantic.id());
            if (position != null) {
                var point = position.resolve(new Rect2i(0, 0, imageWidth, imageHeight));
                int index = menu.getSlots(semantic).indexOf(slot);
                int columns = style.getSlotColumns(semantic.id());
                slot.x = point.x() + 18 * (index % columns);
                slot.y = point.y() + 18 * (index / columns);
            }
        }
        widgets.populateScreen(this::addRenderableWidget, new Rect2i(leftPos, topPos, imageWidth, imageHeight), this);
        int y = topPos + 8;
        for (var button : leftToolbar) {
            button.setPosition(leftPos - button.getWidth() - 2, y);
            y += button.getHeight() + 2;
            addRenderableWidget(button);
        }
    }

    /** One frame: the slot under the mouse, state updates, then the layers; drawing itself does nothing. */
    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Only the slot's 16x16 square counts as hovered here; vanilla container screens also
        // count a one-pixel border around it.
        hoveredSlot = menu.slots.stream().filter(slot -> slot.isActive()
                && !hiddenSlots.contains(menu.getSlotSemantic(slot))
                && mouseX >= leftPos + slot.x && mouseX < leftPos + slot.x + 16
                && mouseY >= topPos + slot.y && mouseY < topPos + slot.y + 16).findFirst().orElse(null);
        updateBeforeRender();
        widgets.updateBeforeRender();
        drawBG(guiGraphics, leftPos, topPos, mouseX, mouseY, partialTick);
        for (var child : children()) {
            if (child instanceof AbstractWidget widget) {
                widget.render(guiGraphics, mouseX, mouseY, partialTick);
            }
        }
        drawFG(guiGraphics, leftPos, topPos, mouseX, mouseY);
    }

    protected void updateBeforeRender() {
    }

    @Override
    public void tick() {
        containerTick();
    }

    protected void containerTick() {
    }

    public void drawBG(GuiGraphics guiGraphics, int offsetX, int offsetY, int mouseX, int mouseY, float partialTicks) {
    }

    public void drawFG(GuiGraphics guiGraphics, int offsetX, int offsetY, int mouseX, int mouseY) {
    }

    public void renderSlot(GuiGraphics guiGraphics, Slot slot) {
    }

    protected void renderTooltip(GuiGraphics guiGraphics, int x, int y) {
    }

    protected List<Component> getTooltipFromContainerItem(ItemStack stack) {
        return List.of(stack.getHoverName());
    }

    protected void drawTooltipWithHeader(GuiGraphics guiGraphics, int x, int y, List<Component> lines) {
    }

    protected void drawItem(GuiGraphics guiGraphics, int x, int y, ItemStack stack) {
    }

    @Nullable
    public Slot getSlotUnderMouse() {
        return hoveredSlot;
    }

    public T getMenu() {
        return menu;
    }

    public ScreenStyle getStyle() {
        return style;
    }

    protected void setTextContent(String id, Component content) {
        textContents.put(id, content);
    }

    protected void setTextHidden(String id, boolean hidden) {
        if (hidden) {
            hiddenTexts.add(id);
        } else {
            hiddenTexts.remove(id);
        }
    }

    /** The text shown for a style text id: what the screen set, else the style's own; null while hidden. */
    @Nullable
    public Component getTextContent(String id) {
        if (hiddenTexts.contains(id)) {
            return null;
        }
        var text = style.getText().get(id);
        return textContents.getOrDefault(id, text == null ? null : text.text());
    }

    /**
     * Hiding here only keeps a slot from being found under the mouse; AE2 also stops drawing
     * hidden slots.
     */
    public void setSlotsHidden(SlotSemantic semantic, boolean hidden) {
        if (hidden) {
            hiddenSlots.add(semantic);
        } else {
            hiddenSlots.remove(semantic);
        }
    }

    /**
     * The slot is dropped here; AE2 adds it to the menu's slots under that semantic, so it is laid
     * out and drawn like the others.
     */
    protected void addClientSideSlot(Slot slot, SlotSemantic semantic) {
    }

    public <B extends AbstractWidget> B addToLeftToolbar(B button) {
        leftToolbar.add(button);
        return button;
    }

    /** Opens another screen over the same menu without closing it, as AE2's sub-screens do. */
    public void switchToScreen(Screen screen) {
        var minecraft = Minecraft.getInstance();
        minecraft.screen = screen;
        screen.init(minecraft, width, height);
    }
}
