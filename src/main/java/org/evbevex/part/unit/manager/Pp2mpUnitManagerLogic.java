/*
 * Runs the task side of a unit manager part on an AE2 grid: it accepts a pattern task, plans which
 * input materials go to which output ports sharing this part's frequency and unit id, and then
 * delivers them over later ticks. Acceptance goes through canAcceptTask and acceptTask, which
 * builds the send list (planSend), test-allocates it against the ports (canAllocate) and only then
 * writes the plan and port assignments into the part's data and starts the task. Each tick first
 * settles recovery and completion, then drives redstone ports, pushes the stored plan out with
 * real inserts (dispatchPending), and runs extract, collect and break ports on their own
 * cooldowns. Planned sends, port assignments, task records and recovered inputs live in the part's
 * data object, while cooldowns, the provider cursor and the redstone flag are held only in this
 * object.
 */
package org.evbevex.part.unit.manager;

import appeng.api.config.Actionable;
import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.IGrid;
import appeng.api.networking.IManagedGridNode;
import appeng.api.networking.security.IActionSource;
import appeng.api.networking.ticking.TickRateModulation;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.crafting.pattern.AEProcessingPattern;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;

import org.evbevex.Ae2bcMod;
import org.evbevex.core.common.ProductExtractionParam;
import org.evbevex.core.dispatch.ResourceTransferPlan;
import org.evbevex.core.dispatch.WorkBudget;
import org.evbevex.core.pattern.MaterialOutputMode;
import org.evbevex.core.unit.OutputPortMode;
import org.evbevex.core.unit.RedstonePortParam;
import org.evbevex.core.unit.ReturnMode;
import org.evbevex.core.unit.UnitPortType;
import org.evbevex.fake_crafting_converter.FakeCraftingConverterBlockEntity;
import org.evbevex.part.general.Pp2mpGridService;
import org.evbevex.part.general.Pp2mpInsertPlan;
import org.evbevex.part.general.Pp2mpTickWake;
import org.evbevex.part.task.Pp2mpTaskLogic;
import org.evbevex.part.task.Pp2mpTaskRecord;
import org.evbevex.part.unit.port.base.Pp2mpUnitOutputTypePortPart;
import org.evbevex.part.unit.port.base.Pp2mpUnitPortPart;
import org.evbevex.part.unit.port.part.Pp2mpUnitBreakPortPart;
import org.evbevex.part.unit.port.part.Pp2mpUnitCollectPortPart;
import org.evbevex.part.unit.port.part.Pp2mpUnitExtractPortPart;
import org.evbevex.part.unit.port.part.Pp2mpUnitProviderPortPart;
import org.evbevex.part.unit.port.part.Pp2mpUnitRedstonePortPart;
import org.evbevex.part.unit.port.part.Pp2mpUnitTransferPortPart;
import org.evbevex.pattern.MaterialOutputAttr;
import org.evbevex.pattern.MaterialOutputModeResolver;
import org.evbevex.pattern.Pp2mpPatternDetails;
import org.evbevex.pattern.Pp2mpPatternSlotMapper;
import org.evbevex.pattern.Pp2mpTaskBatch;
import org.evbevex.pattern.Pp2mpTaskPlan;
import org.evbevex.storage.PendingMaterial;
import org.evbevex.storage.ProductExtractor;
import org.jetbrains.annotations.Nullable;

public class Pp2mpUnitManagerLogic extends Pp2mpTaskLogic {
    private final IManagedGridNode mainNode;
    private final Pp2mpUnitManagerPart part;
    private final Pp2mpUnitManagerData data;
    private final Pp2mpTickWake tickWake = new Pp2mpTickWake();
    /**
     * Remaining ticks before each port may act again, keyed by object identity; a missing entry
     * counts as zero, so a new port acts on its first tick. These maps are not saved and are
     * emptied whenever the task stops being operational.
     */
    private final Map<Pp2mpUnitExtractPortPart, Integer> extractionCooldowns = new IdentityHashMap<>();
    private final Map<Pp2mpUnitCollectPortPart, Integer> collectionCooldowns = new IdentityHashMap<>();
    private final Map<Pp2mpUnitBreakPortPart, Integer> breakCooldowns = new IdentityHashMap<>();
    /**
     * Last port list seen for each port type; activePorts compares the new list to it by reference
     * to decide whether stale cooldown entries need pruning.
     */
    private final Map<UnitPortType, List<Pp2mpUnitPortPart>> cooldownPorts = new EnumMap<>(UnitPortType.class);
    /**
     * Start index for the next provider scan; it may grow past the port count and is wrapped with
     * floorMod when used.
     */
    private int providerCursor;
    /**
     * True once tickRedstone has pushed power to the ports, so tick only resets power when some
     * was actually sent.
     */
    private boolean redstoneRunning;

    public Pp2mpUnitManagerLogic(IManagedGridNode mainNode, Pp2mpUnitManagerPart part) {
        // The superclass receives suppliers for the grid and the receive inventory rather than
        // fixed values, so it reads them at the time of use.
        super(part, mainNode::getGrid, part.getData(), part::getReceiveInventory);
        this.mainNode = mainNode;
        this.part = part;
        this.data = part.getData();
    }

    @Override
    protected boolean hasPendingInputs() {
        // Inputs count as pending while any planned material has not yet been fully inserted into
        // a port.
        return !this.data.getPlannedSend().isEmpty();
    }

    @Nullable
    @Override
    public String getEndpointId() {
        return createEndpointId("unit_manager", true);
    }

    @Override
    public boolean isOperational() {
        // Unlike isTaskOperational, this needs no running task but does need a server-side level,
        // so acceptance and provider planning never run on the client.
        return this.mainNode.isActive() && this.part.validFrequency() && this.part.getLevel() instanceof ServerLevel;
    }

    public boolean isTaskOperational() {
        // A cancel request makes the task non-operational at once, which sends tick into its idle
        // branch and clears redstone power and cooldowns.
        return this.data.isTaskActive() && !this.data.isCancelRequested() && this.mainNode.isActive() && this.part.validFrequency();
    }

    /**
     * Scans provider ports round-robin from the cursor, asking each for what is still missing. One
     * budget unit is taken before anything else and each non-provider entry burns another. With
     * three ports and cursor 4 the scan starts at index 1 and visits 1, 2, 0.
     */
    public ResourceTransferPlan planProvider(@Nullable AEKey key, long requested, WorkBudget budget, boolean advance) {
        if (!budget.tryUse() || key == null || requested <= 0 || !isOperational()) {
            return ResourceTransferPlan.empty();
        }
        IGrid grid = this.mainNode.getGrid();
        if (grid == null) {
            return ResourceTransferPlan.empty();
        }
        var ports = Pp2mpGridService.get(grid).getPorts(this.part.getFrequency(), this.part.getUnitId(), UnitPortType.PROVIDER);
        var plans = new ArrayList<ResourceTransferPlan>();
        long remaining = requested;
        // floorMod keeps the start index in range even if the cursor has grown past the list size
        // or the list has shrunk since the last call.
        int start = ports.isEmpty() ? 0 : Math.floorMod(providerCursor, ports.size());
        int visited = 0;
        while (visited < ports.size() && remaining > 0 && budget.remaining() > 0) {
            var port = ports.get((start + visited) % ports.size());
            visited++;
            if (port instanceof Pp2mpUnitProviderPortPart providerPort) {
                ResourceTransferPlan plan = providerPort.planProvider(key, remaining, budget);
                plans.add(plan);
                // The shortfall passed to the next port shrinks by what each plan covers, so later
                // ports are only asked for the rest.
                remaining -= plan.amount();
            } else {
                budget.tryUse();
            }
        }
        if (advance) {
            // The cursor only moves on when the scan stopped early with demand still unmet, which
            // here means the budget ran out; it then resumes at the first unvisited port. Starting
            // at 1 with three ports and stopping after one visit leaves the cursor at 2. Otherwise
            // it resets to 0.
            providerCursor = visited < ports.size() && remaining > 0 ? start + visited : 0;
        }
        return ResourceTransferPlan.combine(requested, plans, false);
    }

    @Override
    public boolean canAcceptTask() {
        // Configuration is refreshed first so the blocking flag read below reflects current
        // settings.
        refreshConfigurations();
        boolean operational = isOperational();
        boolean accepted = operational && canStartTask(this.data.getConfig().general().blocking());
        if (!accepted && Ae2bcMod.LOGGER.isDebugEnabled()) {
            Ae2bcMod.LOGGER.debug("[P2MP Task] manager unavailable taskId={} operational={} active={} pendingInputs={} tasks={} mainNodeActive={} frequency={} serverLevel={}",
                    getEndpointId(), operational, this.data.isTaskActive(), this.data.getPlannedSend().size(),
                    this.data.getTasks().size(), this.mainNode.isActive(), Short.toUnsignedInt(this.part.getFrequency()),
                    this.part.getLevel() instanceof ServerLevel);
        }
        return accepted;
    }

    @Override
    public boolean tryAcceptTask(IPatternDetails pattern, KeyCounter[] inputHolder, IActionSource actionSource, UUID taskId) {
        // No material plan is passed here, so acceptTask derives the send list from the raw inputs
        // with planSend.
        return acceptTask(pattern, inputHolder, null, taskId);
    }

    @Override
    public boolean tryAcceptBatch(Pp2mpTaskPlan.InputTemplate input, IActionSource actionSource, UUID taskId) {
        // Batches without a material plan are left to the superclass; those with one reuse its
        // precomputed materials and empty-slot modes.
        return input.hasMaterialPlan() ? acceptTask(input.pattern(), null, input, taskId) : super.tryAcceptBatch(input, actionSource, taskId);
    }

    private boolean acceptTask(IPatternDetails pattern, @Nullable KeyCounter[] inputs, @Nullable Pp2mpTaskPlan.InputTemplate materialPlan, UUID taskId) {
        // A task id already accepted answers true again without re-planning, so a repeated offer
        // of the same task does not duplicate its materials.
        if (hasAcceptedTask(taskId)) {
            return true;
        }
        boolean available = pattern != null && (inputs != null || materialPlan != null) && taskId != null && canAcceptTask();
        if (!available) {
            if (Ae2bcMod.LOGGER.isDebugEnabled()) {
                Ae2bcMod.LOGGER.debug("[P2MP Task] manager rejected before planning endpointId={} pattern={} inputs={} canAcceptTask={}",
                        getEndpointId(), pattern != null, inputs != null || materialPlan != null, false);
            }
            return false;
        }

        // The converter is looked up per task and passed on to planSend and output planning, which
        // use it to filter fake-task inputs and outputs.
        FakeCraftingConverterBlockEntity converter = findFakeTaskConverter(pattern, taskId);
        // For raw inputs this map starts empty and planSend fills it for processing patterns;
        // canAllocate then reserves ports for those slots.
        NavigableMap<Integer, MaterialOutputMode> emptySlots = materialPlan == null ? new TreeMap<>() : materialPlan.emptySlots();
        List<PendingMaterial> send = materialPlan == null ? planSend(pattern, Objects.requireNonNull(inputs), taskId, converter, emptySlots) : materialPlan.materials();
        Map<String, Pp2mpPortAssignment> assignments = new HashMap<>();
        // Allocation works on a local assignment map, and this part's data is only written after
        // both allocation and output planning succeed. An empty send list is treated as a
        // rejection.
        if (!send.isEmpty() && canAllocate(send, emptySlots, assignments)) {
            Pp2mpTaskBatch.OutputPlan receive = Pp2mpTaskBatch.planOutputs(
                    pattern,
                    Pp2mpTaskLogic.getFakeTaskOutputKeys(converter, taskId)
            );
            if (receive == null) {
                return false;
            }
            if (Ae2bcMod.LOGGER.isDebugEnabled()) {
                Ae2bcMod.LOGGER.debug("[P2MP Task] manager accepted endpointId={} inputMaterials={} outputTypes={}",
                        getEndpointId(), send.size(), receive.pending().size());
            }
            // The previous send plan and port assignments are replaced as a whole rather than
            // merged.
            this.data.getPlannedSend().clear();
            this.data.getPlannedSend().addAll(send);
            this.data.getPortAssignments().clear();
            // beginDelivery is called on every new assignment before it becomes the stored
            // assignment that dispatchPending reads.
            assignments.values().forEach(Pp2mpPortAssignment::beginDelivery);
            this.data.getPortAssignments().putAll(assignments);
            beginTask(receive, taskId, converter);
            return true;
        }
        if (Ae2bcMod.LOGGER.isDebugEnabled()) {
            Ae2bcMod.LOGGER.debug("[P2MP Task] manager rejected allocation endpointId={} planEmpty={}",
                    getEndpointId(), send.isEmpty());
        }
        return false;
    }

    /**
     * Test-allocates every material and empty slot before a task is accepted. One assignment is
     * created per output port of every port type any material or empty slot needs, keyed by
     * endpoint id, and later steps look assignments up by that key.
     */
    private boolean canAllocate(List<PendingMaterial> materials, NavigableMap<Integer, MaterialOutputMode> emptySlots,
                                Map<String, Pp2mpPortAssignment> assignments) {
        IGrid grid = this.mainNode.getGrid();
        if (grid == null) {
            return false;
        }
        Pp2mpGridService gridService = Pp2mpGridService.get(grid);
        Set<UnitPortType> portTypes = EnumSet.noneOf(UnitPortType.class);
        for (PendingMaterial material : materials) {
            portTypes.add(material.mode().matchPort());
        }
        for (MaterialOutputMode emptyMode : emptySlots.values()) {
            portTypes.add(emptyMode.matchPort());
        }
        for (UnitPortType portType : portTypes) {
            for (Pp2mpUnitOutputTypePortPart port : gridService.getOutputPorts(this.part.getFrequency(), this.part.getUnitId(), portType)) {
                assignments.put(port.getEndpointId(), new Pp2mpPortAssignment(outputMode(port)));
            }
        }
        Pp2mpInsertPlan transfers = new Pp2mpInsertPlan();
        // getLast needs a non-empty list; acceptTask only calls this when the send list is
        // non-empty.
        int lastSlot = materials.getLast().slot();
        if (!emptySlots.isEmpty()) {
            lastSlot = Math.max(lastSlot, emptySlots.lastKey());
        }
        int materialIndex = 0;
        // Walk the slots in order so empty-slot reservations and material allocations interleave by slot
        for (int slot = 0; slot <= lastSlot; slot++) {
            MaterialOutputMode emptyMode = emptySlots.get(slot);
            if (emptyMode != null && !allocateEmptySlot(gridService, slot, emptyMode, assignments)) {
                return false;
            }
            for (; materialIndex < materials.size() && materials.get(materialIndex).slot() == slot; materialIndex++) {
                if (!canAllocateMaterial(gridService, materials.get(materialIndex), transfers, assignments)) {
                    return false;
                }
            }
        }
        return materialIndex == materials.size();
    }

    private boolean allocateEmptySlot(Pp2mpGridService gridService, int slot, MaterialOutputMode mode,
                                      Map<String, Pp2mpPortAssignment> assignments) {
        // Reserves a port for a pattern slot that sends nothing, so slot-exclusive ports keep
        // their slot positions.
        List<Pp2mpUnitOutputTypePortPart> ports = gridService.getOutputPorts(this.part.getFrequency(), this.part.getUnitId(), mode.matchPort());
        if (ports.isEmpty()) {
            // With no port of the matching type, the slot only fails when the manager itself is
            // configured as slot-exclusive.
            return this.data.getConfig().unit().outputPortMode() != OutputPortMode.SLOT_EXCLUSIVE;
        }
        boolean hasExclusivePort = false;
        for (Pp2mpUnitOutputTypePortPart port : ports) {
            // The assignment is present because canAllocate created one for every port of every
            // type it gathered, including this slot's type.
            Pp2mpPortAssignment assignment = Objects.requireNonNull(assignments.get(port.getEndpointId()));
            if (assignment.getMode() == OutputPortMode.SLOT_EXCLUSIVE) {
                hasExclusivePort = true;
                // Only a slot-exclusive port bound to this part that accepts the reservation can
                // take the slot; the first such port wins.
                if (port.isBoundTo(this.part) && assignment.reserveEmpty(slot)) {
                    return true;
                }
            }
        }
        // If exclusive ports exist but none took the slot, allocation fails; if every matching
        // port is non-exclusive, no reservation is needed.
        return !hasExclusivePort;
    }

    /**
     * Spreads one material over its matching ports in list order and succeeds only when the whole
     * amount is placed. Given 100 items, a port allowed 64 takes 64 and the next port is asked for
     * the remaining 36.
     */
    private boolean canAllocateMaterial(Pp2mpGridService gridService, PendingMaterial material,
                                        Pp2mpInsertPlan transfers, Map<String, Pp2mpPortAssignment> assignments) {
        List<Pp2mpUnitOutputTypePortPart> ports = getOutputPorts(gridService, material);
        long remaining = material.stack().amount();
        for (Pp2mpUnitOutputTypePortPart port : ports) {
            Pp2mpPortAssignment assignment = Objects.requireNonNull(assignments.get(port.getEndpointId()));
            // The assignment decides how much this port may take given what is still unplaced;
            // zero or less skips the port.
            long request = assignment.requested(material, remaining);
            if (request <= 0) {
                continue;
            }
            GenericStack stack = new GenericStack(material.stack().what(), request);
            long inserted;
            // Transfer ports reserve into the shared transfer plan, so earlier reservations in
            // this allocation count against later ones.
            if (port instanceof Pp2mpUnitTransferPortPart transferPort) {
                inserted = transferPort.reserve(this.part, stack, material.mode(), transfers);
            } else if (!port.getData().isInputPrecheck()) {
                // Ports without input precheck only answer yes or no, and yes counts as the full
                // request.
                inserted = port.canOutput(this.part, stack, material.mode()) ? request : 0L;
            } else {
                // Ports with input precheck run a simulated output, so nothing is moved while
                // planning.
                inserted = port.output(this.part, stack, material.mode(), Actionable.SIMULATE);
            }
            if (inserted <= 0) {
                continue;
            }
            // Only transfer ports are limited to the amount they reported; for other ports any
            // positive result records the whole request.
            long allocated = port instanceof Pp2mpUnitTransferPortPart ? Math.min(inserted, request) : request;
            assignment.record(material, allocated);
            remaining -= allocated;
            if (remaining == 0) {
                return true;
            }
        }
        return false;
    }

    private List<PendingMaterial> planSend(
            IPatternDetails pattern,
            KeyCounter[] inputs,
            UUID taskId,
            @Nullable FakeCraftingConverterBlockEntity converter,
            NavigableMap<Integer, MaterialOutputMode> emptySlots
    ) {
        var send = new ArrayList<PendingMaterial>();
        MaterialOutputAttr attr = MaterialOutputModeResolver.attr(pattern);
        // A wrapped pattern is unwrapped so an AE processing pattern inside it still takes the
        // slot-mapping branch.
        IPatternDetails actual = pattern instanceof Pp2mpPatternDetails packed ? packed.getDelegate() : pattern;
        if (actual instanceof AEProcessingPattern processing) {
            List<Pp2mpPatternSlotMapper.SlotInput> slots = Pp2mpPatternSlotMapper.map(processing, inputs);
            if (slots == null) {
                // A failed slot mapping yields an empty list, which acceptTask treats as a
                // rejection.
                return send;
            }
            // Empty slots are written into the caller's map, which canAllocate then reads.
            Pp2mpTaskPlan.collectEmptySlots(processing, attr, emptySlots);
            for (Pp2mpPatternSlotMapper.SlotInput input : slots) {
                // Slots in FAKE_CRAFTING_CONVERTER mode are left out of the send list.
                if (attr.mode(input.slot()) == MaterialOutputMode.FAKE_CRAFTING_CONVERTER) {
                    continue;
                }
                send.add(new PendingMaterial(input.stack(), attr.mode(input.slot()), input.slot()));
            }
            return send;
        }
        // For other patterns the input array index serves as the slot, so the list comes out in
        // ascending slot order; null entries and non-positive counts are skipped.
        var filtered = Pp2mpTaskLogic.filterFakeTaskInputs(converter, inputs, taskId);
        for (int idx = 0; idx < filtered.length; idx++) {
            var input = filtered[idx];
            if (input == null) continue;
            var mode = attr.mode(idx);
            for (var el : input) {
                if (el.getValue() <= 0) continue;
                GenericStack stack = new GenericStack(el.getKey(), el.getValue());
                send.add(new PendingMaterial(stack, mode, idx));
            }
        }
        return send;
    }

    public boolean canAcceptReturned(AEKey output) {
        // Returned items are only accepted while a task is running and not cancelled.
        return isTaskOperational() && allowsReturned(output);
    }

    @Override
    protected ReturnMode returnMode() {
        return this.data.getConfig().general().returnMode();
    }

    @Override
    protected void taskEnded() {
        // Assignments are kept while materials still wait to be sent, because dispatchPending
        // reads them.
        if (!hasPendingInputs()) {
            this.data.getPortAssignments().clear();
        }
        if (!this.data.isTaskActive()) {
            // Redstone power is only dropped once no task remains active, so other running tasks
            // keep their signal.
            clearRedstonePower();
        }
    }

    @Override
    protected void taskChanged() {
        // Wakes this part's tick and asks the grid service to wake batch input on the same
        // frequency, so the next task can be offered.
        alertPendingRetry();
        IGrid grid = this.mainNode.getGrid();
        if (grid != null) {
            Pp2mpGridService.get(grid).wakeBatchInput(this.part.getFrequency());
        }
    }

    @Override
    protected void recoverPendingInputs() {
        for (PendingMaterial material : this.data.getPlannedSend()) {
            this.data.getInputRecovery().merge(material.stack().what(), material.stack().amount(), Math::addExact);
        }
        this.data.getPlannedSend().clear();
        this.data.getPortAssignments().clear();
        clearRedstonePower();
    }

    /**
     * Delivers the stored plan with real inserts. Each pending entry goes over its matching ports
     * and is shrunk in place or removed once fully inserted. For example, 100 items with port A
     * taking 60 leaves an entry of 40, and port B taking 40 removes it.
     */
    private boolean dispatchPending() {
        IGrid grid = this.mainNode.getGrid();
        if (grid == null) {
            return false;
        }
        Pp2mpGridService gridService = Pp2mpGridService.get(grid);
        boolean changed = false;
        try {
            for (ListIterator<PendingMaterial> iterator = this.data.getPlannedSend().listIterator(); iterator.hasNext(); ) {
                PendingMaterial pending = iterator.next();
                long remaining = pending.stack().amount();
                List<Pp2mpUnitOutputTypePortPart> ports = getOutputPorts(gridService, pending);
                for (Pp2mpUnitOutputTypePortPart port : ports) {
                    if (remaining <= 0) {
                        break;
                    }
                    String portId = port.getEndpointId();
                    Pp2mpPortAssignment assignment = this.data.getPortAssignments().get(portId);
                    if (assignment == null) {
                        // A port without a stored assignment gets a fresh one, and it is stored
                        // only if something was actually inserted through it.
                        assignment = new Pp2mpPortAssignment(outputMode(port));
                    }
                    long requested = assignment.requested(pending, remaining);
                    if (requested <= 0) {
                        continue;
                    }
                    GenericStack stack = new GenericStack(pending.stack().what(), requested);
                    long inserted = port.output(this.part, stack, pending.mode(), Actionable.MODULATE);
                    if (inserted <= 0) {
                        continue;
                    }
                    long used = Math.min(inserted, requested);
                    remaining -= used;
                    assignment.record(pending, used);
                    this.data.getPortAssignments().putIfAbsent(portId, assignment);
                    if (remaining == 0) {
                        // remove runs at most once per entry, since the port loop breaks as soon
                        // as remaining reaches zero, before another set could follow.
                        iterator.remove();
                    } else {
                        iterator.set(new PendingMaterial(new GenericStack(pending.stack().what(), remaining), pending.mode(), pending.slot()));
                    }
                    changed = true;
                }
            }
        } finally {
            // The finally block saves the part even if a port throws midway, so entries already
            // shrunk or removed are persisted.
            if (changed) {
                if (!hasPendingInputs()) {
                    this.data.getPortAssignments().clear();
                }
                this.part.getHost().markForSave();
            }
        }
        finishTaskIfComplete();
        // Once the plan is fully drained, taskChanged wakes batch input so the next task can be
        // offered.
        if (changed && !hasPendingInputs()) {
            taskChanged();
        }
        return changed;
    }

    private List<Pp2mpUnitOutputTypePortPart> getOutputPorts(Pp2mpGridService gridService, PendingMaterial pending) {
        return gridService.getOutputPorts(this.part.getFrequency(), this.part.getUnitId(), pending.mode().matchPort());
    }

    private OutputPortMode outputMode(Pp2mpUnitOutputTypePortPart port) {
        return port.getData().getOutputPortMode();
    }

    /**
     * Returns whether the redstone ports need another urgent tick. Each task with Long.MIN_VALUE
     * as its start is stamped with the current game time, and the output strength is the strongest
     * powerAt value over all tasks. With pulse width 10 and a start at tick 100, tick 105 is still
     * active and tick 111 is not.
     */
    private boolean tickRedstone() {
        IGrid grid = this.mainNode.getGrid();
        if (grid == null || !(this.part.getLevel() instanceof ServerLevel level)) {
            // Without a grid or a server level, power is cleared at once.
            clearRedstonePower();
            return false;
        }
        List<Pp2mpUnitPortPart> ports = Pp2mpGridService.get(grid).getPorts(
                this.part.getFrequency(),
                this.part.getUnitId(),
                UnitPortType.REDSTONE
        );
        if (ports.isEmpty()) {
            return false;
        }
        RedstonePortParam param = this.data.getConfig().unit().redstonePortParam();
        int strength = 0;
        boolean started = false;
        boolean active = false;
        for (Pp2mpTaskRecord task : this.data.getTasks().values()) {
            if (task.getRedstoneStart() == Long.MIN_VALUE) {
                task.setRedstoneStart(level.getGameTime());
                started = true;
            }
            long elapsed = Math.max(0L, level.getGameTime() - task.getRedstoneStart());
            strength = Math.max(strength, param.powerAt(elapsed));
            active |= elapsed <= param.getPulseWidth();
        }
        if (started) {
            this.part.getHost().markForSave();
        }
        boolean changed = false;
        // The flag is set even when the strength is zero, so the idle branch of tick will still
        // reset the ports.
        this.redstoneRunning = true;
        for (Pp2mpUnitPortPart port : ports) {
            if (port instanceof Pp2mpUnitRedstonePortPart redstonePort) {
                changed |= redstonePort.updatePower(strength);
            }
        }
        // CONTINUOUS only asks for urgent ticks when power changed, PULSE always asks, and ONCE
        // asks while any task is inside its pulse width or power changed.
        return switch (param.getMode()) {
            case CONTINUOUS -> changed;
            case PULSE -> true;
            case ONCE -> active || changed;
        };
    }

    private void clearRedstonePower() {
        this.redstoneRunning = false;
        IGrid grid = this.mainNode.getGrid();
        if (grid == null) {
            return;
        }
        for (Pp2mpUnitPortPart port : Pp2mpGridService.get(grid).getPorts(
                this.part.getFrequency(),
                this.part.getUnitId(),
                UnitPortType.REDSTONE
        )) {
            if (port instanceof Pp2mpUnitRedstonePortPart redstonePort) {
                redstonePort.resetPower();
            }
        }
    }

    public void alertPendingRetry() {
        tickWake.alert(this.mainNode);
    }

    /**
     * Package-private; tick calls it first so each tick starts with the wake cleared.
     */
    void resetTickWake() {
        tickWake.reset();
    }

    /**
     * Settles recovery and task completion before any port work. A task that has just finished
     * returns URGENT so the next tick comes soon.
     */
    public TickRateModulation tick(int ticksSinceLastCall) {
        resetTickWake();
        refreshConfigurations();
        drainTaskRecovery();
        boolean hadTask = this.data.isTaskActive();
        finishTaskIfComplete();
        if (hadTask && !this.data.isTaskActive()) {
            return TickRateModulation.URGENT;
        }
        // When not task-operational, redstone power is dropped and all cooldowns are forgotten;
        // the part keeps ticking slowly while task state remains and sleeps otherwise.
        if (!isTaskOperational()) {
            if (this.redstoneRunning) {
                clearRedstonePower();
            }
            if (!this.extractionCooldowns.isEmpty()) {
                this.extractionCooldowns.clear();
            }
            if (!this.collectionCooldowns.isEmpty()) {
                this.collectionCooldowns.clear();
            }
            if (!this.breakCooldowns.isEmpty()) {
                this.breakCooldowns.clear();
            }
            if (!this.cooldownPorts.isEmpty()) {
                this.cooldownPorts.clear();
            }
            return hasTaskState() ? TickRateModulation.SLOWER : TickRateModulation.SLEEP;
        }
        boolean redstoneChanged = tickRedstone();
        // Dispatch is skipped when nothing is planned, but the extract, collect and break steps
        // still run on every operational tick.
        boolean sent = !this.data.getPlannedSend().isEmpty() && dispatchPending();
        boolean extracted = tickExtract(ticksSinceLastCall);
        boolean collected = tickCollect(ticksSinceLastCall);
        boolean broken = tickBreak(ticksSinceLastCall);
        return (redstoneChanged || sent || extracted || collected || broken) ? TickRateModulation.URGENT : TickRateModulation.SLOWER;
    }

    /**
     * A break port acts whenever its countdown reaches zero or below and then waits one tick. A
     * cooldown of 5 called with 3 elapsed stores 2; the next call with 3 gives -1 and the port
     * acts.
     */
    private boolean tickBreak(int ticksSinceLastCall) {
        List<Pp2mpUnitPortPart> ports = activePorts(UnitPortType.BREAK, this.breakCooldowns);
        if (ports.isEmpty()) {
            return false;
        }
        boolean pickup = this.data.getConfig().unit().breakPickup();
        boolean moved = false;
        for (Pp2mpUnitPortPart candidate : ports) {
            if (!(candidate instanceof Pp2mpUnitBreakPortPart port)) {
                continue;
            }
            int cooldown = this.breakCooldowns.getOrDefault(port, 0) - ticksSinceLastCall;
            if (cooldown > 0) {
                this.breakCooldowns.put(port, cooldown);
                continue;
            }
            moved |= port.breakAdjacentBlock(pickup);
            this.breakCooldowns.put(port, 1);
        }
        return moved;
    }

    /**
     * Extraction cooldowns restart from the configured interval, held to at least one tick, and
     * progress means at least one extract operation moved something.
     */
    private boolean tickExtract(int ticksSinceLastCall) {
        List<Pp2mpUnitPortPart> ports = activePorts(UnitPortType.EXTRACT, this.extractionCooldowns);
        if (ports.isEmpty()) {
            return false;
        }
        boolean progressed = false;
        ProductExtractionParam param = this.data.getConfig().general().extractionParam();
        for (Pp2mpUnitPortPart candidate : ports) {
            if (!(candidate instanceof Pp2mpUnitExtractPortPart port)) {
                continue;
            }
            int cooldown = this.extractionCooldowns.getOrDefault(port, 0) - ticksSinceLastCall;
            if (cooldown > 0) {
                this.extractionCooldowns.put(port, cooldown);
                continue;
            }
            ProductExtractor.Result result = port.extractProducts(param);
            this.extractionCooldowns.put(port, Math.max(1, param.getInterval()));
            progressed |= result.movedOperations() > 0;
        }
        return progressed;
    }

    private boolean tickCollect(int ticksSinceLastCall) {
        List<Pp2mpUnitPortPart> ports = activePorts(UnitPortType.COLLECT, this.collectionCooldowns);
        if (ports.isEmpty()) {
            return false;
        }
        boolean collected = false;
        // Collection uses the quantity from the extraction settings and restarts from the same
        // interval, also held to at least one tick.
        int quantity = this.data.getConfig().general().extractionParam().getQuantity();
        for (Pp2mpUnitPortPart candidate : ports) {
            if (!(candidate instanceof Pp2mpUnitCollectPortPart port)) {
                continue;
            }
            int cooldown = this.collectionCooldowns.getOrDefault(port, 0) - ticksSinceLastCall;
            if (cooldown > 0) {
                this.collectionCooldowns.put(port, cooldown);
                continue;
            }
            collected |= port.collectProducts(quantity);
            this.collectionCooldowns.put(port, Math.max(1, this.data.getConfig().general().extractionParam().getInterval()));
        }
        return collected;
    }

    /**
     * Fetches the current ports of a type and drops cooldown entries for ports no longer listed.
     * With no grid the list is empty and all cooldowns of that type are cleared.
     */
    private List<Pp2mpUnitPortPart> activePorts(UnitPortType type, Map<? extends Pp2mpUnitPortPart, Integer> cooldowns) {
        IGrid grid = this.mainNode.getGrid();
        List<Pp2mpUnitPortPart> ports = grid == null
                ? List.of()
                : Pp2mpGridService.get(grid).getPorts(this.part.getFrequency(), this.part.getUnitId(), type);
        List<Pp2mpUnitPortPart> previous = this.cooldownPorts.put(type, ports);
        if (ports.isEmpty()) {
            if (!cooldowns.isEmpty()) {
                cooldowns.clear();
            }
        } else if (previous != ports && !cooldowns.isEmpty()) {
            // An identity set matches the identity-keyed cooldown maps, so only the same port
            // objects keep their cooldowns.
            Set<Pp2mpUnitPortPart> active = Collections.newSetFromMap(new IdentityHashMap<>());
            active.addAll(ports);
            cooldowns.keySet().removeIf(port -> !active.contains(port));
        }
        return ports;
    }
}
