/*
 * Wakes a grid node's ticking through the grid's tick manager, remembering the node and manager of
 * the last successful alert so repeat calls for the same pair do nothing. reset forgets the pair,
 * so the next alert asks the manager again.
 */
package org.evbevex.part.general;

import appeng.api.networking.IGridNode;
import appeng.api.networking.IManagedGridNode;
import appeng.api.networking.ticking.ITickManager;

import org.jetbrains.annotations.Nullable;

public final class Pp2mpTickWake {
    @Nullable
    private IGridNode pendingNode;
    @Nullable
    private ITickManager pendingManager;

    public void alert(IManagedGridNode mainNode) {
        var grid = mainNode.getGrid();
        var node = mainNode.getNode();
        // Without a grid or node there is nothing to alert, and the remembered pair is dropped.
        if (grid == null || node == null) {
            this.reset();
            return;
        }

        var manager = grid.getTickManager();
        if (node == this.pendingNode && manager == this.pendingManager) {
            return;
        }

        this.reset();
        // The pair is recorded only when alertDevice returns true, so a refused alert is retried
        // on the next call.
        if (manager.alertDevice(node)) {
            this.pendingNode = node;
            this.pendingManager = manager;
        }
    }

    public void reset() {
        this.pendingNode = null;
        this.pendingManager = null;
    }
}
