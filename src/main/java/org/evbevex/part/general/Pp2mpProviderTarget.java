/*
 * Plans and performs inserts of a key into the storage that a send target exposes for the key's
 * type, gated by an operational flag and by provider filter rules. plan spends one unit of the
 * work budget, simulates an insert to learn capacity, and returns a leaf plan whose callback
 * repeats the insert for real with the supplied amount. Both passes go through insert, so the
 * filter, target amount and storage lookup are evaluated again when the plan executes.
 */
package org.evbevex.part.general;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.evbevex.core.dispatch.ResourceTransferPlan;
import org.evbevex.core.dispatch.WorkBudget;
import org.evbevex.part.general.provider_filter.Pp2mpProviderFilterData;

public final class Pp2mpProviderTarget {
    private final Pp2mpSendTarget target;
    private final Supplier<Pp2mpProviderFilterData> filter;
    private final BooleanSupplier operational;
    private final IActionSource source;
    private final Runnable inserted;

    public Pp2mpProviderTarget(
            Pp2mpSendTarget target,
            Supplier<Pp2mpProviderFilterData> filter,
            BooleanSupplier operational,
            IActionSource source,
            Runnable inserted
    ) {
        this.target = target;
        this.filter = filter;
        this.operational = operational;
        this.source = source;
        this.inserted = inserted;
    }

    public ResourceTransferPlan plan(AEKey key, long amount, WorkBudget budget) {
        // When the budget is spent, no simulation runs and an empty plan is returned, so the
        // caller has nothing to execute.
        if (!budget.tryUse()) {
            return ResourceTransferPlan.empty();
        }

        var capacity = insert(key, amount, Actionable.SIMULATE);
        // Capacity is only a simulated figure; the callback inserts in MODULATE mode and may
        // accept less if conditions changed after planning.
        return ResourceTransferPlan.leaf(capacity, supplied -> insert(key, supplied, Actionable.MODULATE));
    }

    private long insert(AEKey key, long amount, Actionable mode) {
        if (key == null || amount <= 0 || !this.operational.getAsBoolean()) {
            return 0;
        }

        var rules = this.filter.get();
        if (!rules.allows(key)) {
            return 0;
        }

        var storage = this.target.findStorage(key.getType());
        if (storage == null) {
            return 0;
        }

        var current = 0L;
        // Current stock is counted only when the rule sets a positive target amount, so the full
        // stack listing is built only in that case; otherwise current stays 0.
        if (rules.targetAmount(key) > 0) {
            var counter = new KeyCounter();
            storage.getAvailableStacks(counter);
            current = counter.get(key);
        }

        var requested = rules.amountToProvider(key, current, amount);
        // The clamp stops a storage that reports too much or a negative value from skewing the
        // result: a reported 120 for a request of 100 yields 100.
        var accepted = requested <= 0 ? 0 : Math.clamp(storage.insert(key, requested, mode, this.source), 0, requested);

        // Only real inserts that accepted something notify, so simulations during planning never
        // fire the callback.
        if (mode == Actionable.MODULATE && accepted > 0) {
            this.inserted.run();
        }

        return accepted;
    }
}
