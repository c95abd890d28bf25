/*
 * Holds a resource intake part's persisted settings. These are a 36-slot storage buffer that
 * accepts every registered key type, an active-pull flag, a distribution mode kept in 0..2, a
 * clamped extraction interval and quantity, and a provider filter. Setters normalize their input
 * and run the save-and-update callback only when the stored value really changes, and the buffer
 * runs that same callback on its own changes. NBT methods persist everything, with the filter in a
 * child compound. The stream methods carry only the flag, mode, interval and quantity, and
 * readFromStream reports whether any of them changed.
 */
package org.evbevex.part.resource_intake;

import appeng.api.stacks.AEKeyTypes;
import appeng.helpers.externalstorage.GenericStackInv;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.level.ItemLike;

import org.evbevex.core.common.ProductExtractionParam;
import org.evbevex.core.constant.ProductExtractionConfigConstants;
import org.evbevex.part.general.provider_filter.Pp2mpProviderFilterData;

public final class Pp2mpResourceIntakeData {

    /**
     * Shared by the setters and the buffer, so both setting changes and buffer contents changes
     * request a save and client update.
     */
    private final Runnable markForSaveAndUpdate;
    private final GenericStackInv buffer;
    private final Pp2mpProviderFilterData providerFilter;
    private boolean activePull;
    private int distributionMode;
    /**
     * Replaced as a whole object by readFromNBT, readFromStream and the setters, never modified in
     * place here.
     */
    private ProductExtractionParam extractionParam = ProductExtractionParam.of(ProductExtractionConfigConstants.INTERVAL_DEFAULT, ProductExtractionConfigConstants.QUANTITY_DEFAULT);

    public Pp2mpResourceIntakeData(ItemLike overlay, Runnable markForSaveAndUpdate, Runnable providerFilterChanged) {
        this.markForSaveAndUpdate = markForSaveAndUpdate;
        // Storage mode with 36 slots over every key type returned by AEKeyTypes.getAll();
        // inventory changes call markForSaveAndUpdate.
        this.buffer = new GenericStackInv(AEKeyTypes.getAll(), this.markForSaveAndUpdate,
                GenericStackInv.Mode.STORAGE, 36);
        this.providerFilter = new Pp2mpProviderFilterData(overlay, providerFilterChanged);
    }

    /**
     * Clamps both values into their configured ranges, then narrows the interval to short to match
     * the short used in NBT and in the stream.
     */
    private static ProductExtractionParam normalizeExtractionParam(int interval, int quantity) {
        var normalizedInterval = (short) Math.clamp(interval, ProductExtractionConfigConstants.INTERVAL_MIN, ProductExtractionConfigConstants.INTERVAL_MAX);
        var normalizedQuantity = Math.clamp(quantity, ProductExtractionConfigConstants.QUANTITY_MIN, ProductExtractionConfigConstants.QUANTITY_MAX);
        return ProductExtractionParam.of(normalizedInterval, normalizedQuantity);
    }

    public void readFromNBT(CompoundTag tag, HolderLookup.Provider registries) {
        this.buffer.readFromChildTag(tag, "ResourceIntakePendingInsert", registries);
        this.activePull = tag.getBoolean("ActivePull");
        // floorMod keeps the mode in 0..2 for any stored int, so -1 becomes 2 and 4 becomes 1; a
        // missing tag reads as 0.
        this.distributionMode = Math.floorMod(tag.getInt("DistributionMode"), 3);
        // Absent keys fall back to the defaults instead of the 0 that getShort or getInt would
        // give, and the values are then clamped like any other input.
        var interval = tag.contains("ExtractionInterval") ? tag.getShort("ExtractionInterval") : ProductExtractionConfigConstants.INTERVAL_DEFAULT;
        var quantity = tag.contains("ExtractionQuantity") ? tag.getInt("ExtractionQuantity") : ProductExtractionConfigConstants.QUANTITY_DEFAULT;
        this.extractionParam = normalizeExtractionParam(interval, quantity);
        // An absent ProviderFilter tag reads as an empty compound, so the filter loads from empty
        // data.
        this.providerFilter.readFromNBT(tag.getCompound("ProviderFilter"), registries);
    }

    public void writeToNBT(CompoundTag tag, HolderLookup.Provider registries) {
        this.buffer.writeToChildTag(tag, "ResourceIntakePendingInsert", registries);
        tag.putBoolean("ActivePull", this.activePull);
        tag.putInt("DistributionMode", this.distributionMode);
        tag.putShort("ExtractionInterval", this.extractionParam.getInterval());
        tag.putInt("ExtractionQuantity", this.extractionParam.getQuantity());
        var filterTag = new CompoundTag();
        this.providerFilter.writeToNBT(filterTag, registries);
        tag.put("ProviderFilter", filterTag);
    }

    /**
     * Sends only the four settings, not the buffer or the filter; the write order must stay the
     * same as the read order in readFromStream.
     */
    public void writeToStream(RegistryFriendlyByteBuf buf) {
        buf.writeBoolean(this.activePull);
        buf.writeByte(this.distributionMode);
        buf.writeShort(this.extractionParam.getInterval());
        buf.writeInt(this.extractionParam.getQuantity());
    }

    /**
     * Reads in the same order as writeToStream and normalizes the values just like readFromNBT,
     * then compares them with the snapshot taken first, so a caller can react only to a real
     * change.
     */
    public boolean readFromStream(RegistryFriendlyByteBuf buf) {
        var oldActivePull = this.activePull;
        var oldDistributionMode = this.distributionMode;
        var oldInterval = this.extractionParam.getInterval();
        var oldQuantity = this.extractionParam.getQuantity();
        this.activePull = buf.readBoolean();
        this.distributionMode = Math.floorMod(buf.readUnsignedByte(), 3);
        this.extractionParam = normalizeExtractionParam(buf.readShort(), buf.readInt());
        return oldActivePull != this.activePull
                || oldDistributionMode != this.distributionMode
                || oldInterval != this.extractionParam.getInterval()
                || oldQuantity != this.extractionParam.getQuantity();
    }

    public void setActivePull(boolean activePull) {
        if (this.activePull != activePull) {
            this.activePull = activePull;
            this.markForSaveAndUpdate.run();
        }
    }

    /**
     * For example, 5 is stored as 2 and 3 as 0; the callback runs only if the normalized value
     * differs from the current one.
     */
    public void setDistributionMode(int distributionMode) {
        var normalized = Math.floorMod(distributionMode, 3);
        if (this.distributionMode != normalized) {
            this.distributionMode = normalized;
            this.markForSaveAndUpdate.run();
        }
    }

    /**
     * Clamping comes before the comparison, so an out-of-range request that clamps to the current
     * interval changes nothing and fires no callback.
     */
    public void setExtractionInterval(int interval) {
        var normalized = (short) Math.clamp(interval, ProductExtractionConfigConstants.INTERVAL_MIN, ProductExtractionConfigConstants.INTERVAL_MAX);
        if (this.extractionParam.getInterval() != normalized) {
            this.extractionParam = ProductExtractionParam.of(normalized, this.extractionParam.getQuantity());
            this.markForSaveAndUpdate.run();
        }
    }

    /**
     * Same as the interval setter, keeping the current interval and replacing only the quantity.
     */
    public void setExtractionQuantity(int quantity) {
        var normalized = Math.clamp(quantity, ProductExtractionConfigConstants.QUANTITY_MIN, ProductExtractionConfigConstants.QUANTITY_MAX);
        if (this.extractionParam.getQuantity() != normalized) {
            this.extractionParam = ProductExtractionParam.of(this.extractionParam.getInterval(), normalized);
            this.markForSaveAndUpdate.run();
        }
    }

    public GenericStackInv getBuffer() {
        return this.buffer;
    }

    public Pp2mpProviderFilterData getProviderFilter() {
        return this.providerFilter;
    }

    public boolean isActivePull() {
        return this.activePull;
    }

    public int getDistributionMode() {
        return this.distributionMode;
    }

    public ProductExtractionParam getExtractionParam() {
        return this.extractionParam;
    }
}
