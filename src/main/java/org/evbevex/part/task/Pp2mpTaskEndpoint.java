/*
 * Declares what a task endpoint offers to a dispatcher: identity and readiness checks, task
 * acceptance, batch receipt hooks and a reset. By default the receipt hooks do nothing, and batch
 * acceptance passes the template's pattern and offered inputs to tryAcceptTask.
 */
package org.evbevex.part.task;

import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.KeyCounter;

import java.util.UUID;

import org.evbevex.pattern.Pp2mpTaskPlan;
import org.jetbrains.annotations.Nullable;

public interface Pp2mpTaskEndpoint {
    @Nullable
    String getEndpointId();

    boolean isOperational();

    boolean canAcceptTask();

    boolean isTaskActive();

    boolean hasAcceptedTask(UUID taskId);

    default void holdBatchReceipt(UUID taskId) {}

    default void acknowledgeBatch(UUID taskId) {}

    boolean tryAcceptTask(
            IPatternDetails patternDetails,
            KeyCounter[] inputHolder,
            IActionSource source,
            UUID taskId);

    default boolean tryAcceptBatch(
            Pp2mpTaskPlan.InputTemplate input,
            IActionSource source,
            UUID taskId) {
        return tryAcceptTask(input.pattern(), input.offer(), source, taskId);
    }

    void resetTaskState();
}
