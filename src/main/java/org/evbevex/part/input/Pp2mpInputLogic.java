/*
 * Receives crafting pushes for a point-to-multipoint input part and hands the work to task
 * endpoints on the same grid frequency. A push either goes straight to one endpoint picked by
 * TaskEndpointSelector, or is stored in the part data as a batch plan that dispatchBatchTask sends
 * out one unit at a time over later ticks. Batch progress lives in the part data: the batch task,
 * an in-flight record and the round-robin cursor. The scan position, backoff and compiled-pattern
 * cache are held only in memory. Before each batch offer the in-flight record is saved, so an
 * interrupted dispatch can be resumed under the same derived task id. A dispatch is then committed
 * and acknowledged in that order.
 */
package org.evbevex.part.input;

import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.IGrid;
import appeng.api.networking.IManagedGridNode;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.core.settings.TickRates;
import appeng.me.helpers.MachineSource;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.world.level.Level;

import org.evbevex.Ae2bcMod;
import org.evbevex.core.dispatch.RoundRobinPolicy;
import org.evbevex.core.dispatch.TaskAllocationMode;
import org.evbevex.core.dispatch.TaskEndpointSelector;
import org.evbevex.core.dispatch.TaskSplitMode;
import org.evbevex.fake_crafting_converter.FakeCraftingConverterBlockEntity;
import org.evbevex.part.general.Pp2mpGridService;
import org.evbevex.part.general.Pp2mpReceiveTarget;
import org.evbevex.part.general.Pp2mpTickWake;
import org.evbevex.part.task.Pp2mpTaskEndpoint;
import org.evbevex.pattern.MaterialOutputModeResolver;
import org.evbevex.pattern.Pp2mpTaskBatch;
import org.evbevex.pattern.Pp2mpTaskPlan;
import org.evbevex.storage.ReceiveInventory;
import org.jetbrains.annotations.Nullable;

public class Pp2mpInputLogic {
    /**
     * Caps endpoint attempts per dispatch call, counting the resumed in-flight retry. With 100
     * endpoints, one scan pass covers 64 endpoints in one tick and the other 36 in a later one.
     */
    private static final int MAX_BATCH_ATTEMPTS_PER_TICK = 64;

    private final IManagedGridNode mainNode;
    private final Pp2mpInputPart part;
    private final IActionSource actionSource;
    private final ReceiveInventory recoveryInventory;
    private final Pp2mpTickWake tickWake = new Pp2mpTickWake();
    /**
     * Guards against re-entry: while dispatchAvailableBatches runs, any nested dispatchBatchTask
     * call returns false.
     */
    private boolean dispatching;
    private long lastDispatchTick = Long.MIN_VALUE;
    /**
     * State of a scan pass that can span several ticks. The cursor is the next endpoint index to
     * try, and remaining counts the endpoints still to visit in this pass. The progress flag
     * records whether any unit was dispatched during the pass.
     */
    private int batchScanCursor;
    private int batchScanRemaining;
    private boolean batchScanProgress;
    /**
     * Endpoint list, allocation mode and batch root the current pass was started for; a mismatch
     * on any of them restarts the pass.
     */
    private @Nullable List<Pp2mpTaskEndpoint> batchScanEndpoints;
    private @Nullable TaskAllocationMode batchScanMode;
    private @Nullable java.util.UUID batchScanRoot;
    /**
     * Backoff after a fruitless pass: batchRetryTick is the first game tick at which dispatch is
     * attempted again.
     */
    private int batchRetryDelay;
    private long batchRetryTick = Long.MIN_VALUE;
    /**
     * Cache of the restored batch pattern and its input template, keyed by the stored definition
     * and the level.
     */
    private @Nullable AEItemKey compiledDefinition;
    private @Nullable Level compiledLevel;
    private @Nullable IPatternDetails compiledPattern;
    private Pp2mpTaskPlan.@Nullable InputTemplate compiledInputs;

    /**
     * Recovered inputs go to targets found through the grid and this part's frequency. Every key
     * is allowed, the per-key callback does nothing, and wakeBatchDispatcher is passed as the
     * final callback.
     */
    public Pp2mpInputLogic(Pp2mpInputPart part, IManagedGridNode mainNode) {
        this.part = part;
        this.mainNode = mainNode;
        this.actionSource = new MachineSource(mainNode::getNode);
        var receiveTarget = new Pp2mpReceiveTarget(mainNode::getGrid, this.part::getFrequency);
        this.recoveryInventory = new ReceiveInventory(
                receiveTarget::findInventory,
                receiveTarget::findStrategies,
                key -> true,
                (key, amount) -> {},
                actionSource,
                this::wakeBatchDispatcher);
    }

    /**
     * Only one batch can be held at a time. Plans are refused while a batch is stored, while
     * recovery still holds items, or while the node is inactive or unfrequenced. Otherwise plans
     * are accepted when at least one endpoint is both operational and accepting tasks.
     */
    public boolean canAcceptPlans() {
        if (part.getData().hasBatchTask() || !part.getData().getInputRecovery().isEmpty()) {
            return false;
        }
        if (!mainNode.isActive() || part.noFrequency()) {
            if (Ae2bcMod.LOGGER.isDebugEnabled()) {
                Ae2bcMod.LOGGER.debug("[P2MP Task] acceptsPlans=false active={} frequency={}",
                        mainNode.isActive(), part.getFrequency());
            }
            return false;
        }
        return hasAvailableEndpoint();
    }

    public boolean pushPattern(IPatternDetails pattern, KeyCounter[] inputs) {
        if (part.getData().hasBatchTask() || !part.getData().getInputRecovery().isEmpty()) {
            return false;
        }
        if (pattern == null || inputs == null) {
            if (Ae2bcMod.LOGGER.isDebugEnabled()) {
                Ae2bcMod.LOGGER.debug("[P2MP Task] input rejected: patternOrInputsNull pattern={} inputs={}",
                        pattern != null, inputs != null);
            }
            return false;
        }
        if (!mainNode.isActive() || part.noFrequency()) {
            if (Ae2bcMod.LOGGER.isDebugEnabled()) {
                Ae2bcMod.LOGGER.debug("[P2MP Task] input rejected: inactive={} frequency={}",
                        !mainNode.isActive(), part.getFrequency());
            }
            return false;
        }
        // A plan is only resolved in BATCH mode or when Pp2mpTaskPlan.requiresPlanning asks for
        // it. Otherwise plan stays null and the pushed pattern and inputs are sent as they are.
        var splitMode = part.getData().getConfig().taskSplitMode();
        Pp2mpTaskPlan plan = null;
        try {
            if (splitMode == TaskSplitMode.BATCH || Pp2mpTaskPlan.requiresPlanning(pattern, inputs)) {
                var level = part.getLevel();
                if (level == null) {
                    return false;
                }
                plan = Pp2mpTaskPlan.resolve(pattern, inputs, level, splitMode);
            }
        } catch (RuntimeException exception) {
            if (Ae2bcMod.LOGGER.isDebugEnabled()) {
                Ae2bcMod.LOGGER.debug("[P2MP Batch] unsupported batch: {}", exception.getMessage());
            }
            return false;
        }
        // Plans are stored for tick-by-tick dispatch in BATCH mode, or in any other mode when they
        // span more than one unit, for example four. A one-unit plan outside BATCH mode falls
        // through and is sent at once using plan.details() and plan.inputs().
        if (plan != null && (splitMode == TaskSplitMode.BATCH || plan.totalUnits() > 1L)) {
            if (!hasAvailableEndpoint()) {
                return false;
            }
            // A fresh random root id makes every task id later derived by batchTaskId unique to
            // this batch. The old scan is discarded, and the dispatcher is woken so it does not
            // wait out any backoff.
            part.getData().setBatchTask(plan.pattern(), plan.inputs(), plan.totalUnits(), java.util.UUID.randomUUID());
            resetBatchScan();
            part.getHost().markForSave();
            wakeBatchDispatcher();
            return true;
        }

        var dispatchedPattern = plan == null ? pattern : plan.details();
        var dispatchedInputs = plan == null ? inputs : plan.inputs();
        if (!Pp2mpTaskBatch.hasValidPrimaryOutput(dispatchedPattern)) {
            return false;
        }
        var endpoints = getAllEndpoints();
        if (endpoints.isEmpty()) {
            if (Ae2bcMod.LOGGER.isDebugEnabled()) {
                Ae2bcMod.LOGGER.debug("[P2MP Task] input rejected: no available endpoint");
            }
            return false;
        }
        var mode = part.getData().getConfig().taskAllocationMode();
        // One task id is shared by every endpoint attempt of this push. The ticket lookup in
        // tryAcceptTaskWithTickets therefore sees any converter that already owns this id.
        var taskId = UUID.randomUUID();
        // The selector tries endpoint indices from a start chosen by mode and the saved cursor,
        // calling the lambda until one accepts. A negative result is handled below as every
        // endpoint refusing.
        var choice = TaskEndpointSelector.select(
                mode,
                part.getData().getRoundRobinCursor(),
                endpoints.size(),
                bound -> ThreadLocalRandom.current().nextInt(bound),
                index -> {
                    var endpoint = endpoints.get(index);
                    var accepted = tryAcceptTaskWithTickets(endpoint, dispatchedPattern, dispatchedInputs, taskId);
                    if (Ae2bcMod.LOGGER.isDebugEnabled()) {
                        Ae2bcMod.LOGGER.debug("[P2MP Task] endpoint attempt index={} type={} id={} accepted={}",
                                index, endpoint.getClass().getSimpleName(), endpoint.getEndpointId(), accepted);
                    }
                    return accepted;
                });
        if (choice < 0) {
            if (Ae2bcMod.LOGGER.isDebugEnabled()) {
                Ae2bcMod.LOGGER.debug("[P2MP Task] input rejected: all endpoints refused");
            }
            return false;
        }
        // The persisted cursor is moved on from the index that accepted, through RoundRobinPolicy,
        // so the next push starts its search from there.
        part.getData().setRoundRobinCursor(RoundRobinPolicy.advance(choice, endpoints.size()));
        part.getHost().markForSave();
        if (Ae2bcMod.LOGGER.isDebugEnabled()) {
            Ae2bcMod.LOGGER.debug("[P2MP Task] input accepted endpointIndex={} endpointCount={}",
                    choice, endpoints.size());
        }
        return true;
    }

    /**
     * Cancels any stored batch. Inputs are recovered at once only when no dispatch is in flight.
     * Otherwise the dispatcher first resolves the in-flight attempt and then recovers them in its
     * cancel step. The reset then cascades to every output and manager on the same frequency.
     */
    public void resetTaskState() {
        resetBatchScan();
        var data = part.getData();
        if (data.hasBatchTask()) {
            data.setBatchCancelRequested(true);
            if (data.getBatchInFlightEndpointId() == null) {
                data.recoverBatchInputs();
            }
        }
        part.getHost().markForSave();
        wakeBatchDispatcher();
        if (mainNode.getGrid() instanceof IGrid grid && !part.noFrequency()) {
            var service = Pp2mpGridService.get(grid);
            var frequency = part.getFrequency();
            service.getOutputs(frequency).forEach(output -> output.getLogic().resetTaskState());
            service.getManagers(frequency).forEach(manager -> manager.getLogic().resetTaskState());
        }
    }

    /**
     * The in-flight unit's inputs are left out of the report when its endpoint can no longer be
     * found or has already accepted that task. They still count as stored while the endpoint
     * exists but has not accepted.
     */
    public Map<AEKey, Long> storedInputs() {
        var data = part.getData();
        var excludeCommittedAttemptingEndpoint = data.getBatchInFlightEndpointId() != null;
        if (excludeCommittedAttemptingEndpoint) {
            var endpoint = findEndpoint(getAllEndpoints(), data.getBatchInFlightEndpointId());
            excludeCommittedAttemptingEndpoint = endpoint == null
                    || endpoint.hasAcceptedTask(batchTaskId(data.getBatchInFlightCursor()));
        }
        return data.storedInputs(excludeCommittedAttemptingEndpoint);
    }

    public boolean dispatchBatchTask() {
        var level = part.getLevel();
        if (dispatching) {
            return false;
        }
        if (level == null) {
            resetBatchScan();
            return false;
        }
        // The tick is recorded before dispatching, so even a call that throws uses up this tick's
        // single dispatch.
        var now = level.getGameTime();
        if (lastDispatchTick == now) {
            return false;
        }
        lastDispatchTick = now;
        dispatching = true;
        try {
            return dispatchAvailableBatches(now);
        } catch (IllegalArgumentException | ArithmeticException exception) {
            resetBatchScan();
            if (Ae2bcMod.LOGGER.isDebugEnabled()) {
                Ae2bcMod.LOGGER.debug("[P2MP Batch] dispatch paused: {}", exception.getMessage());
            }
            return false;
        } finally {
            dispatching = false;
        }
    }

    private boolean dispatchAvailableBatches(long now) {
        var data = part.getData();
        if (!data.hasBatchTask() || !mainNode.isActive() || part.noFrequency()) {
            resetBatchScan();
            return false;
        }
        var grid = mainNode.getGrid();
        var level = part.getLevel();
        if (grid == null || level == null) {
            resetBatchScan();
            return false;
        }
        var endpoints = getAllEndpoints();
        var definition = data.getBatchPattern();
        if (!data.hasBatchTask() || definition == null) {
            resetBatchScan();
            return false;
        }
        var mode = data.getConfig().taskAllocationMode();
        // The comparison is by reference. Any new endpoint list instance, mode or root object
        // starts a fresh pass.
        if (batchScanEndpoints != endpoints || batchScanMode != mode || batchScanRoot != data.getBatchRootId()) {
            resetBatchScan();
            batchScanEndpoints = endpoints;
            batchScanMode = mode;
            batchScanRoot = data.getBatchRootId();
        }
        // Backoff is skipped when a cancel is pending or an in-flight dispatch needs resolving, so
        // neither waits for the retry tick.
        if (now < batchRetryTick && !data.isBatchCancelRequested() && data.getBatchInFlightEndpointId() == null) {
            return false;
        }
        // compiledPattern also rebuilds compiledInputs when the cache is stale, so the template
        // must be read after this call.
        var pattern = compiledPattern(definition, level);
        var inputTemplate = compiledInputs;
        if (inputTemplate == null) {
            throw new IllegalStateException("Missing compiled batch inputs");
        }
        var progress = false;
        var attempts = 0;
        // Resume a dispatch that was interrupted before it was acknowledged.
        if (data.getBatchInFlightEndpointId() != null) {
            // If the in-flight endpoint is missing, or its id is ambiguous, nothing further runs
            // this tick. The in-flight record is kept and retried on later ticks.
            var endpoint = findEndpoint(endpoints, data.getBatchInFlightEndpointId());
            if (endpoint == null) {
                resetBatchScan();
                return false;
            }
            var taskId = batchTaskId(data.getBatchInFlightCursor());
            // Four cases follow. A committed attempt only needs acknowledging. An endpoint that
            // already holds the task is committed. A cancel drops the unaccepted attempt.
            // Otherwise the same endpoint is retried under the same task id, and that retry counts
            // against the per-tick cap.
            if (data.isBatchInFlightCommitted()) {
                finishBatchAcknowledgement(endpoint, taskId);
                progress = true;
            } else if (endpoint.hasAcceptedTask(taskId)) {
                commitBatchDispatch(inputTemplate, endpoint, taskId, endpoints.indexOf(endpoint), endpoints.size());
                progress = true;
            } else if (data.isBatchCancelRequested()) {
                data.clearBatchInFlight();
            } else {
                attempts++;
                inputTemplate.validate(data.getBatchInputs());
                if (tryDispatchBatch(pattern, endpoint, taskId, inputTemplate)) {
                    commitBatchDispatch(inputTemplate, endpoint, taskId, endpoints.indexOf(endpoint), endpoints.size());
                    progress = true;
                } else {
                    data.clearBatchInFlight();
                }
            }
            part.getHost().markForSave();
        }
        // The cancel step runs only after any in-flight attempt has been resolved above, so
        // recovery never includes inputs an endpoint already took.
        if (data.isBatchCancelRequested()) {
            data.recoverBatchInputs();
            resetBatchScan();
            part.getHost().markForSave();
            return true;
        }
        if (!data.hasBatchTask() || endpoints.isEmpty()) {
            resetBatchScan();
            return progress;
        }
        // A new pass starts at an index from the selector and plans to visit each endpoint exactly
        // once.
        if (batchScanRemaining == 0) {
            batchScanCursor = TaskEndpointSelector.start(mode, data.getRoundRobinCursor(), endpoints.size(),
                    bound -> ThreadLocalRandom.current().nextInt(bound));
            batchScanRemaining = endpoints.size();
            batchScanProgress = false;
        }
        // With 10 endpoints left in the pass and one resumed retry, the limit is min(10, 63) = 10.
        var limit = Math.min(batchScanRemaining, MAX_BATCH_ATTEMPTS_PER_TICK - attempts);
        java.util.UUID taskId = null;
        // The loop also stops as soon as the batch is finished, since acknowledging the last unit
        // clears the batch task.
        for (var attempt = 0; attempt < limit && data.hasBatchTask(); attempt++) {
            var index = batchScanCursor;
            // The cursor wraps: with 5 endpoints, index 4 is followed by 0.
            batchScanCursor = (batchScanCursor + 1) % endpoints.size();
            batchScanRemaining--;
            var endpoint = endpoints.get(index);
            if (!endpoint.isOperational() || !endpoint.canAcceptTask()) {
                continue;
            }
            var endpointId = endpoint.getEndpointId();
            if (endpointId == null) {
                continue;
            }
            // The in-flight record is saved before the offer. If the game stops mid-offer, the
            // resume branch above finds the same endpoint and cursor, and so rebuilds the same
            // task id.
            data.setBatchInFlight(endpointId, 1, data.getBatchCursor());
            part.getHost().markForSave();
            // An endpoint that refuses leaves the id unchanged for the next one. After a commit
            // the id is cleared, so the next unit derives its own id from the batch cursor at that
            // point.
            if (taskId == null) {
                taskId = batchTaskId(data.getBatchCursor());
            }
            // Stored batch inputs are checked against the compiled template before every offer.
            inputTemplate.validate(data.getBatchInputs());
            if (!tryDispatchBatch(pattern, endpoint, taskId, inputTemplate)) {
                data.clearBatchInFlight();
                part.getHost().markForSave();
                continue;
            }
            commitBatchDispatch(inputTemplate, endpoint, taskId, index, endpoints.size());
            progress = true;
            taskId = null;
        }
        batchScanProgress |= progress;
        if (!data.hasBatchTask()) {
            resetBatchScan();
        } else if (batchScanRemaining == 0) {
            // At the end of a pass, progress clears the backoff. A fruitless pass grows the delay
            // to one more than the larger of the last delay and the configured minimum, capped at
            // the maximum. With a minimum of 5 and a maximum of 120, successive empty passes wait
            // 6, 7, 8 … up to 120 ticks.
            if (batchScanProgress) {
                batchRetryDelay = 0;
                batchRetryTick = Long.MIN_VALUE;
            } else {
                // Back off after a full scan without progress.
                batchRetryDelay = Math.clamp(
                        TickRates.Interface.getMax(), 1, Math.max(batchRetryDelay, TickRates.Interface.getMin()) + 1);
                batchRetryTick = now + batchRetryDelay;
            }
        }
        return progress;
    }

    /**
     * True while a pass is unfinished or the last pass made progress, so another dispatch is worth
     * attempting soon.
     */
    boolean needsFastBatchTick() {
        return batchScanRemaining > 0 || batchScanProgress;
    }

    /**
     * Clears the scan key and position and also drops any backoff, so the next dispatch starts a
     * fresh pass immediately.
     */
    void resetBatchScan() {
        batchScanCursor = 0;
        batchScanRemaining = 0;
        batchScanProgress = false;
        batchScanEndpoints = null;
        batchScanMode = null;
        batchScanRoot = null;
        batchRetryDelay = 0;
        batchRetryTick = Long.MIN_VALUE;
    }

    // Returns the single endpoint with the given id, or null if none or several match.
    static @Nullable Pp2mpTaskEndpoint findEndpoint(List<Pp2mpTaskEndpoint> endpoints, @Nullable String id) {
        // Ids without the "v2|" prefix never match.
        if (id == null || !id.startsWith("v2|")) {
            return null;
        }
        Pp2mpTaskEndpoint result = null;
        for (var endpoint : endpoints) {
            if (id.equals(endpoint.getEndpointId())) {
                if (result != null) {
                    return null;
                }
                result = endpoint;
            }
        }
        return result;
    }

    // Deterministic task id derived from the batch root and cursor.
    private UUID batchTaskId(long sequence) {
        // The UUID is name-based, so the same root and cursor always produce the same id. A
        // resumed or retried offer therefore reuses the id an endpoint may already hold.
        return UUID.nameUUIDFromBytes(
                (part.getData().getBatchRootId() + ":" + sequence).getBytes(StandardCharsets.UTF_8));
    }

    private boolean tryDispatchBatch(
            IPatternDetails pattern, Pp2mpTaskEndpoint endpoint, UUID taskId, Pp2mpTaskPlan.InputTemplate inputs) {
        // An endpoint that already holds this task counts as accepted, which makes repeated offers
        // of one unit harmless.
        if (endpoint.hasAcceptedTask(taskId)) {
            return true;
        }
        // Patterns with fake inputs go through the converter-ticket path using the template's
        // offered counters. Other patterns hand the whole template to tryAcceptBatch.
        var hasFakeInputs = MaterialOutputModeResolver.hasFakeInputs(pattern);
        var accepted = hasFakeInputs
                ? tryAcceptTaskWithTickets(endpoint, pattern, inputs.offer(), taskId)
                : endpoint.tryAcceptBatch(inputs, actionSource, taskId);
        if (accepted) {
            // The receipt is held until finishBatchAcknowledgement calls acknowledgeBatch for the
            // same id.
            endpoint.holdBatchReceipt(taskId);
        }
        return accepted;
    }

    private boolean tryAcceptTaskWithTickets(
            Pp2mpTaskEndpoint endpoint, IPatternDetails pattern, KeyCounter[] inputs, UUID taskId) {
        if (endpoint.hasAcceptedTask(taskId)) {
            return true;
        }
        if (!MaterialOutputModeResolver.hasFakeInputs(pattern)) {
            return endpoint.tryAcceptTask(pattern, inputs, actionSource, taskId);
        }

        var grid = mainNode.getGrid();
        if (grid == null) {
            return false;
        }

        // If a converter already owns tickets for this task id, they are reused without planning
        // again. Should the endpoint refuse, those tickets are cancelled.
        var existingConverter = FakeCraftingConverterBlockEntity.findTaskOwner(grid, taskId);
        if (existingConverter != null) {
            var accepted = endpoint.tryAcceptTask(pattern, inputs, actionSource, taskId);
            if (!accepted) {
                existingConverter.cancelTaskTickets(taskId, false);
            }
            return accepted;
        }

        // The endpoint is checked before new tickets are planned, so no converter inputs are
        // reserved for an endpoint that cannot take the task.
        if (!endpoint.isOperational() || !endpoint.canAcceptTask()) {
            return false;
        }
        var service = Pp2mpGridService.get(grid);
        var converter = service.findFakeCraftingConverter(part.getFrequency());
        if (converter == null || !converter.getMainNode().isActive()) {
            return false;
        }
        var plan = converter.planTask(pattern, inputs);
        if (!plan.valid() || !plan.hasTickets() || !converter.acceptTaskInputs(taskId, plan)) {
            return false;
        }
        // The endpoint receives the converter plan's forwarded inputs rather than the original
        // counters. A refusal cancels the tickets just reserved.
        var accepted = endpoint.tryAcceptTask(pattern, plan.forwardedInputs(), actionSource, taskId);
        if (!accepted) {
            converter.cancelTaskTickets(taskId, false);
        }
        return accepted;
    }

    /**
     * Inputs are committed and the round-robin cursor advanced before the acknowledgement. A
     * resume that finds the attempt already committed goes straight to finishBatchAcknowledgement.
     */
    private void commitBatchDispatch(
            Pp2mpTaskPlan.InputTemplate inputs,
            Pp2mpTaskEndpoint endpoint,
            UUID taskId,
            int selectedIndex,
            int endpointCount) {
        var data = part.getData();
        data.commitBatchInputs(inputs);
        data.setRoundRobinCursor(RoundRobinPolicy.advance(selectedIndex, endpointCount));
        part.getHost().markForSave();
        finishBatchAcknowledgement(endpoint, taskId);
    }

    /**
     * Acknowledges the endpoint's receipt and clears the in-flight record. Once no units remain,
     * the batch and the compiled cache are cleared, and the next batch rebuilds the cache.
     */
    private void finishBatchAcknowledgement(Pp2mpTaskEndpoint endpoint, UUID taskId) {
        var data = part.getData();
        endpoint.acknowledgeBatch(taskId);
        data.clearBatchInFlight();
        if (data.getBatchRemainingUnits() == 0) {
            data.clearBatchTask();
            compiledDefinition = null;
            compiledPattern = null;
            compiledLevel = null;
            compiledInputs = null;
        }
        part.getHost().markForSave();
    }

    /**
     * Recovered inputs are drained only while the node is active, and the host is marked for
     * saving through the callback passed in.
     */
    public boolean drainInputRecovery() {
        if (!mainNode.isActive()) {
            return false;
        }
        return recoveryInventory.drainUntracked(part.getData().getInputRecovery(), part.getHost()::markForSave);
    }

    /**
     * Clears the backoff so the next dispatch is not held back, then alerts the tick waker for
     * this node.
     */
    public void wakeBatchDispatcher() {
        batchRetryDelay = 0;
        batchRetryTick = Long.MIN_VALUE;
        tickWake.alert(mainNode);
    }

    void resetTickWake() {
        tickWake.reset();
    }

    private List<Pp2mpTaskEndpoint> getAllEndpoints() {
        // Without a grid or a frequency there are no endpoints, so callers see an empty list.
        if (!(mainNode.getGrid() instanceof IGrid grid) || part.noFrequency()) {
            return List.of();
        }
        return Pp2mpGridService.get(grid).getEndpoints(part.getFrequency());
    }

    private boolean hasAvailableEndpoint() {
        for (var endpoint : getAllEndpoints()) {
            if (endpoint.isOperational() && endpoint.canAcceptTask()) {
                return true;
            }
        }
        return false;
    }

    private IPatternDetails compiledPattern(AEItemKey definition, Level level) {
        // The pattern is restored again whenever the definition differs by equals or the level
        // object changes. A new input template is built each time.
        if (compiledPattern == null || !definition.equals(compiledDefinition) || compiledLevel != level) {
            compiledPattern = Pp2mpTaskPlan.restore(definition, level);
            compiledDefinition = definition;
            compiledLevel = level;
            compiledInputs = new Pp2mpTaskPlan.InputTemplate(compiledPattern);
        }
        return compiledPattern;
    }
}
