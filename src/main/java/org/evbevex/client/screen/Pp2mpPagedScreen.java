/*
 * Hosts several configuration pages in one AE2 screen and shows the page for the current Route,
 * switching with left toolbar group buttons and, for the unit group, a row of sub-page text
 * buttons. The route opened last is kept per menu class, and a one-shot return route is kept per
 * menu target so that reopening after a sub-screen lands on the page the player left. On init the
 * pages are initialized once, laid out and hidden or shown; each frame the current page is updated
 * and the toolbar buttons are refreshed from the menu's state. Pages reach back into the screen
 * through the page context and the addButton and addPageWidget helpers, which hand back an already
 * registered widget when its id is reused.
 */
package org.evbevex.client.screen;

import appeng.client.gui.AEBaseScreen;
import appeng.client.gui.Icon;
import appeng.client.gui.style.BackgroundGenerator;
import appeng.client.gui.style.ScreenStyle;
import appeng.client.gui.widgets.AE2Button;
import appeng.client.gui.widgets.IconButton;
import appeng.menu.AEBaseMenu;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

import org.evbevex.client.screen.component.RightToolbarPanel;
import org.evbevex.client.screen.component.ScaledIconButton;
import org.evbevex.client.screen.component.ScrollingAE2Button;
import org.evbevex.client.screen.component.TaskResetConfirmation;
import org.evbevex.client.screen.component.TextButton;
import org.evbevex.client.screen.page.Pp2mpPage;
import org.evbevex.client.screen.page.Pp2mpPageContext;
import org.evbevex.core.dispatch.TaskAllocationMode;
import org.evbevex.core.dispatch.TaskSplitMode;
import org.evbevex.core.part.GeneralPageConfig;
import org.evbevex.core.part.InputConfig;
import org.evbevex.core.part.OutputConfig;
import org.evbevex.core.part.UnitConfig;
import org.evbevex.core.screen.Route;
import org.evbevex.core.screen.RouteGroup;
import org.evbevex.part.input.Pp2mpInputMenu;
import org.evbevex.part.output.Pp2mpOutputMenu;
import org.evbevex.part.unit.manager.Pp2mpUnitManagerMenu;

public class Pp2mpPagedScreen<T extends AEBaseMenu> extends AEBaseScreen<T> {
    private static final int MIN_PAGE_HEIGHT = 94;
    private static final ResourceLocation OUTPUT_PAGE_ICON = ResourceLocation.fromNamespaceAndPath("ae2_batchcraft",
            "textures/gui/btn/output_btn.png");
    private static final ResourceLocation RESOURCE_INTAKE_PAGE_ICON = ResourceLocation.fromNamespaceAndPath(
            "ae2_batchcraft", "textures/gui/btn/resource_intake_btn.png");
    private static final ResourceLocation UNIT_PAGE_ICON = ResourceLocation.fromNamespaceAndPath(
            "ae2_batchcraft", "textures/gui/btn/unit_manager_btn.png");
    private static final ResourceLocation TASK_ALLOCATION_PRIORITY_ICON = ResourceLocation.fromNamespaceAndPath(
            "ae2_batchcraft", "textures/gui/btn/priority.png");
    /**
     * Return routes are keyed by the menu target and held weakly, so an entry goes away once its
     * target is no longer referenced; the constructor removes the entry it reads, so each entry is
     * used at most once.
     */
    private static final Map<Object, Route> RETURN_ROUTES = new WeakHashMap<>();
    /**
     * Static and keyed by the menu's class, so every screen for the same menu type shares one
     * remembered route for the rest of the session.
     */
    private static final Map<Class<?>, Route> LAST_ROUTES = new HashMap<>();

    /**
     * Tallest page height, never below MIN_PAGE_HEIGHT; init uses it to size the screen before the
     * base layout runs.
     */
    private final int maxPageHeight;
    private final Map<Route, Pp2mpPage> pages = new LinkedHashMap<>();
    private final Map<RouteGroup, ScaledIconButton> pageGroupButtons = new LinkedHashMap<>();
    private final Map<Route, TextButton> unitSubPageButtons = new LinkedHashMap<>();
    private final Map<String, AbstractWidget> pageWidgets = new LinkedHashMap<>();
    private final Map<String, IconButton> rightToolbarButtons = new LinkedHashMap<>();
    private final RightToolbarPanel rightToolbar = new RightToolbarPanel();
    private final Pp2mpPageContext pageContext;
    private ScaledIconButton taskAllocationButton;
    private ScaledIconButton taskSplitButton;
    private ScaledIconButton blockingButton;
    private Supplier<GeneralPageConfig> blockingConfig;
    private BooleanSupplier blockingEditable;
    private Route currentRoute = Route.GENERAL;
    private boolean pagesInitialized;

    public Pp2mpPagedScreen(T menu, Inventory playerInventory, Component title, ScreenStyle style, Pp2mpPage... pages) {
        super(menu, playerInventory, title, style);
        ScreenHeader.addTo(this.widgets);
        this.setTextContent("dialog_title", title);
        this.pageContext = new Pp2mpPageContext(this);
        // The tallest page wins, but never below 94: heights 80 and 120 give 120, a single page of
        // 60 gives 94, and no pages at all gives 166.
        this.maxPageHeight = Math.max(MIN_PAGE_HEIGHT,
                Arrays.stream(pages).mapToInt(Pp2mpPage::height).max().orElse(166));
        // Pages must be registered before the route is restored, because both restoreLastRoute and
        // the return-route check accept only routes present in this.pages.
        for (Pp2mpPage page : pages) {
            this.registerPage(page);
        }
        this.currentRoute = restoreLastRoute(menu.getClass(), this.pages);
        // A return route overrides the remembered last route, but only when the menu reports it
        // came back from a sub-screen and the route has a page here; otherwise the last route, or
        // GENERAL, stays.
        if (menu.isReturnedFromSubScreen()) {
            Route returnRoute = RETURN_ROUTES.remove(menu.getTarget());
            if (returnRoute != null && this.pages.containsKey(returnRoute)) {
                this.currentRoute = returnRoute;
            }
        }
        this.registerPageButtons(pages);
        this.registerRightToolbar();
    }

    /**
     * A null route is ignored, so it can never replace an entry stored earlier for the same
     * target.
     */
    public static void rememberReturnRoute(Object target, Route route) {
        if (route != null) {
            RETURN_ROUTES.put(target, route);
        }
    }

    static void rememberLastRoute(Class<?> menuClass, Route route) {
        if (route != null) {
            LAST_ROUTES.put(menuClass, route);
        }
    }

    /**
     * Falls back to GENERAL when nothing was stored for the class or the stored route has no page
     * on this screen.
     */
    static Route restoreLastRoute(Class<?> menuClass, Map<Route, Pp2mpPage> pages) {
        Route route = LAST_ROUTES.get(menuClass);
        return route != null && pages.containsKey(route) ? route : Route.GENERAL;
    }

    @Override
    protected void init() {
        // init runs again whenever the screen is re-laid out, so the flag makes each page's own
        // init happen only once, while layout and the visibility updates below run every time.
        if (!this.pagesInitialized) {
            this.pages.values().forEach(page -> page.init(this.pageContext));
            this.pagesInitialized = true;
        }
        // Setting the tallest height before super.init makes the base class place the panel as if
        // for the tallest page, so its position does not shift between pages of different heights;
        // the height is then narrowed to the current page for drawing.
        this.imageHeight = this.maxPageHeight;
        super.init();
        Pp2mpPage currentPage = this.pages.get(this.currentRoute);
        if (currentPage != null) {
            this.imageHeight = Math.max(MIN_PAGE_HEIGHT, currentPage.height());
        }
        this.pages.values().forEach(Pp2mpPage::layout);
        this.updateRouteVisibility();
        this.updatePageSelection();
        this.updateTaskAllocationButton();
        this.updateTaskSplitButton();
        this.updateBlockingButton();
        this.layoutUnitSubPageButtons();
    }

    @Override
    protected void updateBeforeRender() {
        super.updateBeforeRender();
        Pp2mpPage currentPage = this.pages.get(this.currentRoute);
        if (currentPage != null) {
            currentPage.update();
        }
        this.updatePageSelection();
        this.updateTaskAllocationButton();
        this.updateTaskSplitButton();
        this.updateBlockingButton();
    }

    /**
     * Unknown or null routes are ignored, so a button for a group without pages does nothing. The
     * route is stored right away, not only on close, and repositionElements lays the screen out
     * again so imageHeight follows the new page.
     */
    protected final void switchRoute(Route route) {
        if (route == null || !this.pages.containsKey(route)) {
            return;
        }
        this.currentRoute = route;
        rememberLastRoute(this.menu.getClass(), this.currentRoute);
        this.updateRouteVisibility();
        this.updatePageSelection();
        this.repositionElements();
    }

    private void updatePageSelection() {
        // A group button counts as selected when the current route belongs to its group, so any
        // unit sub-route keeps the unit group button highlighted.
        this.pageGroupButtons.forEach((group, button) -> button.setSelected(group == this.currentRoute.group));
        this.unitSubPageButtons.forEach((route, button) -> {
            // Each sub-page button is re-activated on every call, including the one for the page
            // already shown; only its selected state marks the current route.
            button.active = true;
            button.setSelected(route.equals(this.currentRoute));
        });
    }

    protected final void registerPage(Pp2mpPage page) {
        this.pages.put(page.getRoute(), page);
    }

    /**
     * The general button is always added; the output, resource-intake and unit buttons are added
     * only when at least one supplied page belongs to that group, and the unit group also brings
     * its three sub-page buttons.
     */
    private void registerPageButtons(Pp2mpPage[] pages) {
        ScaledIconButton generalButton = new ScaledIconButton(Icon.COG, 1.0F,
                button -> this.switchRoute(Route.GENERAL));
        generalButton.setMessage(Component.translatable("gui.ae2_batchcraft.page.general"));
        this.pageGroupButtons.put(RouteGroup.GENERAL, generalButton);
        super.addToLeftToolbar(generalButton);

        if (Arrays.stream(pages).anyMatch(page -> RouteGroup.OUTPUT.equals(page.getRoute().group))) {
            ScaledIconButton outputButton = new ScaledIconButton(OUTPUT_PAGE_ICON, 0.8F,
                    button -> this.switchRoute(Route.OUTPUT));
            outputButton.setMessage(Component.translatable("gui.ae2_batchcraft.page.output"));
            this.pageGroupButtons.put(RouteGroup.OUTPUT, outputButton);
            super.addToLeftToolbar(outputButton);
        }

        if (Arrays.stream(pages).anyMatch(page -> RouteGroup.RESOURCE_INTAKE.equals(page.getRoute().group))) {
            ScaledIconButton resourceIntakeButton = new ScaledIconButton(RESOURCE_INTAKE_PAGE_ICON, 0.8F,
                    button -> this.switchRoute(Route.RESOURCE_INTAKE));
            resourceIntakeButton.setMessage(Component.translatable("gui.ae2_batchcraft.page.resource_intake"));
            this.pageGroupButtons.put(RouteGroup.RESOURCE_INTAKE, resourceIntakeButton);
            super.addToLeftToolbar(resourceIntakeButton);
        }

        if (Arrays.stream(pages).anyMatch(page -> RouteGroup.UNIT.equals(page.getRoute().group))) {
            ScaledIconButton unitButton = new ScaledIconButton(UNIT_PAGE_ICON, 0.8F,
                    button -> this.switchRoute(Route.UNIT));
            unitButton.setMessage(Component.translatable("gui.ae2_batchcraft.page.unit"));
            this.pageGroupButtons.put(RouteGroup.UNIT, unitButton);
            super.addToLeftToolbar(unitButton);

            this.registerUnitSubPageButton(Route.UNIT, "unit_subpage_general",
                    "gui.ae2_batchcraft.page.sub_page.unit");
            this.registerUnitSubPageButton(Route.UNIT_BREAK, "unit_subpage_break",
                    "gui.ae2_batchcraft.page.sub_page.unit_break");
            this.registerUnitSubPageButton(Route.UNIT_REDSTONE, "unit_subpage_redstone",
                    "gui.ae2_batchcraft.page.sub_page.unit_redstone");
        }
    }

    private void registerUnitSubPageButton(Route route, String id, String key) {
        // Registered through addPageWidget, so an id that is already taken by a TextButton gets
        // the existing button back rather than a second widget.
        TextButton button = this.addPageWidget(id,
                new TextButton(Component.translatable(key), ignored -> this.switchRoute(route)), TextButton.class);
        this.unitSubPageButtons.put(route, button);
    }

    private void registerRightToolbar() {
        super.widgets.add("rightToolbar", this.rightToolbar);
        // Toolbar contents depend on the menu's runtime type; for any other menu only the empty
        // toolbar panel is added, and the blocking and task buttons stay null, which the update
        // methods check for.
        switch (this.menu) {
            // Input menus get a reset button, task allocation and split buttons, and a blocking
            // toggle that is always editable; output and unit manager menus below get only the
            // reset button and a blocking toggle.
            case Pp2mpInputMenu inputMenu -> {
                this.addResetTaskButton("gui.ae2_batchcraft.reset_task.tooltip.input",
                        "gui.ae2_batchcraft.reset_task.confirm.input", inputMenu::resetTaskState);

                this.taskAllocationButton = this.addToRightToolbar(new ScaledIconButton(Icon.SCHEDULING_ROUND_ROBIN,
                        0.8F, button -> inputMenu.cycleTaskAllocationMode()));
                this.taskAllocationButton
                        .setMessage(Component.translatable("gui.ae2_batchcraft.task_allocation_mode.round_robin"));
                this.taskSplitButton = this.addToRightToolbar(
                        new ScaledIconButton(Icon.PRIORITY, 0.8F, button -> inputMenu.cycleTaskSplitMode()));
                // The input menu rebuilds its whole config through the builder with only the
                // blocking flag changed, while the output and unit cases copy the general config
                // with the new flag and keep the rest unchanged.
                this.addBlockingButton(() -> inputMenu.getConfig().general(), () -> true,
                        blocking -> inputMenu.configChange(
                                InputConfig.builder(inputMenu.getConfig()).blocking(blocking).build()));
            }
            case Pp2mpOutputMenu outputMenu -> {
                this.addResetTaskButton("gui.ae2_batchcraft.reset_task.tooltip.output",
                        "gui.ae2_batchcraft.reset_task.confirm.output", outputMenu::resetTaskState);
                // Blocking cannot be changed from this screen while the output menu reports its
                // sync switch as on.
                this.addBlockingButton(() -> outputMenu.getConfig().general(), () -> !outputMenu.isSyncSwitch(),
                        blocking -> {
                            OutputConfig config = outputMenu.getConfig();
                            outputMenu.configChange(new OutputConfig(config.general().withBlocking(blocking),
                                    config.output()));
                        });
            }
            case Pp2mpUnitManagerMenu unitManagerMenu -> {
                this.addResetTaskButton("gui.ae2_batchcraft.reset_task.tooltip.unit",
                        "gui.ae2_batchcraft.reset_task.confirm.unit", unitManagerMenu::resetTaskState);
                this.addBlockingButton(() -> unitManagerMenu.getConfig().general(),
                        () -> !unitManagerMenu.isSyncSwitch(), blocking -> {
                            UnitConfig config = unitManagerMenu.getConfig();
                            unitManagerMenu.configChange(new UnitConfig(config.general().withBlocking(blocking),
                                    config.unit()));
                        });
            }
            default -> {
            }
        }
    }

    /**
     * Only one blocking button is kept; the supplier and editability check are stored so
     * updateBlockingButton can refresh it every frame.
     */
    private void addBlockingButton(Supplier<GeneralPageConfig> config, BooleanSupplier editable,
            Consumer<Boolean> onChange) {
        this.blockingConfig = config;
        this.blockingEditable = editable;
        // The click reads the config at click time and sends its negation, so a toggle always
        // flips whatever value the menu holds now.
        this.blockingButton = this.addToRightToolbar(new ScaledIconButton(Icon.BLOCKING_MODE_YES, 0.8F,
                button -> onChange.accept(!config.get().blocking())));
    }

    private void updateBlockingButton() {
        if (this.blockingButton == null) {
            return;
        }
        boolean blocking = this.blockingConfig.get().blocking();
        // Icon, active state and tooltip key are all taken from the live config, so a change made
        // elsewhere shows up on the next frame.
        this.blockingButton.setAe2Icon(blocking ? Icon.BLOCKING_MODE_YES : Icon.BLOCKING_MODE_NO);
        this.blockingButton.active = this.blockingEditable.getAsBoolean();
        this.blockingButton.setMessage(Component.translatable("gui.ae2_batchcraft.blocking_mode." +
                (blocking ? "enabled" : "disabled")));
    }

    private void updateTaskAllocationButton() {
        if (this.taskAllocationButton == null || !(this.menu instanceof Pp2mpInputMenu inputMenu)) {
            return;
        }
        TaskAllocationMode taskAllocationMode = inputMenu.getTaskAllocationMode();
        // Round robin and random use AE2 icons, while PRIORITY switches to this mod's own texture;
        // the tooltip key ends with the mode's name field.
        switch (taskAllocationMode) {
            case ROUND_ROBIN -> this.taskAllocationButton.setAe2Icon(Icon.SCHEDULING_ROUND_ROBIN);
            case RANDOM -> this.taskAllocationButton.setAe2Icon(Icon.SCHEDULING_RANDOM);
            case PRIORITY -> this.taskAllocationButton.setCustomIcon(TASK_ALLOCATION_PRIORITY_ICON);
        }
        this.taskAllocationButton.setMessage(Component.translatable(
                "gui.ae2_batchcraft.task_allocation_mode." + taskAllocationMode.name));
    }

    private void updateTaskSplitButton() {
        if (this.taskSplitButton == null || !(this.menu instanceof Pp2mpInputMenu inputMenu)) {
            return;
        }
        // Only the tooltip follows the split mode; the icon stays the one set in
        // registerRightToolbar.
        TaskSplitMode taskSplitMode = inputMenu.getTaskSplitMode();
        this.taskSplitButton
                .setMessage(Component.translatable("gui.ae2_batchcraft.task_split_mode." + taskSplitMode.name));
    }

    /**
     * The click opens a confirmation first, and the reset action runs only through
     * TaskResetConfirmation.
     */
    private void addResetTaskButton(String tooltip, String confirmMessage, Runnable action) {
        ScaledIconButton button = new ScaledIconButton(Icon.SCHEDULING_DEFAULT, 0.9F,
                b -> TaskResetConfirmation.open(this, Component.translatable(confirmMessage), action));
        button.setMessage(Component.translatable(tooltip));
        this.addToRightToolbar(button);
    }

    private void updateRouteVisibility() {
        // Routes are compared by identity, so exactly the page registered under the current route
        // is shown.
        this.pages.forEach((route, page) -> page.setVisible(route == this.currentRoute));
        this.setTextContent("page_title",
                Component.translatable("gui.ae2_batchcraft.page." + this.currentRoute.id()));
        // The page title is hidden on unit routes, where the row of sub-page buttons takes its
        // place.
        this.setTextHidden("page_title", this.currentRoute.group == RouteGroup.UNIT);
        boolean unitPage = this.currentRoute.group == RouteGroup.UNIT;
        this.unitSubPageButtons.values().forEach(button -> button.visible = unitPage);
    }

    private void layoutUnitSubPageButtons() {
        int buttonCount = this.unitSubPageButtons.size();
        if (buttonCount == 0) {
            return;
        }
        int x = this.leftPos + 6;
        int y = this.topPos + 20;
        int height = 14;
        int spacing = 1;
        // The width inside 6 pixels of margin on each side, minus the 1-pixel gaps, is split
        // evenly, and the leftover pixels go one each to the leftmost buttons. With an imageWidth
        // of 175 and three buttons, 175 - 12 - 2 = 161 gives a base of 53 and a remainder of 2, so
        // the widths are 54, 54 and 53.
        int availableWidth = this.imageWidth - 12 - spacing * (buttonCount - 1);
        int baseWidth = availableWidth / buttonCount;
        int remainder = availableWidth % buttonCount;
        for (TextButton button : this.unitSubPageButtons.values()) {
            int width = baseWidth + (remainder > 0 ? 1 : 0);
            if (remainder > 0) {
                remainder--;
            }
            button.setX(x);
            button.setY(y);
            button.setWidth(width);
            button.setHeight(height);
            x += width + spacing;
        }
    }

    /**
     * Only the page being shown is committed; other pages are not asked to save their edits here.
     */
    private void currentPageCommit() {
        Pp2mpPage page = this.pages.get(this.currentRoute);
        if (page != null) {
            page.commit();
        }
    }

    @Override
    public void onClose() {
        // The current page commits its edits before the route is stored and the base class closes
        // the screen; removed below does the same for the path where the screen is taken away
        // without onClose.
        this.currentPageCommit();
        rememberLastRoute(this.menu.getClass(), this.currentRoute);
        super.onClose();
    }

    @Override
    public void removed() {
        this.currentPageCommit();
        rememberLastRoute(this.menu.getClass(), this.currentRoute);
        super.removed();
    }

    /**
     * Keys follow the insertion count, so the first button is "rightToolbar_0"; the button is
     * returned so callers can keep a typed reference to it.
     */
    public final <B extends IconButton> B addToRightToolbar(B button) {
        this.rightToolbarButtons.put("rightToolbar_" + this.rightToolbarButtons.size(), button);
        this.rightToolbar.addButton(button);
        return button;
    }

    @Override
    public void drawBG(GuiGraphics guiGraphics, int offsetX, int offsetY, int mouseX, int mouseY,
            float partialTicks) {
        // imageHeight here is the current page's height set in init, so the background shrinks to
        // fit shorter pages.
        BackgroundGenerator.draw(this.imageWidth, this.imageHeight, guiGraphics, offsetX, offsetY);
        Pp2mpPage page = this.pages.get(this.currentRoute);
        if (page != null) {
            page.drawBackground(guiGraphics, this.font, offsetX, offsetY);
        }
    }

    @Override
    public void drawFG(GuiGraphics guiGraphics, int offsetX, int offsetY, int mouseX, int mouseY) {
        Pp2mpPage page = this.pages.get(this.currentRoute);
        if (page != null) {
            // Unlike drawBG, the page gets fixed zero offsets rather than offsetX and offsetY.
            page.drawForeground(guiGraphics, this.font, 0, 0);
        }
    }

    public final int screenImageWidth() {
        return this.imageWidth;
    }

    public final ScreenStyle getScreenStyle() {
        return super.getStyle();
    }

    public final int getScreenLeftPos() {
        return this.leftPos;
    }

    public final int getScreenTopPos() {
        return this.topPos;
    }

    /**
     * Returns the AE2Button already registered under this id, so a page that calls this on every
     * layout still gets a single button; the pressed action of a later call is then not used.
     */
    public final AE2Button addButton(String id, Component label, Runnable pressed) {
        AbstractWidget existing = this.pageWidgets.get(id);
        if (existing instanceof AE2Button existingButton) {
            return existingButton;
        }

        AE2Button button = new ScrollingAE2Button(label, ignored -> pressed.run());
        this.widgets.add(id, button);
        this.pageWidgets.put(id, button);
        return button;
    }

    /**
     * When the id is taken, the existing widget is returned and the new one is dropped, provided
     * the existing one is an instance of the new widget's runtime class; any other type under the
     * same id throws IllegalArgumentException.
     */
    public final <W extends AbstractWidget> W addPageWidget(String id, W widget, Class<W> type) {
        AbstractWidget existing = this.pageWidgets.get(id);
        if (existing != null) {
            if (!widget.getClass().isInstance(existing)) {
                throw new IllegalArgumentException("Widget id is already registered with another type: " + id);
            }
            return type.cast(existing);
        }

        // New widgets go both to the base widget container, which places them, and to pageWidgets,
        // which answers later lookups by id.
        this.widgets.add(id, widget);
        this.pageWidgets.put(id, widget);
        return widget;
    }
}
