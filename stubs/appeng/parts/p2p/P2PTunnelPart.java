// Stand-in for AE2's appeng.parts.p2p.P2PTunnelPart: only the members this mod calls and overrides.
package appeng.parts.p2p;

import appeng.api.ids.AEComponents;
import appeng.api.networking.GridFlags;
import appeng.api.parts.IPartCollisionHelper;
import appeng.api.parts.IPartItem;
import appeng.me.service.P2PService;
import appeng.parts.AEBasePart;
import appeng.util.SettingsFrom;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

public abstract class P2PTunnelPart<T extends P2PTunnelPart<T>> extends AEBasePart {
    private short freq;

    public P2PTunnelPart(IPartItem<?> partItem) {
        super(partItem);
        getMainNode().setFlags(GridFlags.REQUIRE_CHANNEL);
    }

    public short getFrequency() {
        return freq;
    }

    public void setFrequency(short freq) {
        this.freq = freq;
        if (getHost() != null) {
            getHost().markForSave();
            getHost().markForUpdate();
        }
    }

    public boolean isOutput() {
        // This is always false in this stub, so every tunnel acts as an input, while AE2 keeps an
        // output flag that is saved and synced.
        return false;
    }

    public void onTunnelConfigChange() {
    }

    public void onTunnelNetworkChange() {
    }

    @Override
    public void getBoxes(IPartCollisionHelper bch) {
        bch.addBox(2, 2, 12, 14, 14, 16);
    }

    @Override
    public void readFromNBT(CompoundTag data, HolderLookup.Provider registries) {
        super.readFromNBT(data, registries);
        freq = data.getShort("freq");
    }

    @Override
    public void writeToNBT(CompoundTag data, HolderLookup.Provider registries) {
        super.writeToNBT(data, registries);
        data.putShort("freq", freq);
    }

    @Override
    public void writeToStream(RegistryFriendlyByteBuf data) {
        super.writeToStream(data);
        data.writeShort(freq);
    }

    @Override
    public boolean readFromStream(RegistryFriendlyByteBuf data) {
        boolean changed = super.readFromStream(data);
        short newFreq = data.readShort();
        changed |= newFreq != freq;
        freq = newFreq;
        return changed;
    }

    @Override
    public void exportSettings(SettingsFrom mode, DataComponentMap.Builder builder) {
        super.exportSettings(mode, builder);
        if (mode == SettingsFrom.MEMORY_CARD) {
            builder.set(AEComponents.EXPORTED_P2P_TYPE, getPartItem().asItem());
            builder.set(AEComponents.EXPORTED_P2P_FREQUENCY, freq);
        }
    }

    @Override
    public void importSettings(SettingsFrom mode, DataComponentMap input, @Nullable Player player) {
        super.importSettings(mode, input, player);
        Short newFreq = input.get(AEComponents.EXPORTED_P2P_FREQUENCY);
        if (mode == SettingsFrom.MEMORY_CARD && newFreq != null) {
            var grid = getMainNode().getGrid();
            if (grid != null) {
                P2PService.get(grid).updateFreq(this, newFreq);
            } else {
                setFrequency(newFreq);
            }
        }
    }
}
