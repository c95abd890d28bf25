/*
 * Two split modes, each with a stable numeric id for storage, a lowercase name, cycling in
 * declaration order, and lookup by id.
 */
package org.evbevex.core.dispatch;

/**
 * Persisted strategy used to split a task's visible iterations.
 */
public enum TaskSplitMode {

    FULL(0),
    BATCH(1);

    public final int id;

    public final String name;

    TaskSplitMode(int id) {
        this.id = id;
        this.name = this.name().toLowerCase();
    }

    /**
     * Wraps from the last constant back to the first, so BATCH.next() is FULL.
     */
    public TaskSplitMode next() {
        TaskSplitMode[] values = TaskSplitMode.values();
        return values[(this.ordinal() + 1) % values.length];
    }

    /**
     * An id that matches no mode falls back to FULL instead of failing.
     */
    public static TaskSplitMode null2defaultOf(int id) {
        for (TaskSplitMode mode : values()) {
            if (mode.id == id) {
                return mode;
            }
        }
        return FULL;
    }
}
