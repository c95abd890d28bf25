/*
 * Adds a placer item on top of AE2's wireless terminal: its own menu and host, a three-slot
 * upgrade inventory, and rules that sort part items into cables and side parts. Three static
 * handlers carry the world interaction. onRightClickBlock records selection corners on the stack,
 * onUseItemOnBlock copies P2P frequency settings and the unit id from a clicked part, and
 * handleScroll asks the server to switch modes. Which mode is active is read from the stack
 * through ComponentPlacerData, so the two block handlers never act on the same click. All state
 * lives in the held stack's data components.
 */
package org.evbevex.placer;

import appeng.api.ids.AEComponents;
import appeng.api.implementations.menuobjects.ItemMenuHost;
import appeng.api.parts.IPartItem;
import appeng.api.parts.PartHelper;
import appeng.api.upgrades.IUpgradeInventory;
import appeng.api.upgrades.UpgradeInventories;
import appeng.core.definitions.AEItems;
import appeng.items.tools.powered.WirelessTerminalItem;
import appeng.menu.locator.ItemMenuHostLocator;
import appeng.parts.networking.CablePart;
import appeng.util.InteractionUtil;
import appeng.util.SettingsFrom;

import net.minecraft.client.Minecraft;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.entity.player.UseItemOnBlockEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.evbevex.placer.packet.ComponentPlacerServerPacket;
import org.evbevex.registry.component.Pp2mpUnitManagerRegistry;
import org.jetbrains.annotations.Nullable;

/**
 * A wireless terminal that places a marked cable and part over a selected region. In placement
 * mode a right-click on a block sets a selection corner; in frequency mode it loads the frequency
 * and unit id of the clicked part. Sneak and scroll switches the mode.
 */
public final class ComponentPlacerItem extends WirelessTerminalItem {
    /**
     * The wireless terminal's default battery size, in AE.
     */
    private static final double BATTERY = 1_600_000;

    public ComponentPlacerItem() {
        // A stack size of one keeps the selection, mode and frequency data on a single item.
        super(() -> BATTERY, new Item.Properties().stacksTo(1));
    }

    @Override
    public MenuType<?> getMenuType() {
        return ComponentPlacerMenu.TYPE;
    }

    @Override
    public ItemMenuHost<?> getMenuHost(Player player, ItemMenuHostLocator locator, @Nullable BlockHitResult hitResult) {
        // Returning from a sub menu, such as the craft request, reopens the placer menu.
        return new ComponentPlacerMenuHost(this, player, locator, (p, subMenu) -> openFromInventory(p, locator, true));
    }

    /**
     * Room for the 1 crafting card and 2 energy cards registered in Ae2bcMod.
     */
    @Override
    public IUpgradeInventory getUpgrades(ItemStack stack) {
        // Changes to the card slots go through the terminal's onUpgradesChanged.
        return UpgradeInventories.forItem(stack, 3, this::onUpgradesChanged);
    }

    /**
     * Cables are every part that sits in the block centre, unit managers included.
     */
    public static boolean isUsableCable(ItemStack stack) {
        // The part's class decides this: any subclass of CablePart counts as a cable.
        return stack.getItem() instanceof IPartItem<?> item && CablePart.class.isAssignableFrom(item.getPartClass());
    }

    /**
     * Any other part item goes on a side.
     */
    public static boolean isUsablePart(ItemStack stack) {
        // This is exactly the complement of isUsableCable among part items, so no part item falls
        // into both groups.
        return stack.getItem() instanceof IPartItem<?> && !isUsableCable(stack);
    }

    public static boolean isAllowedMaterial(ItemStack stack) {
        return isUsableCable(stack) || isUsablePart(stack);
    }

    public static boolean hasCraftingCard(ItemStack stack) {
        // Gives false for any stack that is not a placer, without reading upgrades.
        return stack.getItem() instanceof ComponentPlacerItem item
                && item.getUpgrades(stack).isInstalled(AEItems.CRAFTING_CARD);
    }

    /**
     * The main hand wins over the offhand, as in the selection render.
     */
    public static ItemStack getHeldPlacer(Player player) {
        // The enum order puts MAIN_HAND first, and that order is what gives the main hand
        // priority.
        for (var hand : InteractionHand.values()) {
            var stack = player.getItemInHand(hand);
            if (stack.getItem() instanceof ComponentPlacerItem) {
                return stack;
            }
        }
        return ItemStack.EMPTY;
    }

    /**
     * Placement mode only. The first click starts a selection, the second completes it, and a
     * click after a complete selection or in another dimension starts over. The click is consumed
     * on both sides, so the block is never used.
     */
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        var stack = event.getItemStack();
        // Leaves frequency mode clicks and other items alone, so onUseItemOnBlock can handle them.
        if (!(stack.getItem() instanceof ComponentPlacerItem) || ComponentPlacerData.frequencyMode(stack)) {
            return;
        }
        event.setCanceled(true);
        // sidedSuccess reports success on the client and consume on the server, so the hand swings
        // once.
        event.setCancellationResult(InteractionResult.sidedSuccess(event.getLevel().isClientSide()));
        // Only the server changes the stack. The client's copy follows through normal item
        // syncing.
        if (event.getLevel().isClientSide()) {
            return;
        }

        var dimension = event.getLevel().dimension().location();
        var pos = event.getPos();
        var selection = ComponentPlacerData.selection(stack);
        // Any of these starts over: no selection yet, a finished selection, or a first corner in
        // another dimension.
        if (selection == null || selection.second() != null || !selection.dimension().equals(dimension)) {
            ComponentPlacerData.selection(stack, ComponentPlacerSelection.start(dimension, pos));
            event.getEntity().displayClientMessage(Component.translatable(
                    "message.ae2_batchcraft.component_placer.first_corner", pos.getX(), pos.getY(), pos.getZ()), true);
        } else {
            // complete returns the updated selection, which has to be written back to the stack
            // before it takes effect.
            selection = selection.complete(pos);
            ComponentPlacerData.selection(stack, selection);
            event.getEntity().displayClientMessage(Component.translatable(
                    "message.ae2_batchcraft.component_placer.second_corner",
                    selection.sizeX(), selection.sizeY(), selection.sizeZ()), true);
        }
    }

    /**
     * Frequency mode only, before the block sees the click, so the part's own menu does not open.
     * Lowest priority lets other listeners refuse the click first. Clicks on blocks without parts
     * pass.
     */
    public static void onUseItemOnBlock(UseItemOnBlockEvent event) {
        var stack = event.getItemStack();
        // Only the phase before the block is used counts here. Other phases, other items and
        // placement mode return untouched.
        if (event.getUsePhase() != UseItemOnBlockEvent.UsePhase.ITEM_BEFORE_BLOCK
                || !(stack.getItem() instanceof ComponentPlacerItem)
                || !ComponentPlacerData.frequencyMode(stack)) {
            return;
        }
        var host = PartHelper.getPartHost(event.getLevel(), event.getPos());
        // Without a part host the event is not cancelled, so vanilla block use goes ahead.
        if (host == null) {
            return;
        }
        // Cancelled on the client too, so the client does not predict a block interaction the
        // server refuses.
        event.cancelWithResult(ItemInteractionResult.sidedSuccess(event.getLevel().isClientSide()));
        // No player means no one to message and no held context, so the server does nothing beyond
        // cancelling.
        if (event.getLevel().isClientSide() || event.getPlayer() == null) {
            return;
        }

        // The part under the exact hit location is chosen. Clicking where no part sits leaves part
        // null, and the export then stays empty.
        var part = host.selectPartWorld(event.getUseOnContext().getClickLocation()).part;
        var builder = DataComponentMap.builder();
        if (part != null) {
            // The same export a memory card would take, written into the builder.
            part.exportSettings(SettingsFrom.MEMORY_CARD, builder);
        }
        var exported = builder.build();
        Short frequency = exported.get(AEComponents.EXPORTED_P2P_FREQUENCY);
        // A missing or zero frequency leaves the stack unchanged and only shows a message.
        if (frequency == null || frequency == 0) {
            event.getPlayer().displayClientMessage(
                    Component.translatable("message.ae2_batchcraft.component_placer.no_frequency"), true);
            return;
        }

        // The frequency is set from the value already checked, after the other settings are
        // copied.
        ComponentPlacerData.copyFrequencySettings(stack, exported);
        stack.set(AEComponents.EXPORTED_P2P_FREQUENCY, frequency);
        // Only unit managers export a unit id; other parts keep the stored one.
        Short unitId = exported.get(Pp2mpUnitManagerRegistry.EXPORTED_PP2MP_UNIT_ID);
        if (unitId != null && unitId != 0) {
            // The old unit id is cleared first, so only the new id is left on the stack.
            ComponentPlacerData.clearUnitId(stack);
            stack.set(Pp2mpUnitManagerRegistry.EXPORTED_PP2MP_UNIT_ID, unitId);
        }
        event.getPlayer().displayClientMessage(
                Component.translatable("message.ae2_batchcraft.component_placer.frequency_loaded"), true);
    }

    /**
     * Client only. Sneak and scroll with a placer in hand asks the server to switch the mode,
     * instead of moving the hotbar.
     */
    public static void handleScroll(InputEvent.MouseScrollingEvent event) {
        var player = Minecraft.getInstance().player;
        // Only alternate use mode (sneaking) with real vertical scroll counts. Otherwise the
        // hotbar scrolls as usual.
        if (player == null || !InteractionUtil.isInAlternateUseMode(player) || event.getScrollDeltaY() == 0) {
            return;
        }
        var stack = getHeldPlacer(player);
        if (!stack.isEmpty()) {
            // The flipped mode is computed from the client's copy of the stack. The server applies
            // it through the packet.
            PacketDistributor.sendToServer(new ComponentPlacerServerPacket(!ComponentPlacerData.frequencyMode(stack)));
            // Cancelled only when a placer is held, so normal scrolling is untouched otherwise.
            event.setCanceled(true);
        }
    }
}
