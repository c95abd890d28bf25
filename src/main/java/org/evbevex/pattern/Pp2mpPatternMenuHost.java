/*
 * Backs the encoding terminal menu opened from a pattern item and keeps an editable draft: the AE2
 * encoding logic, the material output attributes, the batch count and a one-slot real output
 * marker. The constructor loads this state from the held stack, using a saved draft if present and
 * otherwise the item's encoded components. Later edits on the server mark the draft dirty, and
 * tick or getMenuHost call saveDraft, which writes it back as a component on the same stack
 * instance. Grid access exists only when the menu was opened on a block; the node is re-resolved
 * on the server thread and cached for other threads.
 */
package org.evbevex.pattern;

import appeng.api.config.Settings;
import appeng.api.config.SortDir;
import appeng.api.config.SortOrder;
import appeng.api.config.ViewItems;
import appeng.api.implementations.menuobjects.ItemMenuHost;
import appeng.api.networking.GridHelper;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.security.IActionHost;
import appeng.api.storage.ILinkStatus;
import appeng.api.storage.MEStorage;
import appeng.api.storage.SupplierStorage;
import appeng.api.util.IConfigManager;
import appeng.api.util.KeyTypeSelection;
import appeng.api.util.KeyTypeSelectionHost;
import appeng.helpers.IPatternTerminalLogicHost;
import appeng.helpers.IPatternTerminalMenuHost;
import appeng.menu.ISubMenu;
import appeng.menu.MenuOpener;
import appeng.menu.locator.ItemMenuHostLocator;
import appeng.parts.encoding.EncodingMode;
import appeng.parts.encoding.PatternEncodingLogic;
import appeng.util.ConfigInventory;

import java.util.Optional;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

import org.evbevex.common.utils.MinecraftHelper;
import org.evbevex.registry.component.ComponentRegistry;
import org.jetbrains.annotations.Nullable;

public final class Pp2mpPatternMenuHost extends ItemMenuHost<Pp2mpPatternItem> implements
        IPatternTerminalMenuHost,
        IPatternTerminalLogicHost,
        KeyTypeSelectionHost,
        IActionHost {
    private final PatternEncodingLogic logic;
    /**
     * The stack held when the menu opened. Drafts are saved only while the hand still holds this
     * exact instance, compared by identity.
     */
    private final ItemStack boundStack;
    /**
     * Any change to the marker slot marks the draft dirty through the change listener.
     */
    private final ConfigInventory realOutputMarker =ConfigInventory.configStacks(1)
            .allowOverstacking(true)
            .changeListener(this::markForSave)
            .build();

    private MaterialOutputAttr outputAttr = MaterialOutputAttr.EMPTY;
    private long batchCount = 1L;
    /**
     * Stays true until loadDraft has finished, so writes made while loading, such as the marker's
     * setStack, do not flag the freshly loaded state as dirty.
     */
    private boolean loading = true;
    private boolean draftDirty;

    private final IConfigManager configManager;
    private final KeyTypeSelection keyTypeSelection;
    @Nullable
    private final BlockHitResult hitResult;
    private final Level boundLevel;
    @Nullable
    private final MinecraftServer server;
    @Nullable
    private volatile IGridNode actionableNode;

    public Pp2mpPatternMenuHost(Pp2mpPatternItem item, Player player, ItemMenuHostLocator locator,
                                @Nullable BlockHitResult hitResult) {
        super(item, player, locator);
        this.hitResult = hitResult;
        this.boundLevel = player.level();
        this.server = boundLevel.getServer();
        this.boundStack = getItemStack();
        this.logic = new PatternEncodingLogic(this);
        // The logic must exist and be in processing mode before loadDraft fills its inventories.
        this.logic.setMode(EncodingMode.PROCESSING);
        loadDraft();
        loading = false;
        this.keyTypeSelection = new KeyTypeSelection(() -> {
        }, keyType -> true);
        this.configManager = IConfigManager.builder(() -> {
                })
                .registerSetting(Settings.SORT_BY, SortOrder.NAME)
                .registerSetting(Settings.VIEW_MODE, ViewItems.ALL)
                .registerSetting(Settings.SORT_DIRECTION, SortDir.ASCENDING)
                .build();

        // Eagerly cache the grid
        getActionableNode();
    }

    public PatternEncodingLogic getLogic() {
        return this.logic;
    }

    public Level getLevel() {
        return getPlayer().level();
    }

    public void markForSave() {
        // Hosts on the client never become dirty, so only the server writes drafts.
        if (!loading && !boundLevel.isClientSide()) {
            draftDirty = true;
        }
    }

    private void loadDraft() {
        // A saved draft takes precedence. Without one, the attributes, batch count and marker come
        // from the item's own components, and the encoded data goes into the logic's pattern slot
        // as a plain AE2 processing pattern.
        var draft = boundStack.get(ComponentRegistry.PATTERN_DRAFT);
        if (draft != null) {
            logic.getEncodedInputInv().readFromList(draft.inputs());
            logic.getEncodedOutputInv().readFromList(draft.outputs());
            outputAttr = draft.outputAttr();
            batchCount = draft.batchCount();
            realOutputMarker.setStack(0, draft.realOutputMarker().orElse(null));
            return;
        }

        outputAttr = boundStack.getOrDefault(ComponentRegistry.MATERIAL_OUTPUT_CONFIG, MaterialOutputAttr.EMPTY);
        batchCount = boundStack.getOrDefault(ComponentRegistry.PATTERN_BATCH_COUNT,  1L);
        realOutputMarker.setStack(0, boundStack.get(ComponentRegistry.REAL_OUTPUT_MARKER));

        var pattern = Pp2mpPatternItem.toVanillaPattern(boundStack);
        if (!pattern.isEmpty()) {
            logic.getEncodedPatternInv().setItemDirect(0, pattern);
        }
    }

    public void setOutputAttr(MaterialOutputAttr outputAttr) {
        if (!this.outputAttr.equals(outputAttr)) {
            this.outputAttr = outputAttr;
            markForSave();
        }
    }

    public void setBatchCount(long batchCount) {
        if (this.batchCount != batchCount) {
            this.batchCount = batchCount;
            markForSave();
        }
    }

    public void tick() {
        saveDraft();
    }

    public void saveDraft() {
        // Skips when nothing changed, on the client, or when the held stack is empty or has been
        // replaced since the menu opened.
        if (!draftDirty || boundLevel.isClientSide() || boundStack.isEmpty() || getItemStack() != boundStack) {
            return;
        }

        var draft = new Pp2mpPatternDraft(
                logic.getEncodedInputInv().toList(),
                logic.getEncodedOutputInv().toList(),
                outputAttr,
                batchCount,
                Optional.ofNullable(realOutputMarker.getStack(0))
        );

        // An all-default draft is removed from a blank item but kept on an encoded one. Because
        // loadDraft prefers a draft, reopening then shows the cleared grid rather than the encoded
        // pattern. An equal draft is not written again.
        if (!draft.isEmpty() || Pp2mpPatternItem.hasPatternData(boundStack)) {
            if (!draft.equals(boundStack.get(ComponentRegistry.PATTERN_DRAFT))) {
                boundStack.set(ComponentRegistry.PATTERN_DRAFT, draft);
            }
        } else {
            boundStack.remove(ComponentRegistry.PATTERN_DRAFT);
        }
        draftDirty = false;
    }

    /**
     * With the draft gone, the next host loads from the item's encoded components.
     */
    public void discardDraft() {
        boundStack.remove(ComponentRegistry.PATTERN_DRAFT);
        draftDirty = false;
    }

    @Override
    public MEStorage getInventory() {
        // The grid is looked up on each access, so the backing storage is null whenever no grid is
        // reachable.
        return new SupplierStorage(() -> {
            var grid = getGrid();
            return grid == null ? null : grid.getStorageService().getInventory();
        });
    }

    @Override
    public ILinkStatus getLinkStatus() {
        var gn = getActionableNode();
        if (gn == null) {
            return ILinkStatus.ofDisconnected();
        }
        return ILinkStatus.ofConnected();
    }

    @Override
    public IConfigManager getConfigManager() {
        return this.configManager;
    }

    @Override
    public KeyTypeSelection getKeyTypeSelection() {
        return this.keyTypeSelection;
    }

    @Override
    public void returnToMainMenu(Player player, ISubMenu subMenu) {
        if (getLocator() != null) {
            MenuOpener.open(Pp2mpEncodingTermMenu.TYPE, player, getLocator(), true);
        }
    }

    @Override
    public ItemStack getMainMenuIcon() {
        // A single-item copy of the currently held stack.
        return getItemStack().copyWithCount(1);
    }

    public boolean wasOpenedOnBlock() {
        return this.hitResult != null;
    }

    @Nullable
    public IGrid getGrid() {
        var node = getActionableNode();
        return node == null ? null : node.getGrid();
    }

    @Override
    @Nullable
    public IGridNode getActionableNode() {
        // When server is null or the call is off the server thread, the last cached node is
        // returned unchanged.
        if (server != null && server.isSameThread()) {
            actionableNode = resolveActionableNode();
        }
        return actionableNode;
    }

    @Nullable
    private IGridNode resolveActionableNode() {
        // A menu opened from the hand has no hit result and so no grid. A node also needs the
        // player in the same level, a loaded block position and a squared distance to the block
        // centre of at most 64, that is within 8 blocks: at 7 blocks 49 passes, at 9 blocks 81
        // fails.
        if (hitResult == null || MinecraftHelper.level(getPlayer()).get() != boundLevel || !boundLevel.isLoaded(hitResult.getBlockPos())) {
            return null;
        }

        var sqr = getPlayer().distanceToSqr(
                hitResult.getBlockPos().getX() + 0.5,
                hitResult.getBlockPos().getY() + 0.5,
                hitResult.getBlockPos().getZ() + 0.5);
        if (sqr > 8 * 8) {
            return null;
        }

        var node = GridHelper.getExposedNode(boundLevel, hitResult.getBlockPos(), hitResult.getDirection());
        if (node != null && node.isActive()) {
            return node;
        }

        return null;
    }

    public ConfigInventory getRealOutputMarker() {
        return this.realOutputMarker;
    }

    public MaterialOutputAttr getOutputAttr() {
        return this.outputAttr;
    }

    public long getBatchCount() {
        return this.batchCount;
    }
}
