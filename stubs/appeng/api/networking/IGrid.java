// Stand-in for AE2's appeng.api.networking.IGrid: only the members this mod calls.
package appeng.api.networking;

import appeng.api.networking.energy.IEnergyService;
import appeng.api.networking.storage.IStorageService;
import appeng.api.networking.ticking.ITickManager;
import java.util.Set;

public interface IGrid {
    <T> T getService(Class<T> serviceClass);

    /** Owners of the nodes in this grid whose class is exactly machineClass. */
    <T> Set<T> getMachines(Class<T> machineClass);

    Iterable<IGridNode> getNodes();

    ITickManager getTickManager();

    IStorageService getStorageService();

    IEnergyService getEnergyService();
}
