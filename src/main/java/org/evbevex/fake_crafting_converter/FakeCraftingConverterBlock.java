/*
 * Provides the converter block, which opens the converter menu on an empty-handed use and lets a
 * memory card copy or apply the block entity's P2P frequency. Both use handlers look up the block
 * entity first and return a pass or fail result when it is absent. Only the server opens the menu,
 * shows messages and changes the card or the frequency, while the client just reports success. A
 * card saved here is tagged with the PP2MP input type, which is also the only type the load branch
 * accepts.
 */
package org.evbevex.fake_crafting_converter;

import appeng.api.ids.AEComponents;
import appeng.api.implementations.items.IMemoryCard;
import appeng.api.implementations.items.MemoryCardMessages;
import appeng.block.AEBaseEntityBlock;
import appeng.items.tools.MemoryCardItem;
import appeng.menu.MenuOpener;
import appeng.menu.locator.MenuLocators;
import appeng.util.InteractionUtil;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.evbevex.registry.BlockRegistry;
import org.evbevex.registry.ItemRegistry;
import org.jspecify.annotations.NonNull;

public final class FakeCraftingConverterBlock extends AEBaseEntityBlock<FakeCraftingConverterBlockEntity> {
    public FakeCraftingConverterBlock() {
        // Strength 3.5, drops only with the correct tool, and noOcclusion so faces of neighbouring
        // blocks are still rendered.
        super(BlockBehaviour.Properties.of().strength(3.5f).requiresCorrectToolForDrops().noOcclusion());
    }

    @Override
    public FakeCraftingConverterBlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return BlockRegistry.FAKE_CRAFTING_CONVERTER_ENTITY.get().create(pos, state);
    }

    @Override
    public FakeCraftingConverterBlockEntity getBlockEntity(BlockGetter level, BlockPos pos) {
        // Yields null instead of failing when the position holds no block entity or a different
        // one; the use handlers turn that into PASS or FAIL.
        return level.getBlockEntity(pos) instanceof FakeCraftingConverterBlockEntity blockEntity ? blockEntity : null;
    }

    @Override
    protected @NonNull InteractionResult useWithoutItem(
            BlockState state,
            Level level,
            BlockPos pos,
            Player player,
            BlockHitResult hitResult
    ) {
        var blockEntity = getBlockEntity(level, pos);
        if (blockEntity == null) {
            return InteractionResult.PASS;
        }
        // The client returns success without opening anything, so the menu is opened once, by the
        // server.
        if (!level.isClientSide()) {
            if (blockEntity.hasFrequencyConflict()) {
                // The frequency is a short, so it is shown unsigned: a stored -1 appears as 65535.
                player.displayClientMessage(
                        Component.translatable(
                                "message.ae2_batchcraft.fake_crafting_converter.frequency_conflict",
                                Short.toUnsignedInt(blockEntity.getFrequency())
                        ),
                        false
                );
            }
            MenuOpener.open(FakeCraftingConverterMenu.TYPE, player, MenuLocators.forBlockEntity(blockEntity));
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    protected @NonNull ItemInteractionResult useItemOn(
            ItemStack heldItem,
            BlockState state,
            Level level,
            BlockPos pos,
            Player player,
            InteractionHand hand,
            BlockHitResult hit
    ) {
        // Only a memory card held in the main hand is handled here; any other item, or a card in
        // the off hand, gets the default item behaviour.
        if (!(heldItem.getItem() instanceof IMemoryCard memoryCard) || hand == InteractionHand.OFF_HAND) {
            return super.useItemOn(heldItem, state, level, pos, player, hand, hit);
        }
        var blockEntity = getBlockEntity(level, pos);
        if (blockEntity == null) {
            return ItemInteractionResult.FAIL;
        }
        if (level.isClientSide()) {
            return ItemInteractionResult.sidedSuccess(true);
        }
        if (InteractionUtil.isInAlternateUseMode(player)) {
            // A frequency of 0 counts as unset, so there is nothing to save and the card is left
            // untouched.
            if (blockEntity.getFrequency() == 0) {
                memoryCard.notifyUser(player, MemoryCardMessages.INVALID_MACHINE);
                return ItemInteractionResult.SUCCESS;
            }
            // Clearing first drops settings from any other machine, so the card holds only this
            // source, type and frequency.
            MemoryCardItem.clearCard(heldItem);
            heldItem.set(AEComponents.EXPORTED_SETTINGS_SOURCE, ItemRegistry.FAKE_CRAFTING_CONVERTER.get().getDescription());
            heldItem.set(AEComponents.EXPORTED_P2P_TYPE, ItemRegistry.PP2MP_INPUT.get());
            heldItem.set(AEComponents.EXPORTED_P2P_FREQUENCY, blockEntity.getFrequency());
            memoryCard.notifyUser(player, MemoryCardMessages.SETTINGS_SAVED);
            return ItemInteractionResult.SUCCESS;
        }

        var exportedType = heldItem.get(AEComponents.EXPORTED_P2P_TYPE);
        var exportedFrequency = heldItem.get(AEComponents.EXPORTED_P2P_FREQUENCY);
        // Rejects cards of another P2P type and cards with no frequency or a zero one; a card
        // saved by the branch above passes.
        if (exportedType != ItemRegistry.PP2MP_INPUT.get() || exportedFrequency == null || exportedFrequency == 0) {
            memoryCard.notifyUser(player, MemoryCardMessages.INVALID_MACHINE);
            return ItemInteractionResult.SUCCESS;
        }
        // A false result leaves the frequency unapplied and shows the refused value unsigned; the
        // click is still consumed.
        if (!blockEntity.setFrequency(exportedFrequency)) {
            player.displayClientMessage(
                    Component.translatable(
                            "message.ae2_batchcraft.fake_crafting_converter.frequency_used",
                            Short.toUnsignedInt(exportedFrequency)
                    ),
                    false
            );
            return ItemInteractionResult.SUCCESS;
        }
        memoryCard.notifyUser(player, MemoryCardMessages.SETTINGS_LOADED);
        return ItemInteractionResult.SUCCESS;
    }
}
