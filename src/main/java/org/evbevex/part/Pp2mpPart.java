/*
 * A shared view of a part that has a main grid node and a short frequency, where 0 means no
 * frequency is set.
 */
package org.evbevex.part;

import appeng.api.networking.IGrid;
import appeng.api.networking.IManagedGridNode;

import org.jspecify.annotations.Nullable;

public interface Pp2mpPart {

    IManagedGridNode getMainNode();

    short getFrequency();

    /**
     * Null when the node is not currently on a grid.
     */
    default @Nullable IGrid grid() {
        return getMainNode().getGrid();
    }

    /**
     * A zero id is unassigned and never equals anything, including another zero.
     */
    default boolean assignedEq(short id1, short id2) {
        return id1 != 0 && id1 == id2;
    }

    /**
     * validFrequency and noFrequency are exact opposites, and both test against 0.
     */
    default boolean validFrequency() {
        return getFrequency() != 0;
    }

    default boolean noFrequency() {
        return getFrequency() == 0;
    }
}
