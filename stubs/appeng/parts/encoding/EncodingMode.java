// Stand-in for AE2's appeng.parts.encoding.EncodingMode: only the members this mod calls.
package appeng.parts.encoding;

/**
 * AE2 also has smithing table and stonecutting modes.
 */
public enum EncodingMode {
    CRAFTING,
    PROCESSING
}
