/*
 * Runs the task lifecycle of one endpoint part over a shared Pp2mpTaskData. beginTask records a
 * task's expected outputs, and returned products reported through onReturnedInserted are credited
 * against the records' remaining amounts. Leftover inputs and extracted stacks wait in recovery
 * maps. finishTaskIfComplete retires records once their inputs are delivered, recovery is drained
 * and any converter tickets are settled. Return scopes opened by beginReturn and closed by
 * endReturn hold back retirement and wake-ups until the outermost scope closes. Subclasses supply
 * the pending-input checks, input recovery, return mode and the change and end callbacks.
 */
package org.evbevex.part.task;

import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.IGrid;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.parts.AEBasePart;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

import org.evbevex.core.unit.ReturnMode;
import org.evbevex.fake_crafting_converter.FakeCraftingConverterBlockEntity;
import org.evbevex.part.general.Pp2mpGridService;
import org.evbevex.pattern.MaterialOutputModeResolver;
import org.evbevex.pattern.Pp2mpTaskBatch;
import org.evbevex.storage.ProductReturnMatcher;
import org.evbevex.storage.ReceiveInventory;
import org.jetbrains.annotations.Nullable;

public abstract class Pp2mpTaskLogic implements Pp2mpTaskEndpoint {
    private final AEBasePart owner;
    private final Supplier<@Nullable IGrid> gridSupplier;
    protected final Pp2mpTaskData task;
    private final Supplier<ReceiveInventory> receiveInventory;
    /**
     * Nesting depth of open return scopes; retirement waits while it is above zero.
     */
    private int returnDepth;
    /**
     * Stops finishTaskIfComplete from running again from inside a callback it triggers.
     */
    private boolean finishing;
    /**
     * Set when returned products newly complete a record, and consumed by wakeCompletionRetry once
     * no return scope is open.
     */
    private boolean completionWakeRequested;
    @Nullable
    private String endpointId;
    @Nullable
    private ResourceLocation endpointDimension;
    private long endpointPosition;
    @Nullable
    private String endpointKind;
    @Nullable
    private String endpointSide;

    protected Pp2mpTaskLogic(AEBasePart owner, Supplier<@Nullable IGrid> gridSupplier, Pp2mpTaskData task,
            Supplier<ReceiveInventory> receiveInventory) {
        this.owner = owner;
        this.gridSupplier = gridSupplier;
        this.task = task;
        this.receiveInventory = receiveInventory;
    }

    public final void refreshConfigurations() {
        var grid = gridSupplier.get();
        if (grid != null)
            Pp2mpGridService.get(grid).refreshConfigurations();
    }

    @Override
    public final boolean hasAcceptedTask(UUID taskId) {
        return taskId != null
                && (task.getBatchReceipt().matches(taskId)
                || task.getTasks().containsKey(taskId)
                || taskId.equals(task.getLastTaskId()));
    }

    @Override
    public final void holdBatchReceipt(UUID taskId) {
        task.getBatchReceipt().remember(taskId);
        owner.getHost().markForSave();
    }

    @Override
    public final void acknowledgeBatch(UUID taskId) {
        task.getBatchReceipt().acknowledge(taskId);
        owner.getHost().markForSave();
    }

    @Nullable
    protected final FakeCraftingConverterBlockEntity findFakeTaskConverter(UUID taskId) {
        var grid = gridSupplier.get();
        return grid == null ? null : FakeCraftingConverterBlockEntity.findTaskOwner(grid, taskId);
    }

    @Nullable
    protected final FakeCraftingConverterBlockEntity findFakeTaskConverter(IPatternDetails pattern,
                                                                            UUID taskId) {
        return MaterialOutputModeResolver.hasFakeInputs(pattern)
                ? findFakeTaskConverter(taskId)
                : null;
    }

    @Nullable
    protected final String createEndpointId(String kind, boolean center) {
        var blockEntity = owner.getBlockEntity();
        if (blockEntity == null)
            return null;
        var level = blockEntity.getLevel();
        var side = owner.getSide();
        if (level == null)
            return null;
        String sideName;
        if (center) {
            sideName = "center";
        } else if (side == null) {
            return null;
        } else {
            sideName = side.getName();
        }
        var dimension = level.dimension().location();
        long pos = blockEntity.getBlockPos().asLong();
        // 位置、维度、类型或朝向变化时才重建ID
        if (endpointId == null || !dimension.equals(endpointDimension)
                || pos != endpointPosition || !kind.equals(endpointKind)
                || !sideName.equals(endpointSide)) {
            endpointId = "v2|" + kind + "|" + dimension + "|" + pos + "|" + sideName;
            endpointDimension = dimension;
            endpointPosition = pos;
            endpointKind = kind;
            endpointSide = sideName;
        }
        return endpointId;
    }

    /**
     * Returns an empty set when there is no converter; otherwise returns the distinct keys the
     * converter lists as outputs of this task.
     */
    protected static Set<AEKey> getFakeTaskOutputKeys(@Nullable FakeCraftingConverterBlockEntity converter,
                                                      UUID taskId) {
        if (converter == null)
            return Set.of();
        Set<AEKey> keys = new HashSet<>();
        for (var output : converter.getTaskOutputs(taskId))
            keys.add(output.what());
        return keys;
    }

    /**
     * Returns whether the record's converter tickets are settled, so that the record can be
     * retired. Without a grid nothing can be checked, so it returns false; a record with no
     * converter has nothing to settle. On cancel the tickets are cancelled, and settlement counts
     * only once none remain. Otherwise the converter's task outputs are returned into the receive
     * inventory and that call's result is used. If no converter on the grid has the id, the record
     * keeps waiting.
     */
    private boolean settleTickets(Pp2mpTaskRecord record) {
        var grid = gridSupplier.get();
        if (grid == null)
            return false;
        var id = record.getId();
        var converterId = record.getConverterId();
        if (converterId == null)
            return true;
        for (var converter : grid.getMachines(FakeCraftingConverterBlockEntity.class)) {
            if (!converterId.equals(converter.getConverterId()))
                continue;
            if (task.isCancelRequested()) {
                converter.cancelTaskTickets(id);
                return !converter.hasTaskTickets(id);
            }
            return converter.returnTaskOutputs(id, receiveInventory.get());
        }
        return false;
    }

    protected abstract boolean hasPendingInputs();

    protected abstract void recoverPendingInputs();

    protected abstract ReturnMode returnMode();

    protected abstract void taskChanged();

    protected abstract void taskEnded();

    @Override
    public final boolean isTaskActive() {
        return task.isTaskActive();
    }

    /**
     * True while anything still ties the endpoint up: a live task, pending inputs, recovery or an
     * unacknowledged batch receipt.
     */
    public final boolean hasTaskState() {
        return task.isTaskActive()
                || hasPendingInputs()
                || task.hasRecovery()
                || task.getBatchReceipt().isPending();
    }

    /**
     * Refuses during retirement, inside a return scope, or while there are pending inputs,
     * recovery, an unacknowledged receipt or a cancel. With requireIdle false, a new task may join
     * tasks that are already running.
     */
    protected final boolean canStartTask(boolean requireIdle) {
        return !finishing
                && returnDepth == 0
                && !hasPendingInputs()
                && !task.hasRecovery()
                && !task.getBatchReceipt().isPending()
                && !task.isCancelRequested()
                && (!requireIdle || !task.isTaskActive());
    }

    /**
     * The plan's pending outputs become the record's declared amounts, and the converter is linked
     * by its id so its tickets can be settled later.
     */
    protected final void beginTask(Pp2mpTaskBatch.OutputPlan output,
                                   UUID id, @Nullable FakeCraftingConverterBlockEntity converter) {
        task.begin(output.pending(), output.primary(), id,
                converter == null ? null : converter.getConverterId());
        owner.getHost().markForSave();
        taskChanged();
    }

    /**
     * Nothing is allowed after a cancel. In UNBLOCKED mode any key is allowed while a task runs;
     * otherwise the key must match some record's declared outputs in the current mode.
     */
    public final boolean allowsReturned(@Nullable AEKey returned) {
        if (returned == null || !task.isTaskActive() || task.isCancelRequested())
            return false;
        var mode = returnMode();
        if (mode == ReturnMode.UNBLOCKED)
            return true;
        for (var record : task.getTasks().values()) {
            if (ProductReturnMatcher.find(returned,
                    record.getProgress().declared(), mode) != null) {
                return true;
            }
        }
        return false;
    }

    @Nullable
    public final Set<AEKey> exactReturnKeys() {
        if (returnMode() != ReturnMode.STRICT_FULL)
            return null;
        if (task.getTasks().size() == 1)
            return task.getTasks().values().iterator().next().getProgress().declared().keySet();
        Set<AEKey> result = new java.util.HashSet<>();
        for (var record : task.getTasks().values())
            result.addAll(record.getProgress().declared().keySet());
        return result;
    }

    public final void onReturnedInserted(@Nullable AEKey returned, long amount) {
        // Ignores returns after a cancel, with no task, a null key or a non-positive amount.
        if (!task.isTaskActive() || task.isCancelRequested() || returned == null || amount <= 0)
            return;
        var mode = returnMode();
        long remaining = amount;
        // Credits records in start order, and each takes at most what it still needs of the
        // matched key. For example, 10 returned against record A needing 4 and record B needing 8
        // leaves A at 0 and B at 2, with nothing left over. In UNBLOCKED mode matching is done as
        // STRICT_FULL, so a product counts only toward a record it strictly matches.
        for (var record : task.getTasks().values()) {
            if (remaining == 0)
                break;
            var matched = ProductReturnMatcher.find(returned,
                    record.getProgress().remaining(),
                    mode == ReturnMode.UNBLOCKED
                            ? ReturnMode.STRICT_FULL
                            : mode,
                    record.getPrimary());
            if (matched == null)
                continue;
            var accepted = Math.min(remaining, record.getProgress().remaining()
                    .getOrDefault(matched, 0L));
            record.getProgress().record(matched, accepted);
            remaining -= accepted;
            // add returns true only the first time, so a wake is requested only for a record that
            // has just become complete.
            if (!record.pending())
                completionWakeRequested |= task.getCompletions().add(record.getId());
        }
        // Saves only when some amount was credited.
        if (remaining != amount)
            owner.getHost().markForSave();
        finishTaskIfComplete();
        wakeCompletionRetry();
    }

    public final void beginReturn() {
        returnDepth++;
    }

    public final void endReturn() {
        // Throws when a close has no matching open. The last close runs the retirement and wake
        // that were held back during the scope.
        if (returnDepth <= 0)
            throw new IllegalStateException("Unbalanced task return scope");
        returnDepth--;
        finishTaskIfComplete();
        wakeCompletionRetry();
    }

    private void wakeCompletionRetry() {
        // Calls taskChanged once per requested wake, only when no return scope is open and a task
        // is still active. The flag is cleared even when no task remains.
        if (returnDepth != 0 || !completionWakeRequested)
            return;
        completionWakeRequested = false;
        if (task.isTaskActive())
            taskChanged();
    }

    public final void retainExtracted(GenericStack stack) {
        // Amounts of zero or less are ignored; addExact makes an overflowing total throw instead
        // of wrapping.
        if (stack.amount() > 0) {
            task.getExtractionRecovery().merge(stack.what(), stack.amount(), Math::addExact);
            owner.getHost().markForSave();
            taskChanged();
        }
    }

    public final boolean drainTaskRecovery() {
        // Returns whether either drain changed something. Input recovery is always drained as
        // untracked. Extraction recovery is drained as untracked once cancelled or idle, and
        // through drainRecovery while a task is still running. Retirement is retried afterwards
        // because the maps may now be empty.
        if (!task.hasRecovery() || !isOperational())
            return false;
        var inventory = receiveInventory.get();
        var changed = inventory.drainUntracked(task.getInputRecovery(), owner.getHost()::markForSave);
        changed |= task.isCancelRequested() || !task.isTaskActive()
                ? inventory.drainUntracked(task.getExtractionRecovery(), owner.getHost()::markForSave)
                : inventory.drainRecovery(task.getExtractionRecovery(), owner.getHost()::markForSave);
        finishTaskIfComplete();
        return changed;
    }

    protected final void finishTaskIfComplete() {
        // Does nothing while already finishing, inside a return scope, with no task, or with
        // recovery outstanding.
        if (finishing || returnDepth > 0 || !task.isTaskActive() || task.hasRecovery())
            return;
        finishing = true;
        try {
            boolean changed = false;
            // Removing through the iterator lets the completions set shrink while it is walked;
            // ids whose record is already gone are simply dropped.
            var iterator = task.getCompletions().iterator();
            while (iterator.hasNext()) {
                var id = iterator.next();
                var record = task.getTasks().get(id);
                if (record == null) {
                    iterator.remove();
                    continue;
                }
                // Because && binds tighter than ||, a record waits while it is the delivery task
                // with inputs still pending, or while it is still pending without a cancel.
                // settleTickets runs only when neither holds, so converter outputs are not
                // returned for a record that must still wait.
                if (record.getId().equals(task.getDeliveryId()) && hasPendingInputs()
                        || !task.isCancelRequested() && record.pending()
                        || !settleTickets(record)) {
                    continue;
                }
                iterator.remove();
                task.getTasks().remove(id);
                task.rememberCompletion(record.getId());
                changed = true;
            }
            // The end callbacks run once per pass, however many records were retired.
            if (changed) {
                task.afterCompletion();
                taskEnded();
                owner.getHost().markForSave();
                taskChanged();
            }
        } finally {
            // Reset even when a callback throws, so later calls are not blocked.
            finishing = false;
        }
    }

    public final void retryTaskCompletion() {
        finishTaskIfComplete();
    }

    @Override
    public final void resetTaskState() {
        // Recovers pending inputs, then cancels every live task: remaining amounts are cleared,
        // each record is queued for retirement, and tickets are settled at once where possible.
        // Clearing the converter id after a successful settlement makes later settleTickets calls
        // return true straight away.
        recoverPendingInputs();
        if (task.isTaskActive()) {
            task.setCancelRequested(true);
            for (var record : task.getTasks().values()) {
                record.getProgress().remaining().clear();
                task.getCompletions().add(record.getId());
                if (settleTickets(record))
                    record.setConverterId(null);
            }
        }
        owner.getHost().markForSave();
        taskChanged();
        finishTaskIfComplete();
    }

    protected static KeyCounter[] filterFakeTaskInputs(
            @Nullable FakeCraftingConverterBlockEntity converter,
            KeyCounter[] inputHolder,
            UUID taskId) {
        // Passes the inputs through unchanged when there is no converter; otherwise the converter
        // filters them for this task.
        return converter == null
                ? inputHolder
                : converter.filterTaskInputs(taskId, inputHolder);
    }
}
