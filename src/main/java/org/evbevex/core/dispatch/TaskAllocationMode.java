/*
 * Pairs each allocation mode with a fixed numeric id for storage and a lower-case name, and cycles
 * through the modes in declaration order.
 */
package org.evbevex.core.dispatch;

/**
 * Persisted strategy used to choose the endpoint that receives a task.
 */
public enum TaskAllocationMode {

    ROUND_ROBIN(0),
    RANDOM(1),
    PRIORITY(2);

    /**
     * The stored value that null2defaultOf matches, so changing an id would remap stored values.
     */
    public final int id;

    public final String name;

    TaskAllocationMode(int id) {
        this.id = id;
        this.name = this.name().toLowerCase();
    }

    public TaskAllocationMode next() {
        TaskAllocationMode[] values = TaskAllocationMode.values();
        // Wraps from PRIORITY back to ROUND_ROBIN.
        return values[(this.ordinal() + 1) % values.length];
    }

    /**
     * An unknown id falls back to ROUND_ROBIN.
     */
    public static TaskAllocationMode null2defaultOf(int id) {
        for (TaskAllocationMode mode : values()) {
            if (mode.id == id) {
                return mode;
            }
        }
        return ROUND_ROBIN;
    }
}
