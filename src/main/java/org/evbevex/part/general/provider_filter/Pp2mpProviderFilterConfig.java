/*
 * Immutable snapshot of a provider filter: a whitelist flag plus exactly SLOT_COUNT slot entries,
 * each an optional key and a non-negative amount, written to and read from a network buffer in
 * slot order.
 */
package org.evbevex.part.general.provider_filter;

import appeng.api.stacks.AEKey;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;

import org.jspecify.annotations.Nullable;

public record Pp2mpProviderFilterConfig(boolean whitelist, List<Entry> entries) {
    public Pp2mpProviderFilterConfig {
        // Rejecting other sizes lets callers index entries by slot up to SLOT_COUNT without bounds
        // checks, and List.copyOf keeps later edits to the caller's list out of the record.
        if (entries.size() != Pp2mpProviderFilterData.SLOT_COUNT) throw new IllegalArgumentException("Invalid provider filter slot count");
        entries = List.copyOf(entries);
    }

    public record Entry(@Nullable AEKey key, long amount) {
        public Entry {
            if (amount < 0) throw new IllegalArgumentException("Provider filter limits must be non-negative");
        }
    }

    public void write(RegistryFriendlyByteBuf data) {
        data.writeBoolean(whitelist);
        for (Entry entry : entries) {
            AEKey.writeOptionalKey(data, entry.key());
            data.writeVarLong(entry.amount());
        }
    }

    public static Pp2mpProviderFilterConfig read(RegistryFriendlyByteBuf data) {
        boolean whitelist = data.readBoolean();
        List<Entry> entries = new ArrayList<>(Pp2mpProviderFilterData.SLOT_COUNT);
        for (int slot = 0; slot < Pp2mpProviderFilterData.SLOT_COUNT; slot++) {
            // The key is read before the amount, matching write; a negative varlong makes the
            // Entry constructor throw.
            entries.add(new Entry(AEKey.readOptionalKey(data), data.readVarLong()));
        }
        return new Pp2mpProviderFilterConfig(whitelist, entries);
    }
}
