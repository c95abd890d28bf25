// Stand-in for AE2's appeng.api.storage.SupplierStorage: delegates to the storage the supplier gives now, if any.
package appeng.api.storage;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import org.jetbrains.annotations.Nullable;

public class SupplierStorage implements MEStorage {
    private final Supplier<@Nullable MEStorage> supplier;

    public SupplierStorage(Supplier<@Nullable MEStorage> supplier) {
        this.supplier = supplier;
    }

    @Override
    public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
        var storage = supplier.get();
        return storage == null ? 0 : storage.insert(what, amount, mode, source);
    }

    @Override
    public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
        var storage = supplier.get();
        return storage == null ? 0 : storage.extract(what, amount, mode, source);
    }

    @Override
    public void getAvailableStacks(KeyCounter out) {
        var storage = supplier.get();
        if (storage != null) {
            storage.getAvailableStacks(out);
        }
    }

    @Override
    public Component getDescription() {
        var storage = supplier.get();
        return storage == null ? Component.empty() : storage.getDescription();
    }
}
