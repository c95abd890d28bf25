/*
 * Describes one task: its id, an optional primary key, an optional converter id, the progress of
 * its declared and remaining outputs, and a redstone start value. The progress decides whether the
 * task is pending, with the primary key passed in. write and read round-trip every field through a
 * compound tag.
 */
package org.evbevex.part.task;

import appeng.api.stacks.AEKey;

import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

import org.evbevex.common.utils.MinecraftHelper;
import org.evbevex.core.dispatch.TaskProgress;
import org.jetbrains.annotations.Nullable;

public final class Pp2mpTaskRecord {
    private final UUID id;
    @Nullable
    private final AEKey primary;
    @Nullable
    private UUID converterId;
    private final TaskProgress<AEKey> progress =
            new TaskProgress<>();
    /**
     * Long.MIN_VALUE is the default both for new records and for saved tags that lack the field.
     */
    private long redstoneStart = Long.MIN_VALUE;

    public Pp2mpTaskRecord(UUID id, Map<AEKey, Long> declared,
                           @Nullable AEKey primary, @Nullable UUID converterId) {
        this.id = id;
        this.primary = primary;
        this.converterId = converterId;
        progress.begin(declared);
    }

    public boolean pending() {
        return progress.pending(primary);
    }

    public CompoundTag write(HolderLookup.Provider registries) {
        var tag = new CompoundTag();
        tag.putUUID("Id", id);
        if (converterId != null)
            tag.putUUID("Converter", converterId);
        if (primary != null)
            tag.put("Primary", primary.toTagGeneric(registries));
        tag.put("Declared", MinecraftHelper.keyCountMap2listTag(progress.declared(), registries));
        tag.put("Remaining", MinecraftHelper.keyCountMap2listTag(progress.remaining(), registries));
        tag.putLong("RedstoneStart", redstoneStart);
        return tag;
    }

    @Nullable
    public static Pp2mpTaskRecord read(CompoundTag tag, HolderLookup.Provider registries) {
        if (!tag.hasUUID("Id"))
            return null;
        var primary = tag.contains("Primary", Tag.TAG_COMPOUND)
                ? AEKey.fromTagGeneric(registries, tag.getCompound("Primary"))
                : null;
        var converter = tag.hasUUID("Converter") ? tag.getUUID("Converter") : null;
        var record = new Pp2mpTaskRecord(tag.getUUID("Id"), Map.of(), primary, converter);
        MinecraftHelper.listTag2keyCountMap(tag, registries, "Declared", record.progress.declared());
        MinecraftHelper.listTag2keyCountMap(tag, registries, "Remaining", record.progress.remaining());
        record.redstoneStart = tag.contains("RedstoneStart")
                ? tag.getLong("RedstoneStart")
                : Long.MIN_VALUE;
        return record;
    }

    public UUID getId() {
        return id;
    }

    @Nullable
    public AEKey getPrimary() {
        return primary;
    }

    @Nullable
    public UUID getConverterId() {
        return converterId;
    }

    public TaskProgress<AEKey> getProgress() {
        return progress;
    }

    public long getRedstoneStart() {
        return redstoneStart;
    }

    /**
     * resetTaskState clears this after settling tickets; with no converter id, settleTickets
     * treats the record as settled.
     */
    public void setConverterId(@Nullable UUID converterId) {
        this.converterId = converterId;
    }

    public void setRedstoneStart(long redstoneStart) {
        this.redstoneStart = redstoneStart;
    }
}
