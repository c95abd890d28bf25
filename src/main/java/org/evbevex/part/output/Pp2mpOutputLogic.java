/*
 * Drives the output end of a frequency-linked pattern transfer: it accepts crafting tasks,
 * delivers their inputs to the attached block, and pulls finished products back into the part's
 * receive inventory. Accepting a task takes one of two routes. If the neighbour can craft, the
 * pattern goes straight to it, re-encoded when needed. Otherwise the inputs are split into groups
 * by direction, stored as pending inputs and later moved out by drainPendingInputs.
 * extractProducts then takes results from adjacent storage with a cursor kept between calls, while
 * task completion, batch wake-ups and recovery go through the inherited task logic.
 */
package org.evbevex.part.output;

import appeng.api.crafting.IPatternDetails;
import appeng.api.crafting.PatternDetailsHelper;
import appeng.api.networking.IGrid;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;
import appeng.crafting.pattern.AEProcessingPattern;
import appeng.me.helpers.MachineSource;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;

import org.evbevex.common.Utils;
import org.evbevex.core.dispatch.ResourceTransferPlan;
import org.evbevex.core.dispatch.WorkBudget;
import org.evbevex.core.pattern.MaterialOutputMode;
import org.evbevex.core.unit.ReturnMode;
import org.evbevex.fake_crafting_converter.FakeCraftingConverterBlockEntity;
import org.evbevex.part.general.Pp2mpAdjacentTarget;
import org.evbevex.part.general.Pp2mpCraftingTarget;
import org.evbevex.part.general.Pp2mpGridService;
import org.evbevex.part.general.Pp2mpInsertPlan;
import org.evbevex.part.general.Pp2mpProviderTarget;
import org.evbevex.part.general.Pp2mpSendTarget;
import org.evbevex.part.task.Pp2mpTaskLogic;
import org.evbevex.pattern.MaterialOutputAttr;
import org.evbevex.pattern.MaterialOutputModeResolver;
import org.evbevex.pattern.Pp2mpPatternDetails;
import org.evbevex.pattern.Pp2mpPatternSlotMapper;
import org.evbevex.pattern.Pp2mpTaskBatch;
import org.evbevex.pattern.Pp2mpTaskPlan;
import org.evbevex.storage.ProductExtractor;
import org.jetbrains.annotations.Nullable;

/**
 * All targets are built once in the constructor, except the per-direction send targets, which are
 * created lazily and cached until clearTarget.
 */
public class Pp2mpOutputLogic extends Pp2mpTaskLogic {
    private final Pp2mpOutputPart part;
    private final Pp2mpOutputData data;
    private final IActionSource actionSource;
    private final Pp2mpAdjacentTarget adjacentTarget;
    private final Pp2mpSendTarget sendTarget;
    private final Pp2mpCraftingTarget craftingTarget;
    private final Pp2mpProviderTarget providerTarget;
    /**
     * Send targets for explicit slot directions, filled by getDirectionalTarget. The null
     * direction is never stored here; it is served by sendTarget.
     */
    private final Map<Direction, Pp2mpSendTarget> directionalTargets = new EnumMap<>(Direction.class);
    /**
     * The same cursor object is passed to every extractProducts call, so whatever position it
     * records persists from one extraction to the next.
     */
    private final ProductExtractor.Cursor extractionCursor = new ProductExtractor.Cursor();

    public Pp2mpOutputLogic(Pp2mpOutputPart part, Pp2mpOutputData data) {
        super(part, () -> part.getMainNode().getGrid(), data, part::getReceiveInventory);
        this.part = part;
        this.data = data;
        this.actionSource = new MachineSource(this.part.getMainNode()::getNode);
        this.adjacentTarget = Pp2mpAdjacentTarget.forPart(this.part);
        this.sendTarget = new Pp2mpSendTarget(this.adjacentTarget, this.part::wakeProductExtractor);
        this.craftingTarget = new Pp2mpCraftingTarget(this.adjacentTarget, this.part::wakeProductExtractor);
        // Sends through the default sendTarget, filtered by the part's effective provider filter
        // and gated on isOperational. The last callback argument does nothing.
        this.providerTarget = new Pp2mpProviderTarget(
                this.sendTarget,
                this.part::getEffectiveProviderFilter,
                this::isOperational,
                this.actionSource,
                () -> {
                }
        );
    }

    /**
     * Builds the delivery plan as direction to key to amount. Patterns that cannot push to an
     * external inventory give an empty plan, which canInsertExternalInputs then refuses. Per-slot
     * directions apply only to this mod's patterns that declare explicit directions or fake
     * inputs. Every other case becomes one group under the null key, meaning the default send
     * target.
     */
    private Map<Direction, Map<AEKey, Long>> planExternalInputs(IPatternDetails pattern, KeyCounter[] inputs, UUID taskId, @Nullable FakeCraftingConverterBlockEntity converter) {
        if (!pattern.supportsPushInputsToExternalInventory()) {
            return Map.of();
        }
        Map<Direction, Map<AEKey, Long>> planned = new LinkedHashMap<>();
        if (pattern instanceof Pp2mpPatternDetails details
                && (MaterialOutputModeResolver.attr(pattern).hasExplicitDirections()
                || MaterialOutputModeResolver.hasFakeInputs(pattern))) {
            // Slot mapping needs a processing-pattern delegate; any other delegate, or a failed
            // mapping, yields an empty plan.
            if (!(details.getDelegate() instanceof AEProcessingPattern processingPattern)) {
                return Map.of();
            }
            List<Pp2mpPatternSlotMapper.SlotInput> mapped = Pp2mpPatternSlotMapper.map(processingPattern, inputs);
            if (mapped == null) {
                return Map.of();
            }
            MaterialOutputAttr config = MaterialOutputModeResolver.attr(details);
            for (Pp2mpPatternSlotMapper.SlotInput input : mapped) {
                // Empty slots and converter-routed slots are left out, so only real materials are
                // sent. Example: slots A×4 east, B×0 east, C×1 converter and D×2 north give
                // {east:{A:4}, north:{D:2}}.
                if (input.stack().amount() <= 0 || config.mode(input.slot()) == MaterialOutputMode.FAKE_CRAFTING_CONVERTER) {
                    continue;
                }
                planned.computeIfAbsent(config.direction(input.slot()), ignored -> new LinkedHashMap<>())
                        .merge(input.stack().what(), input.stack().amount(), Utils::saturatingAdd);
            }
        } else {
            Map<AEKey, Long> requested = new LinkedHashMap<>();
            // This mod's patterns are flattened directly so that fake task inputs are filtered
            // out. Other patterns report their inputs through the push callback, which drops null
            // keys and non-positive amounts.
            if (pattern instanceof Pp2mpPatternDetails) {
                requested.putAll(flattenInputs(inputs, converter, taskId));
            } else {
                pattern.pushInputsToExternalInventory(inputs, (key, amount) -> {
                    if (key != null && amount > 0) {
                        requested.merge(key, amount, Utils::saturatingAdd);
                    }
                });
            }
            // An empty request adds no group, so the plan stays empty and the task is refused.
            if (!requested.isEmpty()) {
                planned.put(null, requested);
            }
        }
        return planned;
    }

    /**
     * With input precheck on, one Pp2mpInsertPlan is shared across all groups, so capacity taken
     * by earlier groups counts against later ones. With it off, the only test is that every key
     * finds a storage; a null value means no storage exists for that key type. An empty plan is
     * always refused.
     */
    private boolean canInsertExternalInputs(Map<Direction, Map<AEKey, Long>> planned, IActionSource source) {
        boolean precheck = this.data.getConfig().general().inputPrecheck();
        Pp2mpInsertPlan capacity = precheck ? new Pp2mpInsertPlan() : null;
        for (Map.Entry<Direction, Map<AEKey, Long>> entry : planned.entrySet()) {
            Pp2mpSendTarget target = this.targetFor(entry.getKey());
            if (capacity != null ? !target.canInsertAll(entry.getValue(), source, capacity)
                    : target.findStorages(entry.getValue().keySet()).containsValue(null)) {
                return false;
            }
        }
        return !planned.isEmpty();
    }

    /**
     * Merges all positive amounts across slots after removing fake task inputs. Null slots are
     * skipped and duplicate keys combine, so slots A×2 and A×3 give {A:5}.
     */
    private Map<AEKey, Long> flattenInputs(KeyCounter[] inputs, @Nullable FakeCraftingConverterBlockEntity converter, UUID taskId) {
        Map<AEKey, Long> result = new LinkedHashMap<>();
        KeyCounter[] actualInputs = filterFakeTaskInputs(converter, inputs, taskId);
        for (KeyCounter counter : actualInputs) {
            if (counter == null) {
                continue;
            }
            for (var entry : counter) {
                long amount = entry.getLongValue();
                if (amount > 0) {
                    result.merge(entry.getKey(), amount, Utils::saturatingAdd);
                }
            }
        }
        return result;
    }

    private Pp2mpSendTarget targetFor(Direction direction) {
        return direction == null ? this.sendTarget : this.getDirectionalTarget(direction);
    }

    /**
     * Pushes each pending group into its target's storages, drops groups that become empty, then
     * lets the task finish if everything is done. Batch input is woken only when this call moved
     * something and nothing remains pending, so a partial drain does not pull in the next batch.
     * Returns whether anything moved; when not operational or with nothing pending, it returns
     * false at once.
     */
    public boolean drainPendingInputs() {
        if (!this.isOperational() || this.data.getPendingInputs().isEmpty()) {
            return false;
        }
        boolean changed = false;
        Iterator<Map.Entry<Direction, Map<AEKey, Long>>> groups = this.data.getPendingInputs().entrySet().iterator();
        while (groups.hasNext()) {
            Map.Entry<Direction, Map<AEKey, Long>> group = groups.next();
            Map<AEKeyType, MEStorage> storages = this.targetFor(group.getKey()).findStorages(group.getValue().keySet());
            changed |= Pp2mpSendTarget.drainPending(group.getValue(), storages, this.actionSource, this.part.getHost()::markForSave);
            if (group.getValue().isEmpty()) {
                // Removal goes through the iterator, since the pending map is being iterated.
                groups.remove();
            }
        }
        this.finishTaskIfComplete();
        if (changed && this.data.getPendingInputs().isEmpty()) {
            this.wakeBatchInput();
        }
        return changed;
    }

    private Pp2mpSendTarget getDirectionalTarget(Direction direction) {
        Pp2mpSendTarget target = this.directionalTargets.get(direction);
        if (target != null) {
            return target;
        }
        Pp2mpAdjacentTarget adjacent = Pp2mpAdjacentTarget.forPart(this.part, direction);
        target = new Pp2mpSendTarget(adjacent, this.part::wakeProductExtractor);
        this.directionalTargets.put(direction, target);
        return target;
    }

    /**
     * Key filter for extraction: a returned key passes only if the inherited return rules allow
     * it.
     */
    public boolean accessReceive(AEKey returned) {
        return this.allowsReturned(returned);
    }

    @Override
    protected ReturnMode returnMode() {
        return this.data.getConfig().general().returnMode();
    }

    @Override
    protected boolean hasPendingInputs() {
        return !this.data.getPendingInputs().isEmpty();
    }

    @Override
    protected void taskChanged() {
        this.part.wakeProductExtractor();
        this.wakeBatchInput();
    }

    @Override
    protected void taskEnded() {
    }

    /**
     * Off the server level an empty storage map is returned, so extractProducts finds nothing to
     * take.
     */
    private Map<AEKeyType, MEStorage> getExternalStorages() {
        if (!(this.part.getLevel() instanceof ServerLevel)) {
            return Map.of();
        }
        return this.sendTarget.findStorages();
    }

    /**
     * Forces neighbours to be looked up again; directional targets are discarded outright and
     * rebuilt on next use.
     */
    public void clearTarget() {
        this.adjacentTarget.clear();
        this.sendTarget.clear();
        this.craftingTarget.clear();
        for (Pp2mpSendTarget target : this.directionalTargets.values()) {
            target.clear();
        }
        this.directionalTargets.clear();
    }

    /**
     * quantity bounds this extraction and the next limit is passed as Integer.MAX_VALUE.
     * accessReceive and exactReturnKeys decide which keys may come back into the receive
     * inventory.
     */
    public ProductExtractor.Result extractProducts(int quantity) {
        return ProductExtractor.extract(this.getExternalStorages(), this.part.getReceiveInventory(), quantity,
                Integer.MAX_VALUE, this.actionSource, this::accessReceive, this::retainExtracted,
                this.exactReturnKeys(), this.extractionCursor);
    }

    public ResourceTransferPlan planProvider(AEKey key, long amount, WorkBudget budget) {
        return this.providerTarget.plan(key, amount, budget);
    }

    @Override
    @Nullable
    public String getEndpointId() {
        return this.createEndpointId("output", false);
    }

    @Override
    public boolean isOperational() {
        return this.part.validFrequency() && this.part.getMainNode().isActive() && this.part.getSide() != null && this.part.getLevel() instanceof ServerLevel;
    }

    /**
     * Config is refreshed first so that the blocking setting read next is current. A neighbour
     * that accepts crafting plans is enough on its own; otherwise at least one adjacent storage
     * must exist.
     */
    @Override
    public boolean canAcceptTask() {
        this.refreshConfigurations();
        if (!this.canStartTask(this.data.getConfig().general().blocking())) {
            return false;
        }
        if (!this.isOperational()) {
            return false;
        }
        if (this.craftingTarget.acceptsPlans()) {
            return true;
        }
        return this.sendTarget.hasStorage();
    }

    /**
     * Moves every pending amount into input recovery, then clears the pending groups. Amounts for
     * the same key add with Math.addExact, which throws ArithmeticException on long overflow
     * rather than wrapping.
     */
    @Override
    protected void recoverPendingInputs() {
        for (Map<AEKey, Long> group : this.data.getPendingInputs().values()) {
            group.forEach((key, amount) -> this.data.getInputRecovery().merge(key, amount, Math::addExact));
        }
        this.data.getPendingInputs().clear();
    }

    private void wakeBatchInput() {
        IGrid grid = this.part.getMainNode().getGrid();
        // Skipped when there is no grid or when the frequency is 0.
        if (grid != null && this.part.getFrequency() != 0) {
            Pp2mpGridService.get(grid).wakeBatchInput(this.part.getFrequency());
        }
    }

    @Override
    public boolean tryAcceptTask(IPatternDetails pattern, KeyCounter[] inputs, IActionSource source, UUID taskId) {
        return this.acceptTask(pattern, inputs, null, source, taskId);
    }

    @Override
    public boolean tryAcceptBatch(Pp2mpTaskPlan.InputTemplate template, IActionSource source, UUID taskId) {
        // Only templates that carry a material plan go through acceptTask; all others use the
        // inherited batch handling.
        return template.hasMaterialPlan()
                ? this.acceptTask(template.pattern(), null, template, source, taskId)
                : super.tryAcceptBatch(template, source, taskId);
    }

    /**
     * A task id that was already accepted returns true without repeating any work, so repeated
     * offers are harmless. Either inputs or a template must be given; a template supplies
     * materials through offer() or externalInputs(). beginTask runs only after the inputs were
     * pushed to the machine or queued as pending.
     */
    private boolean acceptTask(IPatternDetails pattern, @Nullable KeyCounter[] inputs,
                               @Nullable Pp2mpTaskPlan.InputTemplate template, IActionSource source, UUID taskId) {
        if (this.hasAcceptedTask(taskId)) {
            return true;
        }
        if (pattern == null || inputs == null && template == null || taskId == null || !this.canAcceptTask()) {
            return false;
        }
        Direction outputSide = this.part.getSide();
        if (outputSide == null) {
            return false;
        }
        FakeCraftingConverterBlockEntity converter = this.findFakeTaskConverter(pattern, taskId);
        // Outputs are planned with the converter's fake output keys for this task; a null plan
        // refuses the task.
        Pp2mpTaskBatch.OutputPlan outputs = Pp2mpTaskBatch.planOutputs(pattern, Pp2mpTaskLogic.getFakeTaskOutputKeys(converter, taskId));
        if (outputs == null) {
            return false;
        }
        // Results are ejected opposite to the part's side, which points back toward the part.
        Direction ejectionDirection = outputSide.getOpposite();
        boolean accepted;
        if (this.craftingTarget.acceptsPlans()) {
            KeyCounter[] machineInputs = template == null ? Objects.requireNonNull(inputs) : template.offer();
            IPatternDetails machinePattern = pattern;
            // Re-encode the pattern with only the real inputs and outputs before handing it to the machine
            if (MaterialOutputModeResolver.hasFakeInputs(pattern)) {
                // Flattening merges duplicates and drops fake keys, so the new pattern gets one
                // slot per distinct real key. Example: slots A×2, A×2 and fake F×1 become a single
                // slot of A×4.
                List<GenericStack> realInputs = new ArrayList<>();
                this.flattenInputs(machineInputs, converter, taskId).forEach((key, amount) -> realInputs.add(new GenericStack(key, amount)));
                List<GenericStack> realOutputs = new ArrayList<>();
                outputs.pending().forEach((key, amount) -> realOutputs.add(new GenericStack(key, amount)));
                if (realInputs.isEmpty() || realOutputs.isEmpty()) {
                    return false;
                }
                // Encoding can fail to produce an item key, which refuses the task.
                AEItemKey machineDefinition = AEItemKey.of(PatternDetailsHelper.encodeProcessingPattern(realInputs, realOutputs));
                if (machineDefinition == null) {
                    return false;
                }
                machinePattern = new AEProcessingPattern(machineDefinition);
                machineInputs = new KeyCounter[realInputs.size()];
                for (int slot = 0; slot < realInputs.size(); slot++) {
                    machineInputs[slot] = new KeyCounter();
                    machineInputs[slot].add(realInputs.get(slot).what(), realInputs.get(slot).amount());
                }
            }
            accepted = this.craftingTarget.pushPattern(machinePattern, machineInputs, ejectionDirection);
        } else {
            Map<Direction, Map<AEKey, Long>> planned = template == null
                    ? this.planExternalInputs(pattern, Objects.requireNonNull(inputs), taskId, converter)
                    : template.externalInputs();
            if (!this.canInsertExternalInputs(planned, source)) {
                return false;
            }
            // Template groups are copied because draining empties pending maps in place, which
            // would otherwise change the template's own maps. Freshly planned groups are stored as
            // they are. put replaces any group already pending for the same direction.
            planned.forEach((direction, group) -> this.data.getPendingInputs().put(
                    direction, template == null ? group : new LinkedHashMap<>(group)));
            accepted = true;
        }
        if (accepted) {
            this.beginTask(outputs, taskId, converter);
        }
        return accepted;
    }

    public Pp2mpOutputPart getPart() {
        return this.part;
    }

    public Pp2mpOutputData getData() {
        return this.data;
    }
}
