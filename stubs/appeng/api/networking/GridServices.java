// Stand-in for AE2's appeng.api.networking.GridServices: registered service classes, instantiated once per grid.
package appeng.api.networking;

import java.util.LinkedHashMap;
import java.util.Map;

public final class GridServices {
    private static final Map<Class<?>, Class<? extends IGridServiceProvider>> SERVICES = new LinkedHashMap<>();

    private GridServices() {
    }

    public static synchronized <T extends IGridServiceProvider> void register(Class<? super T> publicInterface, Class<T> implClass) {
        if (SERVICES.putIfAbsent(publicInterface, implClass) != null) {
            throw new IllegalStateException("Grid service already registered: " + publicInterface.getName());
        }
    }

    /** Builds each registered service for a new grid, through its (IGrid) constructor. */
    public static synchronized Map<Class<?>, IGridServiceProvider> createServices(IGrid grid) {
        var result = new LinkedHashMap<Class<?>, IGridServiceProvider>();
        SERVICES.forEach((key, impl) -> {
            try {
                // Only a constructor taking IGrid is tried here, unlike AE2, whose service
                // constructors may also take other registered grid services as arguments; any
                // other signature ends in the exception below.
                result.put(key, impl.getDeclaredConstructor(IGrid.class).newInstance(grid));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create grid service " + impl.getName(), e);
            }
        });
        return result;
    }
}
