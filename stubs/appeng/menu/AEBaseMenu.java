// Stand-in for AE2's appeng.menu.AEBaseMenu: slots by semantic, named client actions (Gson round trip, run in-process),
// @GuiSync fields and slots, copied to the connected client's own menu.
package appeng.menu;

import appeng.api.implementations.menuobjects.ItemMenuHost;
import appeng.api.upgrades.IUpgradeInventory;
import appeng.core.network.ClientboundPacket;
import appeng.helpers.InventoryAction;
import appeng.menu.guisync.GuiSync;
import appeng.menu.guisync.PacketWritable;
import appeng.menu.locator.MenuHostLocator;
import appeng.menu.slot.AppEngSlot;
import appeng.menu.slot.FakeSlot;
import appeng.menu.slot.RestrictedInputSlot;

import com.google.gson.Gson;

import it.unimi.dsi.fastutil.shorts.ShortOpenHashSet;
import it.unimi.dsi.fastutil.shorts.ShortSet;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

public abstract class AEBaseMenu extends AbstractContainerMenu {
    private static final Gson GSON = new Gson();
    private static final String ACTION_RETURN_TO_MAIN_MENU = "returnToMainMenu";

    private final Inventory playerInventory;
    private final Object target;
    private final Map<String, ClientAction<?>> clientActions = new HashMap<>();
    private final Map<Slot, SlotSemantic> semantics = new IdentityHashMap<>();
    private final Map<Short, Object> lastSynced = new HashMap<>();
    @Nullable
    private MenuHostLocator locator;
    private boolean validMenu = true;
    private boolean returnedFromSubScreen;
    /** True while a client action's handler runs: the handler is the server's side of the action. */
    private boolean runningClientAction;

    public AEBaseMenu(MenuType<?> menuType, int id, Inventory playerInventory, Object host) {
        super(menuType, id);
        this.playerInventory = playerInventory;
        this.target = host;
        if (this instanceof ISubMenu) {
            registerClientAction(ACTION_RETURN_TO_MAIN_MENU, this::returnToMainMenu);
        }
    }

    public Player getPlayer() {
        return playerInventory.player;
    }

    public Inventory getPlayerInventory() {
        return playerInventory;
    }

    /** True when this menu was reopened on returning from one of its sub-menus. */
    public boolean isReturnedFromSubScreen() {
        return returnedFromSubScreen;
    }

    void setReturnedFromSubScreen(boolean returnedFromSubScreen) {
        this.returnedFromSubScreen = returnedFromSubScreen;
    }

    /** A sub-menu's back action: on the server, its host reopens the host's own menu. */
    public void returnToMainMenu() {
        if (isClientSide()) {
            sendClientAction(ACTION_RETURN_TO_MAIN_MENU);
        } else if (this instanceof ISubMenu subMenu) {
            subMenu.getHost().returnToMainMenu(getPlayer(), subMenu);
        }
    }

    public Object getTarget() {
        return target;
    }

    @Nullable
    public MenuHostLocator getLocator() {
        return locator;
    }

    void setLocator(MenuHostLocator locator) {
        this.locator = locator;
    }

    public boolean isClientSide() {
        return !runningClientAction && getPlayer().level().isClientSide();
    }

    public boolean isServerSide() {
        return !isClientSide();
    }

    public RegistryAccess registryAccess() {
        return getPlayer().level().registryAccess();
    }

    public boolean isValidMenu() {
        return validMenu;
    }

    @Override
    public boolean stillValid(Player player) {
        return validMenu && !(target instanceof BlockEntity be && be.isRemoved());
    }

    @Override
    public void removed(Player player) {
        validMenu = false;
        super.removed(player);
    }

    protected Slot addSlot(Slot slot, SlotSemantic semantic) {
        addSlot(slot);
        semantics.put(slot, semantic);
        if (slot instanceof AppEngSlot appEngSlot) {
            appEngSlot.setMenu(this);
        }
        return slot;
    }

    public List<Slot> getSlots(SlotSemantic semantic) {
        var result = new ArrayList<Slot>();
        for (var slot : slots) {
            if (semantics.get(slot) == semantic) {
                result.add(slot);
            }
        }
        return result;
    }

    @Nullable
    public SlotSemantic getSlotSemantic(Slot slot) {
        return semantics.get(slot);
    }

    protected void createPlayerInventorySlots(Inventory inventory) {
        for (int i = 9; i < 36; i++) {
            addSlot(new Slot(inventory, i, 0, 0), SlotSemantics.PLAYER_INVENTORY);
        }
        for (int i = 0; i < 9; i++) {
            addSlot(new Slot(inventory, i, 0, 0), SlotSemantics.PLAYER_HOTBAR);
        }
    }

    protected void setupUpgrades(IUpgradeInventory upgrades) {
        for (int i = 0; i < upgrades.size(); i++) {
            addSlot(new RestrictedInputSlot(RestrictedInputSlot.PlacableItemType.UPGRADES, upgrades, i),
                    SlotSemantics.UPGRADE);
        }
    }

    /** Called by AppEngSlot whenever one of this menu's slots changed. */
    public void onSlotChange(Slot slot) {
    }

    public boolean isValidForSlot(Slot slot, ItemStack stack) {
        return slot instanceof FakeSlot fakeSlot ? fakeSlot.canSetFilterTo(stack) : slot.mayPlace(stack);
    }

    /** The server side of AE2's SET_FILTER inventory action: puts a marker copy into a fake slot. */
    public void setFilter(int slotIndex, ItemStack item) {
        if (slotIndex >= 0 && slotIndex < slots.size() && slots.get(slotIndex) instanceof FakeSlot fakeSlot
                && isValidForSlot(fakeSlot, item)) {
            fakeSlot.set(item);
        }
    }

    /** AE2's terminal inventory actions (ME grid clicks) are not modelled: nothing happens. */
    public void doAction(ServerPlayer player, InventoryAction action, int slot, long id) {
    }

    public void swapSlotContents(int first, int second) {
        var a = slots.get(first);
        var b = slots.get(second);
        var player = getPlayer();
        var stackA = a.getItem().copy();
        var stackB = b.getItem().copy();
        if (a.mayPickup(player) && b.mayPickup(player)
                && (stackB.isEmpty() || a.mayPlace(stackB)) && (stackA.isEmpty() || b.mayPlace(stackA))) {
            a.set(stackB);
            b.set(stackA);
        }
    }

    /** Moves a shift-clicked stack between the player's slots and this menu's own slots; fake slots never take items. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        var from = slots.get(index);
        if (!from.hasItem() || !from.mayPickup(player)) {
            return ItemStack.EMPTY;
        }
        var fromSemantic = semantics.get(from);
        boolean fromPlayer = fromSemantic != null && fromSemantic.playerSide();
        var stack = from.getItem().copy();
        int before = stack.getCount();
        for (int i = 0; i < slots.size() && !stack.isEmpty(); i++) {
            var to = slots.get(i);
            var semantic = semantics.get(to);
            boolean toPlayer = semantic != null && semantic.playerSide();
            if (to != from && toPlayer != fromPlayer && !(to instanceof FakeSlot) && to.mayPlace(stack)) {
                moveItemStackTo(stack, i, i + 1, false);
            }
        }
        if (fromPlayer && !stack.isEmpty()) {
            stack.shrink(transferStackToMenu(stack.copy()));
        }
        if (stack.getCount() != before) {
            from.remove(before - stack.getCount());
            from.setChanged();
        }
        return ItemStack.EMPTY;
    }

    /** A shift-clicked player stack that no slot took is offered to the menu itself; returns how many it took. */
    protected int transferStackToMenu(ItemStack input) {
        return 0;
    }

    protected <T> void registerClientAction(String name, Class<T> argClass, Consumer<T> handler) {
        if (clientActions.putIfAbsent(name, new ClientAction<>(argClass, handler)) != null) {
            throw new IllegalArgumentException("Duplicate client action " + name);
        }
    }

    protected void registerClientAction(String name, Runnable handler) {
        registerClientAction(name, Void.class, arg -> handler.run());
    }

    protected void sendClientAction(String name) {
        sendClientAction(name, null);
    }

    /**
     * No network: the argument takes a Gson JSON round trip. A client menu's action then runs on the
     * connected server player's open menu of the same id (none such: dropped, as the server does);
     * a server player's menu runs it on this same menu object, as the server side of the action.
     */
    protected void sendClientAction(String name, @Nullable Object arg) {
        var server = getPlayer().level().isClientSide() ? PacketDistributor.serverOf(getPlayer()) : null;
        if (server == null) {
            runClientAction(name, GSON.toJson(arg));
        } else if (server.containerMenu instanceof AEBaseMenu menu && menu.containerId == containerId) {
            menu.runClientAction(name, GSON.toJson(arg));
        }
    }

    private void runClientAction(String name, String json) {
        var action = clientActions.get(name);
        if (action == null) {
            throw new IllegalArgumentException("Unknown client action " + name);
        }
        boolean nested = runningClientAction;
        runningClientAction = true;
        try {
            action.run(json);
        } finally {
            runningClientAction = nested;
        }
    }

    /**
     * In-process delivery: to the connected client's player when this menu's player is the connected one (see
     * PacketDistributor.connect), else handled for this menu's player right away.
     */
    protected void sendPacketToClient(ClientboundPacket packet) {
        if (getPlayer() instanceof ServerPlayer player && PacketDistributor.isConnected(player)) {
            PacketDistributor.sendToPlayer(player, packet);
        } else {
            packet.handleOnClient(getPlayer());
        }
    }

    /** Server side: ticks an item host (once per server tick while open), then syncs. */
    @Override
    public void broadcastChanges() {
        if (isServerSide() && target instanceof ItemMenuHost<?> itemHost) {
            itemHost.tick();
        }
        standardDetectAndSendChanges();
    }

    protected void standardDetectAndSendChanges() {
        super.broadcastChanges();
        if (isServerSide()) {
            var remote = remoteMenu();
            // Vanilla slot sync: the client's slots take the stacks that differ from the server's.
            for (int i = 0; remote != null && i < slots.size(); i++) {
                var stack = slots.get(i).getItem();
                if (!ItemStack.matches(stack, remote.slots.get(i).getItem())) {
                    remote.slots.get(i).set(stack.copy());
                }
            }
            var changed = collectChangedGuiSyncFields(remote);
            if (!changed.isEmpty()) {
                (remote == null ? this : remote).onServerDataSync(changed);
            }
        }
    }

    /** The connected client's own open menu of this id, which changed slots and @GuiSync fields are copied into. */
    @Nullable
    private AEBaseMenu remoteMenu() {
        var client = getPlayer() instanceof ServerPlayer player ? PacketDistributor.clientOf(player) : null;
        return client != null && client.containerMenu != this && client.containerMenu instanceof AEBaseMenu menu
                && menu.containerId == containerId && menu.getClass() == getClass() ? menu : null;
    }

    /**
     * Without a client menu of its own, client and server share this menu object, so a changed @GuiSync
     * field needs no copying; the client-side callback still runs with the ids that changed.
     */
    public void onServerDataSync(ShortSet updatedFields) {
    }

    private ShortSet collectChangedGuiSyncFields(@Nullable AEBaseMenu remote) {
        var changed = new ShortOpenHashSet();
        for (Class<?> c = getClass(); c != AEBaseMenu.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                var sync = field.getAnnotation(GuiSync.class);
                if (sync == null) {
                    continue;
                }
                Object value;
                try {
                    field.setAccessible(true);
                    value = field.get(this);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
                short id = (short) sync.value();
                if (!lastSynced.containsKey(id) || !Objects.equals(lastSynced.get(id), value)) {
                    lastSynced.put(id, value);
                    changed.add(id);
                    if (remote != null) {
                        try {
                            field.set(remote, value instanceof PacketWritable writable ? readBack(field.getType(), writable) : value);
                        } catch (ReflectiveOperationException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                }
            }
        }
        return changed;
    }

    /** As the sync packet carries a PacketWritable value: written to a buffer, read back by its type's buffer constructor. */
    private Object readBack(Class<?> type, PacketWritable value) throws ReflectiveOperationException {
        var buffer = new RegistryFriendlyByteBuf(registryAccess());
        value.writeToPacket(buffer);
        return type.getConstructor(RegistryFriendlyByteBuf.class).newInstance(buffer);
    }

    private record ClientAction<T>(Class<T> argClass, Consumer<T> handler) {
        void run(String json) {
            handler.accept(GSON.fromJson(json, argClass));
        }
    }
}
