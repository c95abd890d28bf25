// Stand-in for AE2's appeng.me.Grid: nodes, services, tick manager, an in-memory storage and an energy buffer.
// Tests and the launcher join nodes with Grid.join(...) and run server ticks with Grid.tickAll() (or grid.tick()).
package appeng.me;

import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;
import appeng.api.networking.GridServices;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.IGridServiceProvider;
import appeng.api.networking.energy.IEnergyService;
import appeng.api.networking.storage.IStorageService;
import appeng.api.networking.ticking.IGridTickable;
import appeng.api.networking.ticking.ITickManager;
import appeng.api.networking.ticking.TickRateModulation;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;
import appeng.api.networking.security.IActionSource;
import appeng.me.service.P2PService;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.network.chat.Component;

public final class Grid implements IGrid {
    private static final Set<Grid> LIVE = new LinkedHashSet<>();

    private final Set<GridNode<?>> nodes = new LinkedHashSet<>();
    private final Map<Class<?>, Object> services = new LinkedHashMap<>();
    private final TickManager tickManager = new TickManager();
    private final Storage storage = new Storage();
    private final Energy energy = new Energy();
    private boolean powered;

    Grid() {
        services.put(P2PService.class, new P2PService(this));
        services.putAll(GridServices.createServices(this));
        LIVE.add(this);
    }

    /** Moves every node of the given nodes' grids (and their stored contents) into the first node's grid. */
    public static Grid join(IGridNode... toJoin) {
        var target = (Grid) toJoin[0].getGrid();
        for (var node : toJoin) {
            var old = (Grid) node.getGrid();
            if (old != target) {
                for (var moved : List.copyOf(old.nodes)) {
                    old.remove(moved);
                    target.add(moved);
                }
                old.storage.stored.forEach(e -> target.storage.stored.add(e.getKey(), e.getLongValue()));
                old.storage.stored.clear();
            }
        }
        return target;
    }

    /** One server tick of every grid that has nodes. */
    public static void tickAll() {
        List.copyOf(LIVE).forEach(Grid::tick);
    }

    public void tick() {
        checkPower();
        providers().forEach(IGridServiceProvider::onServerStartTick);
        tickManager.tick();
        providers().forEach(IGridServiceProvider::onServerEndTick);
    }

    private List<IGridServiceProvider> providers() {
        return services.values().stream().filter(IGridServiceProvider.class::isInstance)
                .map(IGridServiceProvider.class::cast).toList();
    }

    void add(GridNode<?> node) {
        nodes.add(node);
        node.grid = this;
        LIVE.add(this);
        providers().forEach(p -> p.addNode(node, null));
        tickManager.add(node);
        node.gridChanged();
        if (powered) {
            node.stateChanged(IGridNodeListener.State.POWER);
        }
    }

    /** A grid with stored energy is powered; its nodes' listeners hear of each change. */
    public boolean isPowered() {
        return powered;
    }

    void checkPower() {
        if (powered != energy.stored > 0) {
            powered = !powered;
            List.copyOf(nodes).forEach(n -> n.stateChanged(IGridNodeListener.State.POWER));
        }
    }

    void remove(GridNode<?> node) {
        tickManager.entries.remove(node);
        providers().forEach(p -> p.removeNode(node));
        nodes.remove(node);
        node.grid = null;
        if (nodes.isEmpty()) {
            LIVE.remove(this);
        }
    }

    @Override
    public <T> T getService(Class<T> serviceClass) {
        return serviceClass.cast(services.get(serviceClass));
    }

    @Override
    public <T> Set<T> getMachines(Class<T> machineClass) {
        var result = new LinkedHashSet<T>();
        for (var node : nodes) {
            if (node.getOwner().getClass() == machineClass) {
                result.add(machineClass.cast(node.getOwner()));
            }
        }
        return result;
    }

    @Override
    public Iterable<IGridNode> getNodes() {
        return List.copyOf(nodes);
    }

    @Override
    public ITickManager getTickManager() {
        return tickManager;
    }

    @Override
    public IStorageService getStorageService() {
        return storage;
    }

    @Override
    public Energy getEnergyService() {
        return energy;
    }

    /** Per node tickable: its rate, next due tick and sleep state. */
    private static final class Ticking {
        final IGridTickable tickable;
        final int min, max;
        int rate;
        long last, due;
        boolean sleeping, alerted;

        Ticking(IGridTickable tickable, int min, int max, int rate, long now, boolean sleeping) {
            this.tickable = tickable;
            this.min = min;
            this.max = max;
            this.rate = rate;
            this.last = now;
            this.due = now + rate;
            this.sleeping = sleeping;
        }
    }

    private static final class TickManager implements ITickManager {
        final Map<IGridNode, Ticking> entries = new LinkedHashMap<>();
        long now;

        void add(GridNode<?> node) {
            var tickable = node.getService(IGridTickable.class);
            if (tickable != null) {
                var req = tickable.getTickingRequest(node);
                int rate = Math.clamp(req.initialTickRate(), req.minTickRate(), req.maxTickRate());
                entries.put(node, new Ticking(tickable, req.minTickRate(), req.maxTickRate(), rate, now, req.isSleeping()));
            }
        }

        void tick() {
            now++;
            for (var entry : List.copyOf(entries.entrySet())) {
                var t = entry.getValue();
                if (t.sleeping || t.due > now || entries.get(entry.getKey()) != t) {
                    continue;
                }
                t.alerted = false;
                var modulation = t.tickable.tickingRequest(entry.getKey(), (int) (now - t.last));
                t.last = now;
                switch (modulation) {
                    case IDLE -> t.rate = t.max;
                    case SLOWER -> t.rate = Math.min(t.max, t.rate + 1);
                    case URGENT -> t.rate = t.min;
                    case SLEEP -> t.sleeping = true;
                    case SAME -> {
                    }
                }
                // An alert that came during the call still wakes the device for the next tick.
                t.sleeping &= !t.alerted;
                t.due = t.alerted ? now + 1 : now + t.rate;
            }
        }

        @Override
        public boolean alertDevice(IGridNode node) {
            var t = entries.get(node);
            if (t == null) {
                return false;
            }
            t.sleeping = false;
            t.alerted = true;
            t.due = now + 1;
            return true;
        }

        @Override
        public boolean sleepDevice(IGridNode node) {
            var t = entries.get(node);
            if (t == null) {
                return false;
            }
            t.sleeping = true;
            return true;
        }

        @Override
        public boolean wakeDevice(IGridNode node) {
            var t = entries.get(node);
            if (t == null) {
                return false;
            }
            if (t.sleeping) {
                t.sleeping = false;
                t.due = now + t.rate;
            }
            return true;
        }
    }

    /** The grid's storage: one unlimited in-memory store. */
    private static final class Storage implements IStorageService, MEStorage {
        final KeyCounter stored = new KeyCounter();

        @Override
        public MEStorage getInventory() {
            return this;
        }

        @Override
        public KeyCounter getCachedInventory() {
            // Builds a fresh copy on each call, so inserts show at once; AE2 hands back a cache
            // that is refreshed once a tick.
            var copy = new KeyCounter();
            copy.addAll(stored);
            return copy;
        }

        @Override
        public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
            if (amount > 0 && mode == Actionable.MODULATE) {
                stored.add(what, amount);
            }
            return Math.max(0, amount);
        }

        @Override
        public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
            long taken = Math.clamp(stored.get(what), 0, Math.max(0, amount));
            if (taken > 0 && mode == Actionable.MODULATE) {
                stored.remove(what, taken);
                stored.removeZeros();
            }
            return taken;
        }

        @Override
        public void getAvailableStacks(KeyCounter out) {
            out.addAll(stored);
        }

        @Override
        public Component getDescription() {
            return Component.literal("ME network");
        }
    }

    /** The grid's energy buffer; empty with no capacity until a test or the launcher sets the fields (seen on the next tick). */
    public final class Energy implements IEnergyService {
        public double stored;
        public double capacity;

        @Override
        public double injectPower(double amt, Actionable mode) {
            double accepted = Math.clamp(capacity - stored, 0, Math.max(0, amt));
            if (mode == Actionable.MODULATE) {
                stored += accepted;
                checkPower();
            }
            return amt - accepted;
        }

        // PowerMultiplier.CONFIG is 1 here.
        @Override
        public double extractAEPower(double amount, Actionable mode, PowerMultiplier multiplier) {
            // The multiplier argument is ignored here; AE2 scales the requested and returned
            // amounts by it.
            double taken = Math.clamp(stored, 0, Math.max(0, amount));
            if (mode == Actionable.MODULATE) {
                stored -= taken;
                checkPower();
            }
            return taken;
        }
    }
}
