/*
 * Books simulated insert capacity across several reservations in one dry run, so a later input
 * only gets space that earlier ones have not already counted. Item handlers are booked slot by
 * slot in itemSlots. Fluid handlers and ME storages go through book, which keeps a running total
 * per target and key in booked. Nothing is ever inserted, because every call only simulates. The
 * totals build up over the life of one instance, so a fresh plan starts with no bookings.
 */
package org.evbevex.part.general;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.storage.MEStorage;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.LongUnaryOperator;

import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;

import org.evbevex.common.Utils;

/**
 * Books insert capacity during one dry run. Each reservation on a handler or storage sees what
 * earlier reservations on the same target took, so several inputs cannot all count on the same
 * free space.
 */
public final class Pp2mpInsertPlan {
    /**
     * The item a slot is claimed for, and how many of it earlier reservations counted as fitting
     * there.
     */
    private record SlotBooking(AEItemKey key, long amount) {
    }

    /**
     * Identity maps key targets by reference, so two distinct handler objects are booked
     * separately even if they compare equal.
     */
    private final Map<IItemHandler, Map<Integer, SlotBooking>> itemSlots = new IdentityHashMap<>();
    private final Map<Object, Map<AEKey, Long>> booked = new IdentityHashMap<>();

    /**
     * Measures the raw handler slot by slot. A slot booked for another item is skipped; a slot
     * booked for the same item only offers what is left of it.
     */
    public long reserve(IItemHandler handler, AEItemKey key, long amount) {
        var slots = itemSlots.computeIfAbsent(handler, h -> new HashMap<>());
        long reserved = 0;
        // The loop stops as soon as the whole amount is reserved or the slots run out. A partial
        // result is returned as it stands.
        for (int slot = 0; slot < handler.getSlots() && reserved < amount; slot++) {
            var booking = slots.get(slot);
            if (booking != null && !booking.key().equals(key)) {
                continue;
            }
            long already = booking == null ? 0 : booking.amount();
            // The handler knows nothing of earlier bookings, so the booked amount is simulated
            // again together with what is still needed. The request is capped at int because stack
            // counts are ints. Example: with a 64 limit, an empty slot already booked for 10, and
            // 60 still needed, asked is 70, rest is 6, and fits is 70 - 6 - 10 = 54.
            int asked = (int) Math.min(Integer.MAX_VALUE, already + amount - reserved);
            var rest = handler.insertItem(slot, key.toStack(asked), true);
            // Zero or less means the slot takes no more than it already promised, so no new
            // booking is made.
            long fits = asked - rest.getCount() - already;
            if (fits > 0) {
                slots.put(slot, new SlotBooking(key, already + fits));
                reserved += fits;
            }
        }
        return reserved;
    }

    public long reserve(IFluidHandler handler, AEFluidKey key, long amount) {
        // Fluid stack amounts are ints, so the running total is capped before it is simulated.
        return book(handler, key, amount, total -> handler.fill(key.toStack((int) Math.min(Integer.MAX_VALUE, total)),
                IFluidHandler.FluidAction.SIMULATE));
    }

    public long reserve(MEStorage storage, AEKey key, long amount, IActionSource source) {
        return book(storage, key, amount, total -> storage.insert(key, total, Actionable.SIMULATE, source));
    }

    /**
     * Simulates the earlier bookings of this key plus the new amount, and books what fits beyond
     * the earlier ones.
     */
    private long book(Object target, AEKey key, long amount, LongUnaryOperator simulate) {
        // A zero or negative request books nothing and leaves no empty entry behind.
        if (amount <= 0) {
            return 0;
        }
        var keys = booked.computeIfAbsent(target, t -> new HashMap<>());
        long already = keys.getOrDefault(key, 0L);
        long total = Utils.saturatingAdd(already, amount);
        // The simulation covers the earlier bookings as well, so they are taken off again and the
        // result is clamped to the new request. Example: 100 booked, 50 asked, 120 accepted gives
        // 20; 80 accepted gives 0.
        long fits = Math.clamp(simulate.applyAsLong(total) - already, 0, amount);
        if (fits > 0) {
            keys.put(key, already + fits);
        }
        return fits;
    }
}
