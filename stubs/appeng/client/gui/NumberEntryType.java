// Stand-in for AE2's appeng.client.gui.NumberEntryType: the kind of amount a number field edits.
package appeng.client.gui;

import appeng.api.stacks.AEKey;

import org.jetbrains.annotations.Nullable;

public record NumberEntryType(@Nullable AEKey key) {
    public static NumberEntryType of(@Nullable AEKey key) {
        return new NumberEntryType(key);
    }
}
