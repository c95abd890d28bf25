// Stand-in for AE2's appeng.api.util.IConfigManager: only the members this mod calls.
package appeng.api.util;

import appeng.api.config.Setting;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

public interface IConfigManager {
    static Builder builder(Runnable changeListener) {
        return new Builder(changeListener);
    }

    <T extends Enum<T>> T getSetting(Setting<T> setting);

    <T extends Enum<T>> void putSetting(Setting<T> setting, T value);

    void writeToNBT(CompoundTag tag, HolderLookup.Provider registries);

    void readFromNBT(CompoundTag tag, HolderLookup.Provider registries);

    final class Builder {
        private final Runnable listener;
        private final Map<Setting<?>, Enum<?>> values = new LinkedHashMap<>();

        private Builder(Runnable listener) {
            this.listener = listener;
        }

        public <T extends Enum<T>> Builder registerSetting(Setting<T> setting, T defaultValue) {
            values.put(setting, defaultValue);
            return this;
        }

        public IConfigManager build() {
            return new Impl(listener, values);
        }
    }

    record Impl(Runnable listener, Map<Setting<?>, Enum<?>> values) implements IConfigManager {
        @Override
        public <T extends Enum<T>> T getSetting(Setting<T> setting) {
            var value = values.get(setting);
            if (value == null) {
                throw new IllegalArgumentException("Setting not registered: " + setting.name());
            }
            return setting.enumClass().cast(value);
        }

        @Override
        public <T extends Enum<T>> void putSetting(Setting<T> setting, T value) {
            getSetting(setting);
            if (values.put(setting, value) != value) {
                listener.run();
            }
        }

        @Override
        public void writeToNBT(CompoundTag tag, HolderLookup.Provider registries) {
            values.forEach((setting, value) -> tag.putString(setting.name(), value.name()));
        }

        @Override
        public void readFromNBT(CompoundTag tag, HolderLookup.Provider registries) {
            for (var setting : values.keySet()) {
                if (tag.contains(setting.name())) {
                    // A saved name that is not a constant of the setting's enum makes Enum.valueOf
                    // throw out of this loop, whereas AE2 skips such a value and keeps the current
                    // one.
                    values.put(setting, read(setting, tag.getString(setting.name())));
                }
            }
        }

        private static <T extends Enum<T>> T read(Setting<T> setting, String name) {
            return Enum.valueOf(setting.enumClass(), name);
        }
    }
}
