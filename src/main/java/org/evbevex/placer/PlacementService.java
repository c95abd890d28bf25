/*
 * Runs one full placement with the component placer. It reads the selection, pose, marked cable
 * and part, frequency and unit id stored on the placer item, rejects the request unless they are
 * valid in the player's current dimension, and expands the selection into positions. With a
 * crafting card and a connected link, it first checks that enough cables and parts exist for every
 * eligible position and returns the first shortage without placing anything. Otherwise each
 * position is tried in turn: one cable (unless reused) and one part are reserved before
 * Placement.placeAt, refunded on failure, and every outcome is counted in a Result.
 */
package org.evbevex.placer;

import appeng.api.parts.PartHelper;
import appeng.me.helpers.PlayerSource;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.evbevex.common.utils.MinecraftHelper;
import org.evbevex.core.placer.SelectionStatus;

public final class PlacementService {
    public static Result place(ServerPlayer player, ComponentPlacerMenuHost menuHost) {
        // If the player is not in a server level, the result is empty and nothing is placed.
        if (!(MinecraftHelper.level(player).get() instanceof ServerLevel level)) {
            return Result.empty();
        }

        ItemStack placer = menuHost.getItemStack();
        var selection = ComponentPlacerData.selection(placer);
        var pose = ComponentPlacerData.pose(placer);
        var cable = ComponentPlacerData.markedCable(placer);
        var part = ComponentPlacerData.markedPart(placer);
        short frequency = ComponentPlacerData.frequency(placer);
        short unitId = ComponentPlacerData.unitId(placer);

        // The selection must belong to the player's current dimension and pass validate, so the
        // positions below are never more than 256.
        if (!isValidConfig(level, selection, cable, part)) {
            return Result.empty();
        }
        var positions = selection.positions(pose);

        var source = new PlayerSource(player);
        // The up-front check runs only with a crafting card and a connected link; otherwise
        // shortages appear per position as materialFailed. Cables are checked before parts, so
        // only a cable shortage is reported when both run short.
        if (ComponentPlacerItem.hasCraftingCard(placer) && menuHost.getLinkStatus().connected()) {
            var required = PlacementMaterials.countEligible(level, player, positions, cable, part, pose.direction());
            var missing = PlacementMaterials.findMissing(menuHost, source, cable, required.cables());
            if (missing == null) {
                missing = PlacementMaterials.findMissing(menuHost, source, part, required.parts());
            }
            if (missing != null) {
                return Result.missing(missing.stack(), missing.amount());
            }
        }
        return executeBatch(level, player, menuHost, source, positions, cable, part, pose, frequency, unitId);
    }

    private static boolean isValidConfig(ServerLevel level, ComponentPlacerSelection selection, ItemStack cable, ItemStack part) {
        return selection != null
                && selection.dimension().equals(level.dimension().location())
                && selection.validate() == SelectionStatus.VALID
                && ComponentPlacerItem.isUsableCable(cable)
                && ComponentPlacerItem.isUsablePart(part);
    }

    /**
     * Each position adds to exactly one counter. Unloaded or non-interactable positions count as
     * placementFailed, positions canPlaceAt rejects as occupied, positions without materials as
     * materialFailed, a failed placeAt as placementFailed, and the rest as placed.
     */
    private static Result executeBatch(ServerLevel level, ServerPlayer player, ComponentPlacerMenuHost menuHost, PlayerSource source, List<BlockPos> positions, ItemStack cable, ItemStack part, ComponentPlacerPose pose, short frequency, short unitId) {
        int placed = 0;
        int occupied = 0;
        int materialFailed = 0;
        int placementFailed = 0;

        for (var pos : positions) {
            if (!level.isLoaded(pos) || !level.mayInteract(player, pos)) {
                placementFailed++;
                continue;
            }

            var existingHost = PartHelper.getPartHost(level, pos);
            if (!Placement.canPlaceAt(level, pos, existingHost, cable, part, pose.direction())) {
                occupied++;
                continue;
            }

            boolean reuseCable = Placement.hasMarkedCable(existingHost, cable);
            // No cable is taken where the same cable already sits, which matches countEligible.
            var cableReservation = reuseCable
                    ? null
                    : PlacementMaterials.extract(menuHost, source, cable);
            var partReservation = PlacementMaterials.extract(menuHost, source, part);
            // If either item could not be taken, whichever one was taken is returned before moving
            // on.
            if ((!reuseCable && cableReservation == null) || partReservation == null) {
                refundReservations(menuHost, player, source, cableReservation, partReservation);
                materialFailed++;
                continue;
            }

            // The reserved part stack is passed, so settings are imported from the item actually
            // taken. The cable stays the marked stack.
            boolean placedAtPosition = Placement.placeAt(
                    level,
                    player,
                    pos,
                    existingHost,
                    cable,
                    partReservation.stack(),
                    pose.direction(),
                    frequency,
                    unitId);
            if (placedAtPosition) {
                placed++;
            } else {
                refundReservations(menuHost, player, source, cableReservation, partReservation);
                placementFailed++;
            }
        }
        // A batch result never reports a missing material.
        return new Result(placed, occupied, materialFailed, placementFailed, ItemStack.EMPTY, 0);
    }

    /**
     * The part is refunded before the cable, and null reservations are skipped.
     */
    private static void refundReservations(ComponentPlacerMenuHost menuHost, ServerPlayer player, PlayerSource source, PlacementMaterials.Reservation cableReservation, PlacementMaterials.Reservation partReservation) {
        if (partReservation != null) {
            PlacementMaterials.refund(menuHost, player, source, partReservation);
        }
        if (cableReservation != null) {
            PlacementMaterials.refund(menuHost, player, source, cableReservation);
        }
    }

    public record Result(int placed, int occupied, int materialFailed, int placementFailed, ItemStack missingMaterial, int missingAmount) {
        public static Result empty() {
            return new Result(0, 0, 0, 0, ItemStack.EMPTY, 0);
        }

        /**
         * A missing-material result has zero in every counter, since nothing was attempted.
         */
        private static Result missing(ItemStack stack, int amount) {
            return new Result(0, 0, 0, 0, stack, amount);
        }
    }
}
