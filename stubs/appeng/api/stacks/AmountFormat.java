// Stand-in for AE2's appeng.api.stacks.AmountFormat: how an amount is written.
package appeng.api.stacks;

public enum AmountFormat {
    FULL, SLOT, SLOT_LARGE_FONT
}
