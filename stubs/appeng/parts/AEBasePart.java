// Stand-in for AE2's appeng.parts.AEBasePart: only the members this mod calls and overrides.
package appeng.parts;

import java.util.List;
import java.util.Objects;

import appeng.api.ids.AEComponents;
import appeng.api.inventories.ISegmentedInventory;
import appeng.api.inventories.InternalInventory;
import appeng.api.networking.GridHelper;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.IManagedGridNode;
import appeng.api.networking.security.IActionHost;
import appeng.api.parts.IPart;
import appeng.api.parts.IPartHost;
import appeng.api.parts.IPartItem;
import appeng.api.parts.IPartModel;
import appeng.api.util.AECableType;
import appeng.helpers.IPriorityHost;
import appeng.util.SettingsFrom;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.jetbrains.annotations.Nullable;

public abstract class AEBasePart implements IPart, IActionHost, ISegmentedInventory {
    private final IManagedGridNode mainNode;
    private IPartItem<?> partItem;
    @Nullable
    private IPartHost host;
    @Nullable
    private BlockEntity blockEntity;
    @Nullable
    private Direction side;
    @Nullable
    private Component customName;
    // Powered/active as last received from the server (client copies only).
    private boolean clientPowered;
    private boolean clientActive;

    public AEBasePart(IPartItem<?> partItem) {
        this.partItem = Objects.requireNonNull(partItem);
        this.mainNode = GridHelper.createManagedNode(this, NodeListener.INSTANCE)
                .setVisualRepresentation(partItem.asItem());
    }

    public final IManagedGridNode getMainNode() {
        return mainNode;
    }

    @Override
    public @Nullable IGridNode getGridNode() {
        return mainNode.getNode();
    }

    @Override
    public @Nullable IGridNode getActionableNode() {
        return mainNode.getNode();
    }

    protected void onMainNodeStateChanged(IGridNodeListener.State reason) {
    }

    @Override
    public IPartItem<?> getPartItem() {
        return partItem;
    }

    protected void setPartItem(IPartItem<?> partItem) {
        this.partItem = Objects.requireNonNull(partItem);
        mainNode.setVisualRepresentation(partItem.asItem());
    }

    @Override
    public void setPartHostInfo(@Nullable Direction side, IPartHost host, BlockEntity blockEntity) {
        this.side = side;
        this.host = host;
        this.blockEntity = blockEntity;
    }

    public IPartHost getHost() {
        return host;
    }

    public BlockEntity getBlockEntity() {
        return blockEntity;
    }

    public @Nullable Direction getSide() {
        return side;
    }

    public @Nullable Level getLevel() {
        return blockEntity == null ? null : blockEntity.getLevel();
    }

    public boolean isClientSide() {
        var level = getLevel();
        return level == null || level.isClientSide();
    }

    public boolean isPowered() {
        return isClientSide() ? clientPowered : mainNode.isPowered();
    }

    public boolean isActive() {
        return isClientSide() ? clientActive : mainNode.isActive();
    }

    public @Nullable Component getCustomName() {
        return customName;
    }

    public Component getName() {
        return customName != null ? customName : partItem.asItem().getDescription();
    }

    @Override
    public void onPlacement(Player player) {
        mainNode.setOwningPlayer(player);
    }

    @Override
    public void addToWorld() {
        mainNode.create(getLevel(), blockEntity.getBlockPos());
    }

    @Override
    public void removeFromWorld() {
        mainNode.destroy();
    }

    @Override
    public void readFromNBT(CompoundTag data, HolderLookup.Provider registries) {
        mainNode.loadFromNBT(data);
        // Plain text only: the stand-in keeps no rich component serialization.
        customName = data.contains("customName") ? Component.literal(data.getString("customName")) : null;
    }

    @Override
    public void writeToNBT(CompoundTag data, HolderLookup.Provider registries) {
        mainNode.saveToNBT(data);
        if (customName != null) {
            data.putString("customName", customName.getString());
        }
    }

    public void writeToStream(RegistryFriendlyByteBuf data) {
        data.writeBoolean(isPowered());
        data.writeBoolean(isActive());
    }

    public boolean readFromStream(RegistryFriendlyByteBuf data) {
        boolean powered = data.readBoolean();
        boolean active = data.readBoolean();
        boolean changed = powered != clientPowered || active != clientActive;
        clientPowered = powered;
        clientActive = active;
        return changed;
    }

    @Override
    public void onNeighborChanged(BlockGetter level, BlockPos pos, BlockPos neighbor) {
    }

    @Override
    public boolean onUseWithoutItem(Player player, Vec3 pos) {
        return false;
    }

    @Override
    public boolean onUseItemOn(ItemStack heldItem, Player player, InteractionHand hand, Vec3 pos) {
        // A memory card saves this part's settings when sneaking, and loads them otherwise.
        if (!(heldItem.getItem() instanceof appeng.api.implementations.items.IMemoryCard memoryCard)) {
            return false;
        }
        if (appeng.util.InteractionUtil.isInAlternateUseMode(player)) {
            appeng.items.tools.MemoryCardItem.clearCard(heldItem);
            heldItem.applyComponents(exportSettings(SettingsFrom.MEMORY_CARD));
            memoryCard.notifyUser(player, appeng.api.implementations.items.MemoryCardMessages.SETTINGS_SAVED);
        } else {
            importSettings(SettingsFrom.MEMORY_CARD, heldItem.getComponents(), player);
            memoryCard.notifyUser(player, appeng.api.implementations.items.MemoryCardMessages.SETTINGS_LOADED);
        }
        return true;
    }

    public float getCableConnectionLength(AECableType cable) {
        return 3;
    }

    public IPartModel getStaticModels() {
        return new PartModel();
    }

    public ModelData getModelData() {
        return ModelData.EMPTY;
    }

    @Override
    public @Nullable InternalInventory getSubInventory(ResourceLocation id) {
        return null;
    }

    @Override
    public void addPartDrop(List<ItemStack> drops, boolean wrenched) {
        var stack = new ItemStack(partItem);
        stack.applyComponents(exportSettings(SettingsFrom.DISMANTLE_ITEM));
        drops.add(stack);
    }

    @Override
    public void addAdditionalDrops(List<ItemStack> drops, boolean wrenched) {
    }

    @Override
    public void clearContent() {
    }

    public final DataComponentMap exportSettings(SettingsFrom mode) {
        var builder = DataComponentMap.builder();
        exportSettings(mode, builder);
        return builder.build();
    }

    /**
     * Only the custom name and the priority are exported here. AE2's AEBasePart also exports the
     * config manager settings of a part that is an IConfigurableObject, and imports them again in
     * importSettings.
     */
    @Override
    public void exportSettings(SettingsFrom mode, DataComponentMap.Builder builder) {
        if (mode == SettingsFrom.DISMANTLE_ITEM && customName != null) {
            builder.set(DataComponents.CUSTOM_NAME, customName);
        }
        if (this instanceof IPriorityHost priorityHost) {
            builder.set(AEComponents.EXPORTED_PRIORITY, priorityHost.getPriority());
        }
    }

    @Override
    public void importSettings(SettingsFrom mode, DataComponentMap input, @Nullable Player player) {
        var name = input.get(DataComponents.CUSTOM_NAME);
        if (mode == SettingsFrom.DISMANTLE_ITEM && name != null) {
            customName = name;
        }
        var priority = input.get(AEComponents.EXPORTED_PRIORITY);
        if (priority != null && this instanceof IPriorityHost priorityHost) {
            priorityHost.setPriority(priority);
        }
    }

    // Forwards grid node events to the owning part, as the real part's node listener does.
    private enum NodeListener implements IGridNodeListener<AEBasePart> {
        INSTANCE;

        @Override
        public void onSaveChanges(AEBasePart owner, IGridNode node) {
            if (owner.host != null) {
                owner.host.markForSave();
            }
        }

        @Override
        public void onStateChanged(AEBasePart owner, IGridNode node, IGridNodeListener.State state) {
            owner.onMainNodeStateChanged(state);
            if (owner.host != null) {
                owner.host.markForUpdate();
            }
        }
    }
}
