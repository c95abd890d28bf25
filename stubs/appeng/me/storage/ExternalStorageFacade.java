// Stand-in for AE2's appeng.me.storage.ExternalStorageFacade: a neighbour's item or fluid handler seen as MEStorage.
package appeng.me.storage;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;
import org.jetbrains.annotations.Nullable;

public abstract class ExternalStorageFacade implements MEStorage {
    @Nullable
    private Runnable changeListener;
    /** When set, only what can be extracted is listed as available. */
    protected boolean extractableOnly;

    public static ExternalStorageFacade of(IItemHandler handler) {
        return new ItemHandlerFacade(handler);
    }

    public static ExternalStorageFacade of(IFluidHandler handler) {
        return new FluidHandlerFacade(handler);
    }

    public void setChangeListener(@Nullable Runnable changeListener) {
        this.changeListener = changeListener;
    }

    public void setExtractableOnly(boolean extractableOnly) {
        this.extractableOnly = extractableOnly;
    }

    @Override
    public final long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
        long inserted = amount <= 0 ? 0 : insertExternal(what, (int) Math.min(amount, Integer.MAX_VALUE), mode);
        changed(inserted, mode);
        return inserted;
    }

    @Override
    public final long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
        long extracted = amount <= 0 ? 0 : extractExternal(what, (int) Math.min(amount, Integer.MAX_VALUE), mode);
        changed(extracted, mode);
        return extracted;
    }

    private void changed(long moved, Actionable mode) {
        if (moved > 0 && mode == Actionable.MODULATE && changeListener != null) {
            changeListener.run();
        }
    }

    protected abstract int insertExternal(AEKey what, int amount, Actionable mode);

    protected abstract int extractExternal(AEKey what, int amount, Actionable mode);

    @Override
    public Component getDescription() {
        return Component.empty();
    }

    private static final class ItemHandlerFacade extends ExternalStorageFacade {
        private final IItemHandler handler;

        ItemHandlerFacade(IItemHandler handler) {
            this.handler = handler;
        }

        @Override
        protected int insertExternal(AEKey what, int amount, Actionable mode) {
            if (!(what instanceof AEItemKey item)) {
                return 0;
            }
            int remaining = amount;
            for (int slot = 0; slot < handler.getSlots() && remaining > 0; slot++) {
                remaining = handler.insertItem(slot, item.toStack(remaining), mode == Actionable.SIMULATE).getCount();
            }
            return amount - remaining;
        }

        @Override
        protected int extractExternal(AEKey what, int amount, Actionable mode) {
            if (!(what instanceof AEItemKey item)) {
                return 0;
            }
            int extracted = 0;
            for (int slot = 0; slot < handler.getSlots() && extracted < amount; slot++) {
                if (item.matches(handler.getStackInSlot(slot))) {
                    var taken = handler.extractItem(slot, amount - extracted, mode == Actionable.SIMULATE);
                    extracted += item.matches(taken) ? taken.getCount() : 0;
                }
            }
            return extracted;
        }

        @Override
        public void getAvailableStacks(KeyCounter out) {
            for (int slot = 0; slot < handler.getSlots(); slot++) {
                var stack = handler.getStackInSlot(slot);
                if (!stack.isEmpty()) {
                    out.add(AEItemKey.of(stack), extractableOnly
                            ? handler.extractItem(slot, stack.getCount(), true).getCount()
                            : stack.getCount());
                }
            }
        }
    }

    private static final class FluidHandlerFacade extends ExternalStorageFacade {
        private final IFluidHandler handler;

        FluidHandlerFacade(IFluidHandler handler) {
            this.handler = handler;
        }

        private static IFluidHandler.FluidAction action(Actionable mode) {
            return mode == Actionable.SIMULATE ? IFluidHandler.FluidAction.SIMULATE : IFluidHandler.FluidAction.EXECUTE;
        }

        @Override
        protected int insertExternal(AEKey what, int amount, Actionable mode) {
            return what instanceof AEFluidKey fluid ? handler.fill(fluid.toStack(amount), action(mode)) : 0;
        }

        @Override
        protected int extractExternal(AEKey what, int amount, Actionable mode) {
            if (!(what instanceof AEFluidKey fluid)) {
                return 0;
            }
            var drained = handler.drain(fluid.toStack(amount), action(mode));
            return fluid.matches(drained) ? drained.getAmount() : 0;
        }

        @Override
        public void getAvailableStacks(KeyCounter out) {
            for (int tank = 0; tank < handler.getTanks(); tank++) {
                var stack = handler.getFluidInTank(tank);
                if (stack.getAmount() > 0) {
                    out.add(AEFluidKey.of(stack), extractableOnly
                            ? handler.drain(stack, IFluidHandler.FluidAction.SIMULATE).getAmount()
                            : stack.getAmount());
                }
            }
        }
    }
}
