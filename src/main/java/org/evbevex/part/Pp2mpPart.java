package org.evbevex.part;

import appeng.api.networking.IGrid;
import appeng.api.networking.IManagedGridNode;

import org.jspecify.annotations.Nullable;

public interface Pp2mpPart {

    IManagedGridNode getMainNode();

    short getFrequency();

    default @Nullable IGrid grid() {
        return getMainNode().getGrid();
    }

    /**
     * A zero version never equals anything, including another zero.
     */
    default boolean versionEq(short v1, short v2) {
        return v1 != 0 && v1 == v2;
    }

    default boolean validFrequency() {
        return getFrequency() != 0;
    }

    default boolean noFrequency() {
        return getFrequency() == 0;
    }
}
