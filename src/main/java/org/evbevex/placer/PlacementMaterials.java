/*
 * Counts, checks and takes the items that a batch placement uses. countEligible predicts how many
 * cables and parts the placeable positions need. findMissing compares one item's need with what
 * the local slots plus a simulated network extraction can supply. extract and refund move single
 * items out of and back into the network or the local slots, and each Reservation records its
 * source so a refund goes back to the same place.
 */
package org.evbevex.placer;

import appeng.api.config.Actionable;
import appeng.api.parts.PartHelper;
import appeng.api.stacks.AEItemKey;
import appeng.api.storage.StorageHelper;
import appeng.me.helpers.PlayerSource;

import java.util.List;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.evbevex.core.placer.MaterialsMode;

final class PlacementMaterials {
    /**
     * Skips unloaded or non-interactable positions and spots that canPlaceAt rejects, using the
     * same checks as the batch loop. A position that already has the marked cable needs a part but
     * no cable. For example, 4 placeable positions, one with the cable already present, give
     * Requirements(3, 4).
     */
    static Requirements countEligible(ServerLevel level, ServerPlayer player, List<BlockPos> positions, ItemStack cableStack, ItemStack partStack, Direction direction) {
        int cables = 0;
        int parts = 0;
        for (var pos : positions) {
            if (!level.isLoaded(pos) || !level.mayInteract(player, pos)) {
                continue;
            }
            var host = PartHelper.getPartHost(level, pos);
            if (!Placement.canPlaceAt(level, pos, host, cableStack, partStack, direction)) {
                continue;
            }
            if (!Placement.hasMarkedCable(host, cableStack)) {
                cables++;
            }
            parts++;
        }
        return new Requirements(cables, parts);
    }

    /**
     * Returns null when the need is covered or amount is 0 or less. Otherwise it returns the
     * requested item with the shortfall.
     */
    static MissingMaterial findMissing(ComponentPlacerMenuHost host, PlayerSource source, ItemStack requested, int amount) {
        if (amount <= 0) {
            return null;
        }
        long available = 0;
        var local = host.getMaterials();
        for (int slot = 0; slot < local.size(); slot++) {
            var stack = local.getStackInSlot(slot);
            // Matching requires the same item and the same components, so stacks with different
            // data are not counted.
            if (ItemStack.isSameItemSameComponents(stack, requested)) {
                available += stack.getCount();
            }
        }

        var key = AEItemKey.of(requested);
        if (key != null) {
            // SIMULATE only reports what could be taken; nothing leaves the network. The request
            // is capped at amount, so at most amount is added from the network.
            available += StorageHelper.poweredExtraction(
                    host,
                    host.getInventory(),
                    key,
                    amount,
                    source,
                    Actionable.SIMULATE);
        }
        // Example: 3 needed, 1 in local slots and 0 reported by the network give a one-item stack
        // with a shortfall of 2.
        return available >= amount
                ? null
                : new MissingMaterial(requested.copyWithCount(1), (int) (amount - available));
    }

    /**
     * When linked, this tries the network first and then falls back to one item from the local
     * slots. It returns null when neither source yields one.
     */
    static Reservation extract(ComponentPlacerMenuHost host, PlayerSource source, ItemStack requested) {
        var key = AEItemKey.of(requested);
        if (key != null && host.getLinkStatus().connected()) {
            long extracted = StorageHelper.poweredExtraction(
                    host,
                    host.getInventory(),
                    key,
                    1,
                    source,
                    Actionable.MODULATE);
            if (extracted == 1) {
                return new Reservation(key.toStack(), MaterialsMode.NETWORK);
            }
        }

        var local = host.getMaterials().removeItems(1, requested, null);
        // Only one item was asked for; copyWithCount(1) pins the reservation stack to a single
        // item.
        return local.isEmpty() ? null : new Reservation(local.copyWithCount(1), MaterialsMode.LOCAL);
    }

    /**
     * Network reservations go back through a powered insert, and local ones go into the materials
     * slots.
     */
    static void refund(ComponentPlacerMenuHost host, ServerPlayer player, PlayerSource source, Reservation reservation) {
        if (reservation.source() == MaterialsMode.NETWORK) {
            var key = AEItemKey.of(reservation.stack());
            if (key != null && StorageHelper.poweredInsert(
                    host,
                    host.getInventory(),
                    key,
                    1,
                    source,
                    Actionable.MODULATE) == 1) {
                return;
            }
        } else if (host.getMaterials().addItems(reservation.stack()).isEmpty()) {
            return;
        }
        // Whatever could not be returned to its source goes to the player.
        player.getInventory().placeItemBackInInventory(reservation.stack());
    }

    record Requirements(int cables, int parts) {
    }

    record MissingMaterial(ItemStack stack, int amount) {
    }

    record Reservation(ItemStack stack, MaterialsMode source) {
        Reservation {
            Objects.requireNonNull(stack);
            Objects.requireNonNull(source);
        }
    }
}
