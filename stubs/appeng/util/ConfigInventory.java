// Stand-in for AE2's appeng.util.ConfigInventory: a GenericStackInv built for filters, markers or stock.
package appeng.util;

import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;
import appeng.api.stacks.AEKeyTypes;
import appeng.helpers.externalstorage.GenericStackInv;
import java.util.Set;
import java.util.function.BiPredicate;
import org.jetbrains.annotations.Nullable;

public class ConfigInventory extends GenericStackInv {
    private ConfigInventory(Builder builder) {
        super(builder.types, builder.listener, builder.mode, builder.size);
        this.allowOverstacking = builder.allowOverstacking;
        this.slotFilter = builder.slotFilter;
    }

    public static Builder configTypes(int size) {
        return new Builder(Mode.CONFIG_TYPES, size);
    }

    public static Builder configStacks(int size) {
        return new Builder(Mode.CONFIG_STACKS, size);
    }

    public static Builder storage(int size) {
        return new Builder(Mode.STORAGE, size);
    }

    public static final class Builder {
        private final Mode mode;
        private final int size;
        private Set<AEKeyType> types = AEKeyTypes.getAll();
        @Nullable
        private Runnable listener;
        private boolean allowOverstacking;
        @Nullable
        private BiPredicate<Integer, AEKey> slotFilter;

        private Builder(Mode mode, int size) {
            this.mode = mode;
            this.size = size;
        }

        public Builder supportedTypes(Set<AEKeyType> types) {
            this.types = types;
            return this;
        }

        public Builder supportedType(AEKeyType type) {
            return supportedTypes(Set.of(type));
        }

        public Builder changeListener(Runnable listener) {
            this.listener = listener;
            return this;
        }

        public Builder allowOverstacking(boolean allowOverstacking) {
            this.allowOverstacking = allowOverstacking;
            return this;
        }

        public Builder slotFilter(BiPredicate<Integer, AEKey> slotFilter) {
            this.slotFilter = slotFilter;
            return this;
        }

        public ConfigInventory build() {
            return new ConfigInventory(this);
        }
    }
}
