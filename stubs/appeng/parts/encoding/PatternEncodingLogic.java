// Stand-in for AE2's appeng.parts.encoding.PatternEncodingLogic: only the members this mod calls.
package appeng.parts.encoding;

import appeng.api.ids.AEComponents;
import appeng.helpers.IPatternTerminalLogicHost;
import appeng.util.ConfigInventory;
import appeng.util.inv.AppEngInternalInventory;
import appeng.util.inv.InternalInventoryHost;

/** The encoding terminal's inventories: sparse processing inputs and outputs, a blank and an encoded pattern slot. */
public class PatternEncodingLogic implements InternalInventoryHost {
    public static final int PROCESSING_INPUT_SLOTS = 81;
    public static final int PROCESSING_OUTPUT_SLOTS = 27;

    private final IPatternTerminalLogicHost host;
    private final ConfigInventory encodedInputInv;
    private final ConfigInventory encodedOutputInv;
    private final AppEngInternalInventory blankPatternInv = new AppEngInternalInventory(this, 1);
    private final AppEngInternalInventory encodedPatternInv = new AppEngInternalInventory(this, 1);
    private EncodingMode mode = EncodingMode.CRAFTING;

    public PatternEncodingLogic(IPatternTerminalLogicHost host) {
        this.host = host;
        this.encodedInputInv = ConfigInventory.configStacks(PROCESSING_INPUT_SLOTS)
                .allowOverstacking(true).changeListener(host::markForSave).build();
        this.encodedOutputInv = ConfigInventory.configStacks(PROCESSING_OUTPUT_SLOTS)
                .allowOverstacking(true).changeListener(host::markForSave).build();
    }

    public ConfigInventory getEncodedInputInv() {
        return encodedInputInv;
    }

    public ConfigInventory getEncodedOutputInv() {
        return encodedOutputInv;
    }

    public AppEngInternalInventory getBlankPatternInv() {
        return blankPatternInv;
    }

    public AppEngInternalInventory getEncodedPatternInv() {
        return encodedPatternInv;
    }

    public EncodingMode getMode() {
        return mode;
    }

    public void setMode(EncodingMode mode) {
        this.mode = mode;
        host.markForSave();
    }

    /** An encoded processing pattern put into the encoded-pattern slot is loaded into the processing slots. */
    @Override
    public void onChangeInventory(AppEngInternalInventory inv, int slot) {
        // Only processing patterns are read back in this stub, while AE2 also loads crafting
        // patterns into its crafting grid.
        var pattern = inv == encodedPatternInv ? inv.getStackInSlot(0).get(AEComponents.ENCODED_PROCESSING_PATTERN) : null;
        if (pattern != null) {
            setMode(EncodingMode.PROCESSING);
            encodedInputInv.readFromList(pattern.sparseInputs());
            encodedOutputInv.readFromList(pattern.sparseOutputs());
        }
    }

    @Override
    public void saveChangedInventory(AppEngInternalInventory inv) {
        host.markForSave();
    }

    @Override
    public boolean isClientSide() {
        var level = host.getLevel();
        return level == null || level.isClientSide();
    }
}
