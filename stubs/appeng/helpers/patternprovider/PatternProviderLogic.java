// Stand-in for AE2's appeng.helpers.patternprovider.PatternProviderLogic: holds patterns, pushes them to adjacent
// crafting machines or storages, and returns results to the grid. The mod's mixins target its fields and methods.
package appeng.helpers.patternprovider;

import java.util.ArrayList;
import java.util.List;

import appeng.api.AECapabilities;
import appeng.api.config.Actionable;
import appeng.api.crafting.IPatternDetails;
import appeng.api.crafting.PatternDetailsHelper;
import appeng.api.inventories.InternalInventory;
import appeng.api.networking.GridFlags;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IManagedGridNode;
import appeng.api.networking.security.IActionSource;
import appeng.api.networking.ticking.IGridTickable;
import appeng.api.networking.ticking.TickRateModulation;
import appeng.api.networking.ticking.TickingRequest;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;
import appeng.core.settings.TickRates;
import appeng.me.helpers.MachineSource;
import appeng.parts.automation.StackWorldBehaviors;
import appeng.util.inv.AppEngInternalInventory;
import appeng.util.inv.InternalInventoryHost;

import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;

import org.jetbrains.annotations.Nullable;

/**
 * A pushed pattern goes to the first target side whose neighbour is a crafting machine that takes it, or else whose
 * neighbour storage accepts all inputs (leftovers wait in a send list). Results arrive in the return inventory and
 * go to the grid on the next tick. Lock modes are not modelled, so unlockEvent stays null unless set by a test.
 */
public class PatternProviderLogic implements InternalInventoryHost {
    private final PatternProviderLogicHost host;
    private final IManagedGridNode mainNode;
    private final IActionSource actionSource;
    private final AppEngInternalInventory patternInventory;
    private final List<IPatternDetails> patterns = new ArrayList<>();
    private final PatternProviderReturnInventory returnInv;
    private final List<GenericStack> sendList = new ArrayList<>();
    @Nullable
    private Direction sendDirection;
    @Nullable
    private UnlockCraftingEvent unlockEvent;
    @Nullable
    private GenericStack unlockStack;

    public PatternProviderLogic(IManagedGridNode mainNode, PatternProviderLogicHost host, int patternInventorySize) {
        this.host = host;
        this.mainNode = mainNode.setFlags(GridFlags.REQUIRE_CHANNEL).addService(IGridTickable.class, new Ticker());
        this.actionSource = new MachineSource(mainNode::getNode);
        this.patternInventory = new AppEngInternalInventory(this, patternInventorySize);
        this.returnInv = new PatternProviderReturnInventory(() -> {
            mainNode.ifPresent((grid, node) -> grid.getTickManager().alertDevice(node));
            host.saveChanges();
        });
    }

    public InternalInventory getPatternInv() {
        return patternInventory;
    }

    public PatternProviderReturnInventory getReturnInv() {
        return returnInv;
    }

    public List<IPatternDetails> getAvailablePatterns() {
        return patterns;
    }

    /** Decodes the pattern inventory again. */
    public void updatePatterns() {
        // AE2 then asks the grid to refresh this provider's crafting patterns, but this stub only
        // rebuilds the local list.
        patterns.clear();
        var level = host.getBlockEntity().getLevel();
        for (var stack : patternInventory) {
            var details = level == null ? null : PatternDetailsHelper.decodePattern(stack, level);
            if (details != null) {
                patterns.add(details);
            }
        }
    }

    @Override
    public void onChangeInventory(AppEngInternalInventory inv, int slot) {
        updatePatterns();
    }

    @Override
    public void saveChangedInventory(AppEngInternalInventory inv) {
        host.saveChanges();
    }

    @Override
    public boolean isClientSide() {
        var level = host.getBlockEntity().getLevel();
        return level == null || level.isClientSide();
    }

    public boolean pushPattern(IPatternDetails patternDetails, KeyCounter[] inputHolder) {
        var be = host.getBlockEntity();
        if (!sendList.isEmpty() || !mainNode.isActive() || !patterns.contains(patternDetails)
                || !(be.getLevel() instanceof ServerLevel level)) {
            return false;
        }
        // This stub tries the targets in the host's order on every push, while AE2 rotates the
        // starting target after each push to spread work round-robin.
        for (var direction : host.getTargets()) {
            var adjacentPos = be.getBlockPos().relative(direction);
            var adjacentSide = direction.getOpposite();
            var machine = level.getCapability(AECapabilities.CRAFTING_MACHINE, adjacentPos, adjacentSide);
            if (machine != null && machine.acceptsPlans()) {
                if (machine.pushPattern(patternDetails, inputHolder, adjacentSide)) {
                    return true;
                }
                continue;
            }
            // This stub has no blocking mode, while AE2 can skip a neighbour that still holds
            // inputs from an earlier pattern.
            var storage = adjacentStorage(level, direction);
            if (storage != null && patternDetails.supportsPushInputsToExternalInventory()
                    && acceptsAll(storage, inputHolder)) {
                patternDetails.pushInputsToExternalInventory(inputHolder, (what, amount) -> {
                    long inserted = storage.insert(what, amount, Actionable.MODULATE, actionSource);
                    if (inserted < amount) {
                        sendList.add(new GenericStack(what, amount - inserted));
                    }
                });
                sendDirection = direction;
                host.saveChanges();
                return true;
            }
        }
        return false;
    }

    private boolean acceptsAll(MEStorage storage, KeyCounter[] inputHolder) {
        for (var counter : inputHolder) {
            for (var entry : counter) {
                if (storage.insert(entry.getKey(), entry.getLongValue(), Actionable.SIMULATE, actionSource) <= 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The neighbour's storage on that side, through its item/fluid handlers. */
    private @Nullable MEStorage adjacentStorage(ServerLevel level, Direction direction) {
        var strategies = StackWorldBehaviors.createExternalStorageStrategies(level,
                host.getBlockEntity().getBlockPos().relative(direction), direction.getOpposite());
        var wrappers = new ArrayList<MEStorage>();
        for (var strategy : strategies.values()) {
            var wrapper = strategy.createWrapper(false, () -> {
            });
            if (wrapper != null) {
                wrappers.add(wrapper);
            }
        }
        if (wrappers.isEmpty()) {
            return null;
        }
        return new MEStorage() {
            @Override
            public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
                long inserted = 0;
                for (var wrapper : wrappers) {
                    inserted += wrapper.insert(what, amount - inserted, mode, source);
                    if (inserted >= amount) {
                        break;
                    }
                }
                return inserted;
            }

            @Override
            public net.minecraft.network.chat.Component getDescription() {
                return net.minecraft.network.chat.Component.empty();
            }
        };
    }

    /** Counts a returned result against the stack a RESULT lock waits for. */
    private void onStackReturnedToNetwork(GenericStack stack) {
        if (unlockEvent != UnlockCraftingEvent.RESULT || unlockStack == null
                || !unlockStack.what().equals(stack.what())) {
            return;
        }
        long remaining = unlockStack.amount() - stack.amount();
        if (remaining <= 0) {
            unlockEvent = null;
            unlockStack = null;
        } else {
            unlockStack = new GenericStack(unlockStack.what(), remaining);
        }
    }

    /** Pushes the send list to its neighbour, then the return inventory into the grid. */
    private boolean doWork() {
        boolean didWork = false;
        var be = host.getBlockEntity();
        if (!sendList.isEmpty() && sendDirection != null && be.getLevel() instanceof ServerLevel level) {
            var storage = adjacentStorage(level, sendDirection);
            if (storage != null) {
                for (int i = 0; i < sendList.size(); i++) {
                    var stack = sendList.get(i);
                    long inserted = storage.insert(stack.what(), stack.amount(), Actionable.MODULATE, actionSource);
                    if (inserted > 0) {
                        didWork = true;
                        sendList.set(i, new GenericStack(stack.what(), stack.amount() - inserted));
                    }
                }
                sendList.removeIf(stack -> stack.amount() <= 0);
            }
        }
        var grid = mainNode.getGrid();
        if (grid != null && mainNode.isActive()) {
            didWork |= returnInv.injectIntoNetwork(grid.getStorageService().getInventory(), actionSource,
                    this::onStackReturnedToNetwork);
        }
        return didWork;
    }

    private class Ticker implements IGridTickable {
        @Override
        public TickingRequest getTickingRequest(IGridNode node) {
            return new TickingRequest(TickRates.Interface.getMin(), TickRates.Interface.getMax(), false, 1);
        }

        @Override
        public TickRateModulation tickingRequest(IGridNode node, int ticksSinceLastCall) {
            return doWork() ? TickRateModulation.URGENT : TickRateModulation.SLOWER;
        }
    }
}
