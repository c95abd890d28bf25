/*
 * Provides the base for unit port parts: each port is identified by a frequency and unit id, and
 * it is bound to a manager with the same pair on the same grid. The pair comes from
 * applyPlacerAttr or from a memory card, is kept in NBT, and is sent to clients as two shorts.
 * Setting the pair or a change in node state tells the grid service that topology changed. Setting
 * the pair also looks up the manager for the new pair and has it refresh its config event
 * registration. Model data packs both values with a powered flag for rendering.
 */
package org.evbevex.part.unit.port.base;

import appeng.api.ids.AEComponents;
import appeng.api.implementations.items.IMemoryCard;
import appeng.api.implementations.items.MemoryCardMessages;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.security.IActionSource;
import appeng.api.parts.IPartCollisionHelper;
import appeng.api.parts.IPartItem;
import appeng.api.parts.IPartModel;
import appeng.api.util.AECableType;
import appeng.client.render.cablebus.P2PTunnelFrequencyModelData;
import appeng.me.helpers.MachineSource;
import appeng.parts.AEBasePart;
import appeng.util.InteractionUtil;
import appeng.util.SettingsFrom;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.client.model.data.ModelProperty;

import org.evbevex.core.unit.UnitPortType;
import org.evbevex.part.Pp2mpPart;
import org.evbevex.part.general.Pp2mpGridService;
import org.evbevex.part.unit.manager.Pp2mpUnitManagerPart;
import org.evbevex.registry.component.Pp2mpUnitManagerRegistry;
import org.jspecify.annotations.Nullable;

public abstract class Pp2mpUnitPortPart extends AEBasePart implements Pp2mpPart {
    /**
     * Carries the unit id to the model in the same packed form that getModelData builds for the
     * frequency.
     */
    public static ModelProperty<Long> PP2MP_UNIT_ID = new ModelProperty<>();

    protected final UnitPortType type;
    protected final IActionSource actionSource;
    private final Pp2mpUnitPortPartModel models;

    /**
     * Both values must match the manager's own values through assignedEq before isBoundTo accepts
     * that manager.
     */
    protected short frequency;
    protected short unitId;

    private @Nullable String endpointId;

    public Pp2mpUnitPortPart(IPartItem<?> partItem, UnitPortType type, Pp2mpUnitPortPartModel models) {
        super(partItem);
        this.type = type;
        this.models = models;
        this.actionSource = new MachineSource(this);
    }

    public String getEndpointId() {
        if (endpointId == null) {
            Level level = getLevel();
            if (level == null) {
                // Fails fast if asked before the part is in a level, since the id needs the
                // dimension.
                throw new IllegalStateException("Port has no level");
            }
            // Built as dimension id, packed block position and side name joined by "|", then
            // cached for every later call.
            endpointId = level.dimension().location() + "|" + getBlockEntity().getBlockPos().asLong() + "|" + getSide();
        }
        return endpointId;
    }

    public boolean isBoundTo(Pp2mpUnitManagerPart manager) {
        // All three checks must pass; the grid check compares references, so a manager with the
        // same pair on another grid is not bound.
        return manager != null
                && assignedEq(frequency, manager.getFrequency())
                && assignedEq(unitId, manager.getUnitId())
                && this.grid() == manager.grid();
    }

    protected final void alertManager() {
        var grid = this.grid();
        if (grid != null) {
            // Wakes the manager registered under this port's pair; with no grid nothing happens.
            Pp2mpGridService.get(grid).wakeUnitManager(frequency, unitId);
        }
    }

    public void applyPlacerAttr(short frequency, short unitId) {
        this.frequency = frequency;
        this.unitId = unitId;
        // The host is checked for null because placement values can arrive before the part is
        // attached.
        if (getHost() != null) {
            this.getHost().markForSave();
            this.getHost().markForUpdate();
        }
        var grid = grid();
        if (grid != null) {
            Pp2mpGridService.get(grid).topologyChanged();
            // The lookup runs after topologyChanged, so it finds the manager under the new pair,
            // which is then told to refresh its config event registration.
            var manager = Pp2mpGridService.get(grid).findManager(this.frequency, this.unitId);
            if (manager != null) {
                manager.refreshConfigEventRegister();
            }
        }
    }

    protected void openMenu(Player player) {
    }

    @Override
    public boolean onUseWithoutItem(Player player, Vec3 pos) {
        if (!isClientSide()) {
            this.openMenu(player);
        }
        return true;
    }

    @Override
    public boolean onUseItemOn(ItemStack heldItem, Player player, InteractionHand hand, Vec3 pos) {
        // Returning false for the off hand lets the main-hand use decide the interaction.
        if (hand == InteractionHand.OFF_HAND) {
            return false;
        }
        if (heldItem.getItem() instanceof IMemoryCard memoryCard) {
            // The client claims the interaction without acting, and only the server applies card
            // settings.
            if (this.isClientSide()) {
                return true;
            }
            // In alternate use mode nothing is loaded, but the interaction is still consumed.
            if (!InteractionUtil.isInAlternateUseMode(player)) {
                var storedFrequency = heldItem.get(AEComponents.EXPORTED_P2P_FREQUENCY);
                var storedUnitId = heldItem.get(Pp2mpUnitManagerRegistry.EXPORTED_PP2MP_UNIT_ID);
                // A card missing either value is ignored, and the use is still consumed so no
                // other behaviour runs.
                if (storedUnitId == null || storedFrequency == null) {
                    return true;
                }
                var grid = grid();
                if (grid == null) {
                    return true;
                }
                var manager = Pp2mpGridService.get(grid).findManager(storedFrequency, storedUnitId);
                // Loading is refused while the manager the card points to holds task state, and
                // the player is told why in the action bar.
                if (manager != null && manager.getLogic().hasTaskState()) {
                    player.displayClientMessage(Component.translatable("message.ae2_batchcraft.load_frequency.working"), true);
                    return true;
                }
                // Generic card settings are imported first, then the pair is overwritten with the
                // card's values.
                super.importSettings(SettingsFrom.MEMORY_CARD, heldItem.getComponents(), player);
                this.frequency = storedFrequency;
                this.unitId = storedUnitId;
                this.getHost().markForSave();
                this.getHost().markForUpdate();
                // 主动刷新，让新的配置立即生效。
                Pp2mpGridService.get(grid).topologyChanged();
                manager = Pp2mpGridService.get(grid).findManager(this.frequency, this.unitId);
                if (manager != null) {
                    manager.refreshConfigEventRegister();
                }
                memoryCard.notifyUser(player, MemoryCardMessages.SETTINGS_LOADED);
            }
            return true;
        }

        return false;
    }

    protected @Nullable Pp2mpUnitManagerPart findManager() {
        var grid = grid();
        if (grid == null) {
            return null;
        }
        return Pp2mpGridService.get(grid).findManager(frequency, unitId);
    }

    @Override
    public void writeToNBT(CompoundTag data, HolderLookup.Provider registries) {
        super.writeToNBT(data, registries);
        data.putShort("Frequency", frequency);
        data.putShort("UnitId", unitId);
    }

    @Override
    public void readFromNBT(CompoundTag data, HolderLookup.Provider registries) {
        super.readFromNBT(data, registries);
        // A tag without these keys reads 0 for both values.
        frequency = data.getShort("Frequency");
        unitId = data.getShort("UnitId");
    }

    @Override
    public void writeToStream(RegistryFriendlyByteBuf data) {
        super.writeToStream(data);
        data.writeShort(frequency);
        data.writeShort(unitId);
    }

    @Override
    public boolean readFromStream(RegistryFriendlyByteBuf data) {
        var changed = super.readFromStream(data);
        // The old values are kept so the return value also reports a changed pair, not only
        // changes in the superclass state.
        var oldFrequency = frequency;
        var oldUnitId = unitId;
        frequency = data.readShort();
        unitId = data.readShort();
        return changed || oldFrequency != frequency || oldUnitId != unitId;
    }

    @Override
    protected void onMainNodeStateChanged(IGridNodeListener.State reason) {
        super.onMainNodeStateChanged(reason);
        var grid = grid();
        if (grid != null) {
            // Power or connection changes can add or remove this port from the grid, so topology
            // is recomputed.
            Pp2mpGridService.get(grid).topologyChanged();
        }
    }

    @Override
    public void getBoxes(IPartCollisionHelper helper) {
        // A 10 by 10 pixel face that sticks 3 pixels out from the side of the block.
        helper.addBox(3, 3, 13, 13, 13, 16);
    }

    @Override
    public float getCableConnectionLength(AECableType cable) {
        return 1F;
    }

    @Override
    public IPartModel getStaticModels() {
        return models.getModel(this.isPowered(), this.isActive());
    }

    @Override
    public ModelData getModelData() {
        // The unsigned conversion keeps short -1 as 65535 rather than a negative long; when
        // powered, bit 16 is set, so frequency 5 becomes 65541.
        long frequency = Short.toUnsignedLong(this.frequency);
        long unitId = Short.toUnsignedLong(this.unitId);
        if (this.isPowered()) {
            frequency |= 0x10000L;
            unitId |= 0x10000L;
        }
        return ModelData.builder()
                .with(P2PTunnelFrequencyModelData.FREQUENCY, frequency)
                .with(PP2MP_UNIT_ID, unitId)
                .build();
    }

    public UnitPortType getType() {
        return type;
    }

    public IActionSource getActionSource() {
        return actionSource;
    }

    public Pp2mpUnitPortPartModel getModels() {
        return models;
    }

    @Override
    public short getFrequency() {
        return frequency;
    }

    public short getUnitId() {
        return unitId;
    }

}
