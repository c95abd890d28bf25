// Stand-in for AE2's appeng.menu.locator.MenuLocators: the locators this mod asks for.
package appeng.menu.locator;

import appeng.api.parts.IPartHost;
import appeng.parts.AEBasePart;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

public final class MenuLocators {
    private MenuLocators() {
    }

    public static MenuHostLocator forPart(AEBasePart part) {
        return new PartLocator(part.getBlockEntity().getBlockPos(), part.getSide());
    }

    public static MenuHostLocator forBlockEntity(BlockEntity blockEntity) {
        return new BlockEntityLocator(blockEntity.getBlockPos());
    }

    /**
     * The player argument is ignored: the locator keeps only the hand and reads whatever item is
     * in that hand at each lookup. AE2's forHand uses the player to pin the selected hotbar slot,
     * or the offhand slot.
     */
    public static ItemMenuHostLocator forHand(Player player, InteractionHand hand) {
        return new HandLocator(hand, null);
    }

    public static ItemMenuHostLocator forItemUseContext(UseOnContext context) {
        return new HandLocator(context.getHand(), context.getHitResult());
    }

    static <T> @Nullable T cast(@Nullable Object host, Class<T> hostInterface) {
        return hostInterface.isInstance(host) ? hostInterface.cast(host) : null;
    }

    private record PartLocator(BlockPos pos, @Nullable Direction side) implements MenuHostLocator {
        @Override
        public <T> @Nullable T locate(Player player, Class<T> hostInterface) {
            return player.level().getBlockEntity(pos) instanceof IPartHost host
                    ? cast(host.getPart(side), hostInterface)
                    : null;
        }
    }

    private record BlockEntityLocator(BlockPos pos) implements MenuHostLocator {
        @Override
        public <T> @Nullable T locate(Player player, Class<T> hostInterface) {
            return cast(player.level().getBlockEntity(pos), hostInterface);
        }
    }

    private record HandLocator(InteractionHand hand, @Nullable BlockHitResult hitResult) implements ItemMenuHostLocator {
        @Override
        public ItemStack locateItem(Player player) {
            return player.getItemInHand(hand);
        }
    }
}
