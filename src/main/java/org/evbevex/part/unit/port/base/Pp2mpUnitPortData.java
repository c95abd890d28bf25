/*
 * Holds a save callback and a sync callback and runs both after each change passed to update.
 */
package org.evbevex.part.unit.port.base;

public class Pp2mpUnitPortData {
    private final Runnable markForSave;
    private final Runnable markForUpdate;


    public Pp2mpUnitPortData(Runnable markForSave, Runnable markForUpdate) {
        this.markForSave = markForSave;
        this.markForUpdate = markForUpdate;
    }

    /**
     * The change runs first, so the save and sync that follow include it.
     */
    public void update(Runnable update) {
        update.run();
        markForSave.run();
        markForUpdate.run();
    }

}
