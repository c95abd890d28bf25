/*
 * Shared behaviour for parts that follow an input part by frequency. Input lookups go through the
 * grid's Pp2mpGridService, and a frequency change is applied and then announced to that service.
 */
package org.evbevex.part;

import appeng.api.networking.IGrid;
import appeng.parts.AEBasePart;

import java.util.function.BooleanSupplier;

import org.evbevex.part.general.Pp2mpGridService;
import org.evbevex.part.input.Pp2mpInputPart;
import org.jetbrains.annotations.Nullable;

public interface InputChildrenPart {

    short getFrequency();

    default @Nullable Pp2mpInputPart findInput(short frequency, @Nullable IGrid grid) {
        // Frequency 0 or a missing grid both mean no lookup is made and null is returned.
        return grid == null || frequency == 0 ? null : Pp2mpGridService.get(grid).findInput(frequency);
    }

    default void setFrequency(AEBasePart part,
                              short freq,
                              BooleanSupplier taskActive,
                              Runnable setFreq,
                              Runnable refreshConfig) {
        // A change is refused while taskActive reports true, and setting the current frequency
        // again does nothing, so no topology update is sent.
        if (taskActive.getAsBoolean() || this.getFrequency() == freq) {
            return;
        }

        // The grid is read before setFreq runs. The steps are: store the frequency, notify the
        // grid service if a grid exists, then refresh config.
        IGrid grid = part.getMainNode().getGrid();
        setFreq.run();
        if (grid != null) Pp2mpGridService.get(grid).topologyChanged();
        refreshConfig.run();
    }
}
