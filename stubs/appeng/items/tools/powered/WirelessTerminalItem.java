// Stand-in for AE2's appeng.items.tools.powered.WirelessTerminalItem: only the members this mod calls and overrides.
package appeng.items.tools.powered;

import java.util.function.DoubleSupplier;

import appeng.api.config.Actionable;
import appeng.api.features.IGridLinkableHandler;
import appeng.api.ids.AEComponents;
import appeng.api.implementations.items.IAEItemPowerStorage;
import appeng.api.implementations.menuobjects.IMenuItem;
import appeng.api.implementations.menuobjects.ItemMenuHost;
import appeng.api.networking.GridHelper;
import appeng.api.networking.IGridNode;
import appeng.api.upgrades.IUpgradeInventory;
import appeng.api.upgrades.UpgradeInventories;
import appeng.helpers.WirelessTerminalMenuHost;
import appeng.menu.MenuOpener;
import appeng.menu.locator.ItemMenuHostLocator;
import appeng.menu.locator.MenuLocators;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * A powered, grid-linked item that opens a menu. Power is kept in the STORED_ENERGY component, the link in
 * WIRELESS_LINK_TARGET (a position in the holder's level; the stand-in has no range or access point checks).
 */
public abstract class WirelessTerminalItem extends Item implements IMenuItem, IAEItemPowerStorage {
    public static final IGridLinkableHandler LINKABLE_HANDLER = new IGridLinkableHandler() {
        @Override
        public void link(ItemStack itemStack, BlockPos pos) {
            itemStack.set(AEComponents.WIRELESS_LINK_TARGET, pos);
        }
    };

    private final DoubleSupplier powerCapacity;

    public WirelessTerminalItem(DoubleSupplier powerCapacity, Item.Properties props) {
        super(props.stacksTo(1));
        this.powerCapacity = powerCapacity;
    }

    public abstract MenuType<?> getMenuType();

    @Override
    public ItemMenuHost<?> getMenuHost(Player player, ItemMenuHostLocator locator, @Nullable BlockHitResult hitResult) {
        return new WirelessTerminalMenuHost<>(this, player, locator,
                (p, subMenu) -> openFromInventory(p, locator, true));
    }

    public boolean openFromInventory(Player player, ItemMenuHostLocator locator, boolean returningFromSubmenu) {
        return MenuOpener.open(getMenuType(), player, locator, returningFromSubmenu);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        var stack = player.getItemInHand(hand);
        // Opens the menu without checking the link or the stored power; AE2 first needs a
        // reachable linked grid and enough power.
        if (!level.isClientSide()) {
            MenuOpener.open(getMenuType(), player, MenuLocators.forHand(player, hand));
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    public IUpgradeInventory getUpgrades(ItemStack stack) {
        return UpgradeInventories.forItem(stack, 2, this::onUpgradesChanged);
    }

    /** Energy cards do not change the capacity in the stand-in, so nothing needs recomputing. */
    protected void onUpgradesChanged(ItemStack stack, IUpgradeInventory upgrades) {
    }

    public @Nullable BlockPos getLinkedPosition(ItemStack stack) {
        return stack.get(AEComponents.WIRELESS_LINK_TARGET);
    }

    /** The grid node at the linked position, if that block exposes one. */
    public @Nullable IGridNode getLinkedNode(ItemStack stack, Level level) {
        var pos = getLinkedPosition(stack);
        if (pos == null || !level.isLoaded(pos)) {
            return null;
        }
        for (var side : Direction.values()) {
            var node = GridHelper.getExposedNode(level, pos, side);
            if (node != null) {
                return node;
            }
        }
        return null;
    }

    @Override
    public double getAEMaxPower(ItemStack stack) {
        return powerCapacity.getAsDouble();
    }

    @Override
    public double getAECurrentPower(ItemStack stack) {
        return stack.getOrDefault(AEComponents.STORED_ENERGY, 0.0);
    }

    @Override
    public double injectAEPower(ItemStack stack, double amount, Actionable mode) {
        double current = getAECurrentPower(stack);
        double accepted = Math.max(0, Math.min(amount, getAEMaxPower(stack) - current));
        if (mode == Actionable.MODULATE && accepted > 0) {
            stack.set(AEComponents.STORED_ENERGY, current + accepted);
        }
        return amount - accepted;
    }

    @Override
    public double extractAEPower(ItemStack stack, double amount, Actionable mode) {
        double current = getAECurrentPower(stack);
        double extracted = Math.max(0, Math.min(amount, current));
        if (mode == Actionable.MODULATE && extracted > 0) {
            stack.set(AEComponents.STORED_ENERGY, current - extracted);
        }
        return extracted;
    }
}
