/*
 * Moves resources into the grid's energy service and into the output and unit-manager parts on
 * this part's frequency, taking them from callers, from an adjacent source storage and from its
 * own pending buffer. tick ages the candidate snapshot and flushes the buffer. When active pull is
 * due, it also pulls up to the configured quantity of operations and restarts the cooldown from
 * the interval. Every transfer goes through plan, which tries energy first and then spreads the
 * rest over destinations from a round-robin cursor. The transferring flag blocks re-entry and
 * hides source-change callbacks caused by the part's own moves. Extracted amounts that cannot be
 * delivered go into the buffer, or else back to the source.
 */
package org.evbevex.part.resource_intake;

import appeng.api.config.Actionable;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;
import appeng.api.stacks.AEKeyTypes;
import appeng.api.storage.MEStorage;
import appeng.helpers.externalstorage.GenericStackInv;
import appeng.me.helpers.MachineSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;

import org.evbevex.Ae2bcMod;
import org.evbevex.common.Utils;
import org.evbevex.core.dispatch.ResourceTransferPlan;
import org.evbevex.core.dispatch.WorkBudget;
import org.evbevex.part.general.Pp2mpAdjacentTarget;
import org.evbevex.part.general.Pp2mpGridService;
import org.evbevex.part.general.Pp2mpResourceIntakeTarget;
import org.evbevex.part.output.Pp2mpOutputPart;
import org.evbevex.part.unit.manager.Pp2mpUnitManagerPart;

public final class Pp2mpResourceIntakeLogic {

    private static final int MAX_PULL_ENTRIES_PER_CYCLE = 64;
    private static final int MAX_DISTRIBUTION_ENTRIES_PER_TICK = 64;
    private static final int MAX_TARGET_VISITS = 256;
    private static final int SNAPSHOT_MAX_AGE = 200;

    private final Pp2mpResourceIntakePart part;
    private final GenericStackInv buffer;
    private final Pp2mpResourceIntakeTarget sourceTarget;
    private final MachineSource actionSource;
    private final Pp2mpResourceIntakeStorage intakeStorage;
    private final Pp2mpResourceIntakeEnergy energy;

    /**
     * Start index into the combined list of outputs followed by managers; it is reduced modulo the
     * current size before each use.
     */
    private int outputCursor;
    /**
     * Counts down by elapsed ticks; a pull happens once it reaches zero or less.
     */
    private int pullCooldown;
    /**
     * Grows without bound and is taken modulo the buffer size, so each flush resumes at the slot
     * after the last one visited.
     */
    private int pendingCursor;
    private List<AEKey> pullCandidates = List.of();
    private int pullCursor;
    /**
     * Ticks since the non-whitelist snapshot was rebuilt, capped at SNAPSHOT_MAX_AGE; reaching the
     * cap forces a rebuild.
     */
    private int snapshotAge;
    private boolean filterDirty = true;
    /**
     * Long.MIN_VALUE never matches a real generation, so the next refreshCandidates rebuilds.
     */
    private long snapshotGeneration = Long.MIN_VALUE;
    /**
     * Set when the pull cursor wraps or the source changes, which forces a rebuild of a
     * non-whitelist snapshot.
     */
    private boolean candidatesExhausted = true;
    /**
     * Set for the whole of tick and intake, so nested calls through storage callbacks return at
     * once.
     */
    private boolean transferring;

    public Pp2mpResourceIntakeLogic(Pp2mpResourceIntakePart part, GenericStackInv buffer) {
        this.part = part;
        this.buffer = buffer;
        this.actionSource = new MachineSource(part.getMainNode()::getNode);
        this.intakeStorage = new Pp2mpResourceIntakeStorage(this);
        this.energy = new Pp2mpResourceIntakeEnergy(part.getMainNode()::getGrid);
        var adjacentTarget = Pp2mpAdjacentTarget.forPart(part);
        // Content changes go through the transferring check, while other source changes invalidate
        // the snapshot directly.
        this.sourceTarget = new Pp2mpResourceIntakeTarget(adjacentTarget, this::onSourceContentsChanged, this::onSourceChanged);
    }

    public boolean tick(int ticksSinceLastCall) {
        if (this.transferring || !(this.part.getLevel() instanceof ServerLevel) || this.part.getMainNode().getGrid() == null) {
            return false;
        }

        this.transferring = true;
        try {
            // Widened to long so a huge tick delta cannot overflow; negative deltas add nothing.
            this.snapshotAge = (int) Math.min(SNAPSHOT_MAX_AGE, (long) this.snapshotAge + Math.max(0, ticksSinceLastCall));
            boolean activePull = this.part.getData().isActivePull();
            // The cooldown runs only while active pull is on; turning pull off resets it to 0, so
            // turning it back on pulls at once.
            this.pullCooldown = activePull ? this.pullCooldown - ticksSinceLastCall : 0;
            boolean pullDue = activePull && this.pullCooldown <= 0;
            var budget = new WorkBudget(MAX_TARGET_VISITS);
            var destinations = findDestinations();
            // When a pull is due, flushing is limited to half of the 256 target visits, so the
            // pull still gets budget.
            boolean changed = flushPending(destinations, pullDue ? budget.limitedTo(MAX_TARGET_VISITS / 2) : budget);
            if (pullDue) {
                changed |= pullFromSource(this.part.getData().getExtractionParam().getQuantity(), destinations, budget);
                // Math.max keeps at least one tick between pulls even if the interval is 0.
                this.pullCooldown = Math.max(1, this.part.getData().getExtractionParam().getInterval());
            }
            return changed;
        } finally {
            this.transferring = false;
        }
    }

    public void resetPullCooldown() {
        this.pullCooldown = 0;
    }

    public void onProviderFilterChanged() {
        this.filterDirty = true;
    }

    public void onSourceChanged() {
        this.candidatesExhausted = true;
        this.snapshotAge = SNAPSHOT_MAX_AGE;
        part.wake();
    }

    /**
     * Notifications raised by this part's own extractions and inserts are ignored, so they don't
     * throw away the snapshot it is iterating.
     */
    private void onSourceContentsChanged() {
        if (!this.transferring) {
            onSourceChanged();
        }
    }

    public void clearTarget() {
        sourceTarget.clear();
        resetCandidates();
    }

    private void resetCandidates() {
        pullCandidates = List.of();
        pullCursor = 0;
        snapshotGeneration = Long.MIN_VALUE;
        candidatesExhausted = true;
    }

    /**
     * True when any destination exists or the energy path can take some registered key type.
     */
    public boolean hasResourceTargets() {
        return !findDestinations().isEmpty()
                || AEKeyTypes.getAll().stream().anyMatch(energy::supports);
    }

    public boolean supportsResourceType(AEKeyType type) {
        return energy.supports(type) || !findDestinations().isEmpty();
    }

    public Pp2mpResourceIntakeStorage getResourceIntakeStorage() {
        return intakeStorage;
    }

    public long simulateIntake(AEKey what, long amount) {
        return intake(what, amount, false);
    }

    public long insertIntake(AEKey what, long amount) {
        return intake(what, amount, true);
    }

    /**
     * Simulation passes false for round-robin advance, so asking what fits never moves any cursor;
     * execution plans with advance and then runs the plan for its full amount.
     */
    private long intake(AEKey what, long amount, boolean execute) {
        if (this.transferring || what == null || amount <= 0 || !this.part.getData().getProviderFilter().allows(what)) {
            return 0L;
        }
        this.transferring = true;
        try {
            var plan = plan(what, amount, findDestinations(), new WorkBudget(MAX_TARGET_VISITS), execute);
            return execute ? plan.execute(plan.amount()) : plan.amount();
        } finally {
            this.transferring = false;
        }
    }

    /**
     * Destinations need an active node, a nonzero frequency and a grid.
     */
    private boolean isOperational() {
        return this.part.getMainNode().isActive()
                && this.part.getFrequency() != 0
                && this.part.getMainNode().getGrid() != null;
    }

    /**
     * maxOperations counts operations rather than raw amounts, and candidates are tried
     * round-robin from pullCursor across calls.
     */
    private boolean pullFromSource(int maxOperations, Destinations destinations, WorkBudget budget) {
        if (maxOperations <= 0 || budget.remaining() == 0) {
            return false;
        }
        refreshCandidates();
        int attempts = Math.min(MAX_PULL_ENTRIES_PER_CYCLE, pullCandidates.size());
        int movedOperations = 0;
        Map<AEKeyType, MEStorage> sources = new IdentityHashMap<>();
        for (int i = 0; i < attempts && budget.remaining() > 0 && movedOperations < maxOperations; i++) {
            // The source changed during the loop, so the snapshot is dropped and the loop stops;
            // the next pull rebuilds it.
            if (sourceTarget.generation() != snapshotGeneration) {
                resetCandidates();
                break;
            }
            var what = pullCandidates.get(pullCursor);
            pullCursor = (pullCursor + 1) % pullCandidates.size();
            // Wrapping to slot 0 means every candidate has been offered once, which lets
            // refreshCandidates rebuild the list.
            candidatesExhausted |= pullCursor == 0;
            if (!this.part.getData().getProviderFilter().allows(what)
                    || (destinations.isEmpty() && !energy.supports(what.getType()))) {
                continue;
            }
            // Only candidates that get past the filter and destination checks spend a visit here.
            if (!budget.tryUse()) {
                break;
            }
            // Caches the source per key type for this call, including null results, so each type
            // is looked up once.
            if (!sources.containsKey(what.getType())) {
                sources.put(what.getType(), sourceTarget.findSource(what.getType()));
            }
            var source = sources.get(what.getType());
            if (source == null) {
                continue;
            }
            // Enough for the remaining operations; with 3 operations left and 1000 per operation,
            // 3000 is requested, and the product saturates instead of overflowing.
            long requested = Utils.saturatingMultiply(
                    maxOperations - movedOperations,
                    Math.max(1L, what.getAmountPerOperation())
            );
            long available = Math.clamp(source.extract(what, requested, Actionable.SIMULATE, this.actionSource), 0L, requested);
            // Capping to what the buffer could hold means any part of the extraction that is not
            // delivered can be stored as pending.
            long safeAmount = simulateBufferInsert(what, available);
            var plan = plan(what, safeAmount, destinations, budget, true);
            if (plan.amount() <= 0) {
                continue;
            }
            // The real extraction may be less than planned, so the plan is executed with the
            // extracted amount.
            long extracted = Math.clamp(source.extract(what, plan.amount(), Actionable.MODULATE, this.actionSource), 0L, plan.amount());
            long inserted = plan.execute(extracted);
            if (extracted > inserted) {
                storePendingOrRestore(source, what, extracted - inserted);
            }
            // Progress is counted from the extracted amount and capped at maxOperations, which
            // ends the loop once the quantity is met.
            movedOperations = (int) Math.min(maxOperations, (long) movedOperations
                    + Utils.operationsFor(extracted, Math.max(1L, what.getAmountPerOperation())));
        }
        return movedOperations > 0;
    }

    /**
     * A whitelist with markers uses its markers as candidates and is rebuilt only when the source
     * generation or the filter changes. Otherwise the candidates are the source's stacks, also
     * rebuilt when the list was exhausted or the snapshot is old.
     */
    private void refreshCandidates() {
        var filter = this.part.getData().getProviderFilter();
        long generation = sourceTarget.generation();
        boolean invalid = generation != snapshotGeneration || filterDirty;
        boolean whitelist = filter.isWhitelist() && !filter.markers().isEmpty();
        if (invalid || (!whitelist && (candidatesExhausted || snapshotAge >= SNAPSHOT_MAX_AGE))) {
            var candidates = new LinkedHashSet<AEKey>();
            if (whitelist) {
                for (var slot = 0; slot < filter.markers().size(); slot++) {
                    var marker = filter.markers().getKey(slot);
                    if (marker != null) {
                        candidates.add(marker);
                    }
                }
            } else {
                Map<AEKeyType, MEStorage> storages = sourceTarget.findSources();
                // Identity set so a storage serving several key types is scanned once; a stack is
                // taken only when that storage is the source for its own type.
                Set<MEStorage> uniqueStorages = Collections.newSetFromMap(new IdentityHashMap<>());
                uniqueStorages.addAll(storages.values());
                for (var storage : uniqueStorages) {
                    for (var entry : storage.getAvailableStacks()) {
                        if (entry.getValue() > 0 && storages.get(entry.getKey().getType()) == storage) {
                            candidates.add(entry.getKey());
                        }
                    }
                }
            }
            pullCandidates = List.copyOf(candidates);
            // A routine rebuild keeps the cursor position modulo the new size; an invalidated or
            // empty list restarts at 0.
            pullCursor = invalid || candidates.isEmpty() ? 0 : Math.floorMod(pullCursor, candidates.size());
            snapshotGeneration = generation;
            filterDirty = false;
            snapshotAge = 0;
            candidatesExhausted = false;
        }
    }

    /**
     * Visits up to 64 slots per call from pendingCursor, stopping when the budget runs out.
     */
    private boolean flushPending(Destinations destinations, WorkBudget budget) {
        if (this.buffer.isEmpty()) {
            return false;
        }
        boolean changed = false;
        int attempts = Math.min(this.buffer.size(), MAX_DISTRIBUTION_ENTRIES_PER_TICK);
        for (int i = 0; i < attempts && budget.remaining() > 0; i++) {
            var slot = Math.floorMod(this.pendingCursor++, this.buffer.size());
            var stack = this.buffer.getStack(slot);
            if (stack == null || stack.amount() <= 0) {
                continue;
            }
            var plan = plan(stack.what(), stack.amount(), destinations, budget, true);
            long inserted = plan.execute(plan.amount());
            if (inserted > 0) {
                // Only the delivered amount leaves the slot; the rest stays pending for a later
                // flush.
                this.buffer.extract(slot, stack.what(), inserted, Actionable.MODULATE);
                changed = true;
            }
        }
        return changed;
    }

    private Destinations findDestinations() {
        var grid = this.part.getMainNode().getGrid();
        if (grid == null || !isOperational()) {
            return new Destinations(List.of(), List.of());
        }

        var service = Pp2mpGridService.get(grid);
        return new Destinations(
                service.getOutputs(this.part.getFrequency()),
                service.getManagers(this.part.getFrequency())
        );
    }

    /**
     * Each plan costs one visit. Energy is planned first, and only the remainder is offered to
     * destinations.
     */
    private ResourceTransferPlan plan(
            AEKey what,
            long amount,
            Destinations destinations,
            WorkBudget budget,
            boolean advanceRoundRobin
    ) {
        if (amount <= 0 || !budget.tryUse()) {
            return ResourceTransferPlan.empty();
        }

        long networkAmount = energy.insert(what, amount, Actionable.SIMULATE);
        var networkPlan = ResourceTransferPlan.leaf(
                networkAmount,
                offered -> energy.insert(what, offered, Actionable.MODULATE));
        var reservationPlan = planDistribution(
                what,
                amount - networkAmount,
                destinations,
                budget,
                advanceRoundRobin);
        return ResourceTransferPlan.combine(amount, List.of(networkPlan, reservationPlan), false);
    }

    /**
     * Mode 2 offers the full amount to every destination and keeps visiting even when nothing
     * remains. Modes 0 and 1 offer only what is still unplaced and stop once it is covered.
     */
    private ResourceTransferPlan planDistribution(
            AEKey what,
            long amount,
            Destinations destinations,
            WorkBudget budget,
            boolean advanceRoundRobin
    ) {
        if (amount <= 0 || destinations.isEmpty()) {
            return ResourceTransferPlan.empty();
        }

        int mode = this.part.getData().getDistributionMode();
        int start = Math.floorMod(this.outputCursor, destinations.size());
        var children = new ArrayList<ResourceTransferPlan>();
        long remaining = amount;
        int visited = 0;
        while (visited < destinations.size() && budget.remaining() > 0 && (mode == 2 || remaining > 0)) {
            int index = (start + visited) % destinations.size();
            var child = destinations.plan(index, what, mode == 2 ? amount : remaining, budget, advanceRoundRobin);
            visited++;
            if (child.amount() > 0) {
                children.add(child);
                // Math.min stops remaining from going negative when a child plans more than was
                // left.
                remaining -= Math.min(remaining, child.amount());
            }
        }
        if (advanceRoundRobin && visited > 0) {
            // If the budget ran out before every destination was visited, the next call continues
            // where this one stopped, whatever the mode.
            boolean resumable = visited < destinations.size() && budget.remaining() == 0;
            // With 4 destinations, start 1 and 2 visited: mode 0 moves the cursor to 3, mode 2 to
            // 2 and mode 1 to 0.
            this.outputCursor = mode == 0 || resumable
                    ? (start + visited) % destinations.size()
                    : mode == 2 ? (start + 1) % destinations.size() : 0;
        }
        return ResourceTransferPlan.combine(amount, children, mode == 2);
    }

    /**
     * Simulates insertion slot by slot into allowed slots and sums the results, capped at amount.
     */
    private long simulateBufferInsert(AEKey what, long amount) {
        long inserted = 0;
        for (var slot = 0; slot < this.buffer.size() && inserted < amount; slot++) {
            if (!this.buffer.isAllowedIn(slot, what)) {
                continue;
            }
            inserted += this.buffer.insert(slot, what, amount - inserted, Actionable.SIMULATE);
        }
        return Math.min(amount, inserted);
    }

    /**
     * Leftovers go to the buffer first, then back to the source, and whatever neither takes is
     * logged with the key, amount and block position.
     */
    private void storePendingOrRestore(MEStorage source, AEKey what, long amount) {
        long remaining = amount;
        for (var slot = 0; slot < this.buffer.size() && remaining > 0; slot++) {
            if (!this.buffer.isAllowedIn(slot, what)) {
                continue;
            }
            long inserted = this.buffer.insert(slot, what, remaining, Actionable.MODULATE);
            remaining -= Math.clamp(inserted, 0L, remaining);
        }
        if (remaining > 0) {
            long reinserted = source.insert(what, remaining, Actionable.MODULATE, this.actionSource);
            remaining -= Math.clamp(reinserted, 0L, remaining);
        }
        if (remaining > 0) {
            Ae2bcMod.LOGGER.error(
                    "Resource intake pending insertion recovery failed key={} amount={} at {}",
                    what,
                    remaining,
                    this.part.getBlockEntity().getBlockPos());
        }
    }

    /**
     * Destinations are indexed with all outputs first and then the managers.
     */
    private record Destinations(List<Pp2mpOutputPart> outputs, List<Pp2mpUnitManagerPart> managers) {

        private int size() {
            return this.outputs.size() + this.managers.size();
        }

        private boolean isEmpty() {
            return size() == 0;
        }

        /**
         * Only managers receive advanceRoundRobin.
         */
        private ResourceTransferPlan plan(int index, AEKey what, long amount, WorkBudget budget, boolean advanceRoundRobin) {
            // For example, with 2 outputs, index 3 selects manager 1.
            if (index < this.outputs.size()) {
                return this.outputs.get(index).getLogic().planProvider(what, amount, budget);
            }
            return this.managers.get(index - this.outputs.size())
                    .getLogic()
                    .planProvider(what, amount, budget, advanceRoundRobin);
        }
    }
}
