/*
 * Puts one marked cable and one part onto a single block on the server, after checking whether the
 * spot can take them. canPlaceAt is the read-only check. placeAt does the work: it gets or creates
 * a part host, adds the cable unless the same cable item is already there, and then adds the part
 * on the given side. It undoes what it added when a step fails, when the host's new collision
 * shape is blocked, or when a block place event is canceled. On success it imports settings from
 * the part stack and applies the P2P frequency and unit id. hasMarkedCable is also used by
 * material counting, so both agree on when no new cable is needed.
 */
package org.evbevex.placer;

import appeng.api.parts.IPart;
import appeng.api.parts.IPartHost;
import appeng.api.parts.IPartItem;
import appeng.api.parts.PartHelper;
import appeng.me.service.P2PService;
import appeng.parts.p2p.P2PTunnelPart;
import appeng.util.SettingsFrom;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.event.level.BlockEvent;

import org.evbevex.Ae2bcMod;
import org.evbevex.part.input.Pp2mpInputPart;
import org.evbevex.part.unit.manager.Pp2mpUnitManagerPart;
import org.evbevex.part.unit.port.base.Pp2mpUnitPortPart;
import org.jspecify.annotations.Nullable;

final class Placement {
    /**
     * With no host, the block must be empty. With a host, the side must be free, and the center
     * cable must either be absent and addable or already match cableStack's item; finally, the
     * part must fit on that side.
     */
    static boolean canPlaceAt(ServerLevel level, BlockPos pos, @Nullable IPartHost host, ItemStack cableStack, ItemStack partStack, Direction direction) {
        if (host == null) {
            return level.isEmptyBlock(pos);
        }
        if (host.getPart(direction) != null) {
            return false;
        }

        // getPart(null) reads the center slot, which holds the cable.
        IPart cable = host.getPart(null);
        if (cable == null) {
            if (!host.canAddPart(cableStack, null)) {
                return false;
            }
        } else if (cable.getPartItem().asItem() != cableStack.getItem()) {
            return false;
        }
        return host.canAddPart(partStack, direction);
    }

    /**
     * Returns true only when both the cable and the part are in place and the place event was not
     * canceled. Frequency and unit id are applied last.
     */
    static boolean placeAt(ServerLevel level, ServerPlayer player, BlockPos pos, @Nullable IPartHost existingHost, ItemStack cableStack, ItemStack partStack, Direction direction, short frequency, short unitId) {
        if (!(cableStack.getItem() instanceof IPartItem<?> cableItem) || !(partStack.getItem() instanceof IPartItem<?> partItem)) {
            return false;
        }

        // The snapshot is taken before any change, so the later place event describes the block as
        // it was.
        var snapshot = BlockSnapshot.create(level.dimension(), level, pos);
        // This is decided from existingHost before any host is created. When existingHost is null
        // the result is false, so a cable is always added to a new host.
        boolean reuseCable = hasMarkedCable(existingHost, cableStack);
        var host = existingHost != null ? existingHost : PartHelper.getOrPlacePartHost(level, pos, false, player);
        if (host == null) {
            return false;
        }

        // Calling remove with a null part only cleans up a host left empty, such as one just
        // created here.
        if (host.getPart(direction) != null || (!reuseCable && !host.canAddPart(cableStack, null))) {
            remove(host, null);
            return false;
        }

        IPart cable = null;
        if (!reuseCable) {
            cable = host.addPart(cableItem, null, player);
            // The collision check runs after the cable is added, so the host's shape includes it.
            // If that shape is blocked, the addition is undone.
            if (cable == null || isObstructed(level, pos, host)) {
                remove(host, cable);
                return false;
            }
        }

        if (!host.canAddPart(partStack, direction)) {
            remove(host, cable);
            return false;
        }

        var part = host.addPart(partItem, direction, player);
        if (part == null || isObstructed(level, pos, host)) {
            // Removal goes in order: the part first, then the cable only if this call added it, so
            // a cable that was already there stays.
            remove(host, part);
            if (!reuseCable) {
                remove(host, cable);
            }
            return false;
        }

        // A failure to import settings is logged, and placement continues.
        importPartSettings(part, partStack, player);
        // The event is posted after the parts exist. If a listener cancels it, both additions are
        // undone.
        if (isPlacementCanceled(snapshot, player)) {
            remove(host, part);
            if (!reuseCable) {
                remove(host, cable);
            }
            return false;
        }

        applyFrequencyAndUnitId(part, frequency, unitId);
        return true;
    }

    static boolean hasMarkedCable(@Nullable IPartHost host, ItemStack cableStack) {
        var cable = host == null ? null : host.getPart(null);
        return cable != null && cable.getPartItem().asItem() == cableStack.getItem();
    }

    private static void importPartSettings(IPart part, ItemStack partStack, ServerPlayer player) {
        try {
            part.importSettings(SettingsFrom.DISMANTLE_ITEM, partStack.getComponents(), player);
        } catch (Exception exception) {
            Ae2bcMod.LOGGER.warn("Failed to import part settings during component placement", exception);
        }
    }

    private static boolean isPlacementCanceled(BlockSnapshot snapshot, ServerPlayer player) {
        var event = new BlockEvent.EntityPlaceEvent(snapshot, snapshot.getState(), player);
        return NeoForge.EVENT_BUS.post(event).isCanceled();
    }

    private static void applyFrequencyAndUnitId(IPart part, short frequency, short unitId) {
        // A frequency of 0 leaves the tunnel as it is, and Pp2mpInputPart is skipped. Without a
        // grid, the frequency is set on the tunnel directly; with a grid, the P2P service updates
        // it.
        if (part instanceof P2PTunnelPart<?> tunnel && !(part instanceof Pp2mpInputPart) && frequency != 0) {
            var grid = tunnel.getMainNode().getGrid();
            if (grid == null) {
                tunnel.setFrequency(frequency);
                tunnel.onTunnelNetworkChange();
            } else {
                P2PService.get(grid).updateFreq(tunnel, frequency);
            }
            tunnel.onTunnelConfigChange();
        }

        if (part instanceof Pp2mpUnitManagerPart manager) {
            short configuredUnitId = manager.getUnitId();
            // A unitId of 0 keeps the manager's own configured unit id.
            manager.applyPlacerAttr(frequency, unitId == 0 ? configuredUnitId : unitId);
        } else if (part instanceof Pp2mpUnitPortPart unitPort) {
            unitPort.applyPlacerAttr(frequency, unitId);
        }
    }

    private static boolean isObstructed(ServerLevel level, BlockPos pos, IPartHost host) {
        var shape = host.getCollisionShape(null);
        // An empty shape counts as unobstructed. Otherwise the shape is moved to world coordinates
        // at pos and must pass level.isUnobstructed with no excluded entity.
        return !shape.isEmpty() && !level.isUnobstructed(null, shape.move(pos.getX(), pos.getY(), pos.getZ()));
    }

    /**
     * Removes the part if one is given, then cleans up the host once it holds nothing, so an
     * emptied host does not stay in the world.
     */
    private static void remove(IPartHost host, @Nullable IPart part) {
        if (part != null) {
            host.removePart(part);
        }
        if (host.isEmpty()) {
            host.cleanup();
        }
    }
}
