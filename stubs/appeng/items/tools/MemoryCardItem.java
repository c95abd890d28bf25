// Stand-in for AE2's appeng.items.tools.MemoryCardItem: only the members this mod calls.
package appeng.items.tools;

import appeng.api.ids.AEComponents;
import appeng.api.implementations.items.IMemoryCard;
import appeng.api.implementations.items.MemoryCardMessages;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class MemoryCardItem extends Item implements IMemoryCard {
    public MemoryCardItem(Item.Properties properties) {
        super(properties);
    }

    /** Removes every exported setting from the card. */
    public static void clearCard(ItemStack card) {
        card.remove(AEComponents.EXPORTED_SETTINGS_SOURCE);
        card.remove(AEComponents.EXPORTED_P2P_TYPE);
        card.remove(AEComponents.EXPORTED_P2P_FREQUENCY);
        card.remove(AEComponents.EXPORTED_PRIORITY);
        card.remove(AEComponents.MEMORY_CARD_COLORS);
    }

    /** A sneaking click with the card still reaches the clicked block, so parts can export to it. */
    @Override
    public boolean doesSneakBypassUse(ItemStack stack, Level level, BlockPos pos, Player player) {
        return true;
    }

    @Override
    public void notifyUser(Player player, MemoryCardMessages msg) {
        player.displayClientMessage(Component.translatable("chat.ae2.memory_card." + msg.name().toLowerCase()), true);
    }
}
