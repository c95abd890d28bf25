/*
 * Tracks how much of each declared output is still owed. begin copies the outputs into both
 * declared and remaining, record subtracts delivered amounts from remaining, and pending reports
 * what is left. Both maps keep insertion order. The getters return the live maps, so changes made
 * by callers alter this state.
 */
package org.evbevex.core.dispatch;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One-shot progress for an arbitrary set of output primaries.
 *
 * <p>Progress uses the original primary object as its key.
 */
public final class TaskProgress<K> {

    private final Map<K, Long> declared = new LinkedHashMap<>();
    private final Map<K, Long> remaining = new LinkedHashMap<>();

    public Map<K, Long> declared() {
        return declared;
    }

    public Map<K, Long> remaining() {
        return remaining;
    }

    public void begin(Map<K, Long> outputs) {
        clear();
        declared.putAll(outputs);
        remaining.putAll(outputs);
    }

    /**
     * Returns false for an unknown or already finished key, and for a non-positive amount.
     * Overshoot removes the entry and keeps no surplus: with 5 left, recording 8 removes the key.
     */
    public boolean record(K primary, long amount) {
        Long left = remaining.get(primary);
        if (left == null || amount <= 0L) {
            return false;
        }
        if (amount >= left) {
            remaining.remove(primary);
        } else {
            remaining.put(primary, left - amount);
        }
        return true;
    }

    public boolean pending(K primary) {
        // A null key asks whether anything at all remains.
        return primary == null ? !remaining.isEmpty() : remaining.getOrDefault(primary, 0L) > 0L;
    }

    public void clear() {
        declared.clear();
        remaining.clear();
    }
}
