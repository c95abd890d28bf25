/*
 * Keeps, for one AE2 grid, lookup tables of this mod's parts and block entities, keyed by
 * frequency or by a combined frequency and unit id key. Adding or removing a node only sets flags;
 * every lookup first calls rebuildIfNeeded, which clears all tables and refills them from the
 * grid's nodes, so no lookup reads a stale table. Three flags drive the lazy work: dirty for the
 * rebuild, configDirty for refreshConfigurations and portOrderDirty for sorting output ports by
 * priority. The wake methods use the same lookups to alert devices through the grid's tick
 * manager.
 */
package org.evbevex.part.general;

import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridServiceProvider;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.evbevex.core.unit.UnitPortType;
import org.evbevex.fake_crafting_converter.FakeCraftingConverterBlockEntity;
import org.evbevex.part.Pp2mpKey;
import org.evbevex.part.input.Pp2mpInputPart;
import org.evbevex.part.output.Pp2mpOutputPart;
import org.evbevex.part.resource_intake.Pp2mpResourceIntakePart;
import org.evbevex.part.task.Pp2mpTaskEndpoint;
import org.evbevex.part.unit.manager.Pp2mpUnitManagerPart;
import org.evbevex.part.unit.port.base.Pp2mpUnitOutputTypePortPart;
import org.evbevex.part.unit.port.base.Pp2mpUnitPortPart;
import org.jetbrains.annotations.Nullable;

/**
 * Per-grid index of this mod's parts by frequency, and by frequency plus unit id. The index is
 * rebuilt lazily from the grid's nodes after the topology changed.
 */
public class Pp2mpGridService implements IGridServiceProvider {
    private final IGrid grid;
    /**
     * Handed to callers through getUnitIdGenerator and never reset by a rebuild.
     */
    private final Random unitIdGenerator = new Random();

    /**
     * Both flags start true, so the first lookup builds the tables and the first
     * refreshConfigurations call runs.
     */
    private boolean dirty = true;
    private boolean configDirty = true;
    /**
     * Set by every rebuild and by portOrderChanged; cleared only when getOutputPorts sorts.
     */
    private boolean portOrderDirty;

    /**
     * One input per frequency: putIfAbsent keeps the first node seen in grid order.
     */
    private final Map<Short, Pp2mpInputPart> inputs = new HashMap<>();
    private final Map<Short, List<Pp2mpOutputPart>> outputs = new HashMap<>();
    private final Map<Short, List<Pp2mpUnitManagerPart>> managers = new HashMap<>();
    /**
     * Per-frequency endpoint lists, built on first request and dropped by each rebuild.
     */
    private final Map<Short, List<Pp2mpTaskEndpoint>> endpoints = new HashMap<>();
    private final Map<Short, Pp2mpResourceIntakePart> resourceIntakes = new HashMap<>();
    private final List<FakeCraftingConverterBlockEntity> converters = new ArrayList<>();
    /**
     * The first manager per combined key; managers that share a key still all appear in managers.
     */
    private final Map<Integer, Pp2mpUnitManagerPart> managerByUnit = new HashMap<>();
    /**
     * Unit ids of every manager across all frequencies, without duplicates.
     */
    private final Set<Short> managerUnitIds = new HashSet<>();
    private final Map<Integer, List<Pp2mpUnitPortPart>> ports = new HashMap<>();
    private final Map<Integer, Map<UnitPortType, List<Pp2mpUnitPortPart>>> portsByType = new HashMap<>();
    private final Map<Integer, Map<UnitPortType, List<Pp2mpUnitOutputTypePortPart>>> outputPorts = new HashMap<>();

    public Pp2mpGridService(IGrid grid) {
        this.grid = grid;
    }

    /**
     * Fetches this service's instance held by the grid.
     */
    public static Pp2mpGridService get(IGrid grid) {
        return grid.getService(Pp2mpGridService.class);
    }

    @Override
    public void addNode(IGridNode gridNode, @Nullable net.minecraft.nbt.CompoundTag savedData) {
        topologyChanged();
    }

    @Override
    public void removeNode(IGridNode gridNode) {
        topologyChanged();
    }

    /**
     * Sets both flags, so the next lookup rebuilds and the next refreshConfigurations call runs
     * again.
     */
    public void topologyChanged() {
        dirty = true;
        configDirty = true;
    }

    public void portOrderChanged() {
        portOrderDirty = true;
    }

    /**
     * Only reruns the configuration refresh; the tables are kept.
     */
    public void resourceIntakeConfigChanged() {
        configDirty = true;
    }

    /**
     * Brings outputs and managers up to date with their input's config and the resource intake's
     * filter. Does nothing unless the topology or the intake changed since the last call.
     */
    public void refreshConfigurations() {
        if (!configDirty) {
            return;
        }
        // The rebuild runs first so the callbacks see the current parts.
        rebuildIfNeeded();
        // Cleared before the callbacks run, so a callback that marks the config changed again
        // leaves the flag set for the next call.
        configDirty = false;
        // The map values are snapshotted, so the outer loops are unaffected if a callback leads to
        // a rebuild that clears the maps.
        for (var list : List.copyOf(outputs.values())) {
            list.forEach(Pp2mpOutputPart::refreshConfigRegister);
        }
        for (var list : List.copyOf(managers.values())) {
            list.forEach(Pp2mpUnitManagerPart::refreshConfigEventRegister);
        }
    }

    public void rebuildIfNeeded() {
        if (!dirty) {
            return;
        }
        dirty = false;
        // Freshly filled lists are unsorted, so the next getOutputPorts call sorts them.
        portOrderDirty = true;
        inputs.clear();
        outputs.clear();
        managers.clear();
        endpoints.clear();
        resourceIntakes.clear();
        converters.clear();
        managerByUnit.clear();
        managerUnitIds.clear();
        ports.clear();
        portsByType.clear();
        outputPorts.clear();
        // Each node is filed by its owner's type; other owners and nodes without an owner are
        // ignored.
        for (var node : grid.getNodes()) {
            switch (node.getOwner()) {
                case Pp2mpInputPart input -> inputs.putIfAbsent(input.getFrequency(), input);
                case Pp2mpOutputPart output -> outputs.computeIfAbsent(output.getFrequency(), f -> new ArrayList<>()).add(output);
                case Pp2mpUnitManagerPart manager -> {
                    managers.computeIfAbsent(manager.getFrequency(), f -> new ArrayList<>()).add(manager);
                    managerByUnit.putIfAbsent(Pp2mpKey.key(manager.getFrequency(), manager.getUnitId()), manager);
                    managerUnitIds.add(manager.getUnitId());
                }
                case Pp2mpUnitPortPart port -> {
                    // A port goes into three tables under the same key: all ports, ports by type,
                    // and output-type ports by type for priority ordering.
                    int key = Pp2mpKey.key(port.getFrequency(), port.getUnitId());
                    ports.computeIfAbsent(key, k -> new ArrayList<>()).add(port);
                    portsByType.computeIfAbsent(key, k -> new EnumMap<>(UnitPortType.class))
                            .computeIfAbsent(port.getType(), t -> new ArrayList<>()).add(port);
                    if (port instanceof Pp2mpUnitOutputTypePortPart outputPort) {
                        outputPorts.computeIfAbsent(key, k -> new EnumMap<>(UnitPortType.class))
                                .computeIfAbsent(port.getType(), t -> new ArrayList<>()).add(outputPort);
                    }
                }
                case Pp2mpResourceIntakePart intake -> resourceIntakes.putIfAbsent(intake.getFrequency(), intake);
                case FakeCraftingConverterBlockEntity converter -> converters.add(converter);
                case null, default -> {
                }
            }
        }
    }

    public @Nullable Pp2mpInputPart findInput(short frequency) {
        rebuildIfNeeded();
        return inputs.get(frequency);
    }

    public List<Pp2mpOutputPart> getOutputs(short frequency) {
        rebuildIfNeeded();
        return outputs.getOrDefault(frequency, List.of());
    }

    public List<Pp2mpUnitManagerPart> getManagers(short frequency) {
        rebuildIfNeeded();
        return managers.getOrDefault(frequency, List.of());
    }

    /**
     * Outputs first, then unit managers, in index order. The same list is returned until the
     * topology changes.
     */
    public List<Pp2mpTaskEndpoint> getEndpoints(short frequency) {
        rebuildIfNeeded();
        // computeIfAbsent caches the unmodifiable list; the nested getOutputs and getManagers
        // calls do not rebuild again, because dirty was just cleared.
        return endpoints.computeIfAbsent(frequency, f -> {
            var list = new ArrayList<Pp2mpTaskEndpoint>();
            getOutputs(f).forEach(output -> list.add(output.getLogic()));
            getManagers(f).forEach(manager -> list.add(manager.getLogic()));
            return List.copyOf(list);
        });
    }

    public @Nullable Pp2mpResourceIntakePart findResourceIntake(short frequency) {
        rebuildIfNeeded();
        return resourceIntakes.get(frequency);
    }

    public @Nullable FakeCraftingConverterBlockEntity findFakeCraftingConverter(short frequency) {
        rebuildIfNeeded();
        // A linear scan in which the first converter in grid order with the frequency wins.
        return converters.stream().filter(c -> c.getFrequency() == frequency).findFirst().orElse(null);
    }

    /**
     * True when another converter of this grid holds the frequency. Frequency 0 means unset.
     */
    public boolean isFakeCraftingFrequencyUsed(short frequency, FakeCraftingConverterBlockEntity self) {
        rebuildIfNeeded();
        // The caller is excluded by identity, so a converter's own frequency does not count
        // against it.
        return frequency != 0 && converters.stream().anyMatch(c -> c != self && c.getFrequency() == frequency);
    }

    /**
     * The first manager indexed for the pair, so colliding ids still resolve to one manager.
     */
    public @Nullable Pp2mpUnitManagerPart findManager(short frequency, short unitId) {
        rebuildIfNeeded();
        return managerByUnit.get(Pp2mpKey.key(frequency, unitId));
    }

    public Set<Short> getManagerUnitIds() {
        rebuildIfNeeded();
        // The table itself is returned, so its contents change on the next rebuild.
        return managerUnitIds;
    }

    public Random getUnitIdGenerator() {
        return unitIdGenerator;
    }

    public Iterable<Pp2mpUnitPortPart> getPorts(short frequency, short unitId) {
        rebuildIfNeeded();
        return ports.getOrDefault(Pp2mpKey.key(frequency, unitId), List.of());
    }

    public List<Pp2mpUnitPortPart> getPorts(short frequency, short unitId, UnitPortType type) {
        rebuildIfNeeded();
        var byType = portsByType.get(Pp2mpKey.key(frequency, unitId));
        return byType == null ? List.of() : byType.getOrDefault(type, List.of());
    }

    /**
     * Highest priority first.
     */
    public List<Pp2mpUnitOutputTypePortPart> getOutputPorts(short frequency, short unitId, UnitPortType type) {
        rebuildIfNeeded();
        if (portOrderDirty) {
            portOrderDirty = false;
            // Sorts every list at once, highest priority first; List.sort is stable, so equal
            // priorities keep grid order.
            var order = Comparator.comparingInt(Pp2mpUnitOutputTypePortPart::getPriority).reversed();
            outputPorts.values().forEach(byType -> byType.values().forEach(list -> list.sort(order)));
        }
        var byType = outputPorts.get(Pp2mpKey.key(frequency, unitId));
        return byType == null ? List.of() : byType.getOrDefault(type, List.of());
    }

    public void wakeReturnTargets(short frequency) {
        // Every output and every manager on the frequency is alerted.
        getOutputs(frequency).forEach(output -> alert(output.getGridNode()));
        getManagers(frequency).forEach(manager -> alert(manager.getGridNode()));
    }

    public void wakeBatchInput(short frequency) {
        var input = findInput(frequency);
        if (input != null) {
            alert(input.getGridNode());
        }
    }

    public void wakeUnitManager(short frequency, short unitId) {
        var manager = findManager(frequency, unitId);
        if (manager != null) {
            alert(manager.getGridNode());
        }
    }

    /**
     * Parts without a grid node are skipped.
     */
    private void alert(@Nullable IGridNode node) {
        if (node != null) {
            grid.getTickManager().alertDevice(node);
        }
    }
}
