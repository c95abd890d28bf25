// Stand-in for AE2's appeng.menu.me.items.PatternEncodingTermMenu: the encoding slots over the host's logic, mode, encode and clear.
package appeng.menu.me.items;

import appeng.helpers.IPatternTerminalMenuHost;
import appeng.menu.AEBaseMenu;
import appeng.menu.SlotSemantics;
import appeng.menu.guisync.GuiSync;
import appeng.menu.slot.FakeSlot;
import appeng.menu.slot.RestrictedInputSlot;
import appeng.parts.encoding.EncodingMode;
import appeng.parts.encoding.PatternEncodingLogic;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;

public class PatternEncodingTermMenu extends AEBaseMenu {
    private static final String ACTION_ENCODE = "encode";
    private static final String ACTION_CLEAR = "clear";
    private static final String ACTION_SET_MODE = "setMode";

    private final PatternEncodingLogic encodingLogic;
    private final IPatternTerminalMenuHost host;
    @GuiSync(97)
    public EncodingMode mode;

    public PatternEncodingTermMenu(MenuType<?> menuType, int id, Inventory playerInventory,
            IPatternTerminalMenuHost host, boolean bindInventory) {
        super(menuType, id, playerInventory, host);
        this.encodingLogic = host.getLogic();
        this.host = host;
        this.mode = encodingLogic.getMode();

        addSlot(new RestrictedInputSlot(RestrictedInputSlot.PlacableItemType.BLANK_PATTERN,
                encodingLogic.getBlankPatternInv(), 0), SlotSemantics.BLANK_PATTERN);
        addSlot(new RestrictedInputSlot(RestrictedInputSlot.PlacableItemType.ENCODED_PATTERN,
                encodingLogic.getEncodedPatternInv(), 0), SlotSemantics.ENCODED_PATTERN);
        // Every encoded input slot gets only the processing-input role in this stub, whereas AE2's
        // menu also puts the first nine of them in crafting-grid slots over the same inventory.
        var inputs = encodingLogic.getEncodedInputInv().createMenuWrapper();
        for (int i = 0; i < inputs.size(); i++) {
            addSlot(new FakeSlot(inputs, i), SlotSemantics.PROCESSING_INPUTS);
        }
        var outputs = encodingLogic.getEncodedOutputInv().createMenuWrapper();
        for (int i = 0; i < outputs.size(); i++) {
            addSlot(new FakeSlot(outputs, i), SlotSemantics.PROCESSING_OUTPUTS);
        }
        if (bindInventory) {
            createPlayerInventorySlots(playerInventory);
        }

        registerClientAction(ACTION_ENCODE, this::encode);
        registerClientAction(ACTION_CLEAR, this::clear);
        registerClientAction(ACTION_SET_MODE, EncodingMode.class, this::setMode);
    }

    public IPatternTerminalMenuHost getHost() {
        return host;
    }

    public EncodingMode getMode() {
        return mode;
    }

    public void setMode(EncodingMode mode) {
        if (isClientSide()) {
            sendClientAction(ACTION_SET_MODE, mode);
            return;
        }
        this.mode = mode;
        encodingLogic.setMode(mode);
    }

    /** The client asks the server; building the pattern on the server is left to the subclass. */
    public void encode() {
        // On the server this stub does nothing, whereas AE2's menu itself builds the pattern from
        // the input and output slots and places it in the encoded-pattern slot.
        if (isClientSide()) {
            sendClientAction(ACTION_ENCODE);
        }
    }

    public void clear() {
        if (isClientSide()) {
            sendClientAction(ACTION_CLEAR);
            return;
        }
        encodingLogic.getEncodedInputInv().clear();
        encodingLogic.getEncodedOutputInv().clear();
    }

    public FakeSlot[] getProcessingInputSlots() {
        return getSlots(SlotSemantics.PROCESSING_INPUTS).toArray(FakeSlot[]::new);
    }

    public FakeSlot[] getProcessingOutputSlots() {
        return getSlots(SlotSemantics.PROCESSING_OUTPUTS).toArray(FakeSlot[]::new);
    }

    public boolean isProcessingPatternSlot(Slot slot) {
        var semantic = getSlotSemantic(slot);
        return semantic == SlotSemantics.PROCESSING_INPUTS || semantic == SlotSemantics.PROCESSING_OUTPUTS;
    }
}
