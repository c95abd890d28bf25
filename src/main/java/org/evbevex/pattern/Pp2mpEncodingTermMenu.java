/*
 * A processing-only encoding terminal menu that adds three things to the AE2 terminal: a per-input
 * output mode and direction, a batch count, and a real-output marker slot. Client edits go through
 * public setters that apply locally and send a named client action; the server handler checks the
 * values again before writing them to the host. broadcastChanges then pushes the normalized
 * attributes, the validated batch count and the computed maximum back through GuiSync fields, and
 * onServerDataSync copies them into the client's host. The host owns all shared state: output
 * attributes, batch count, marker inventory, the hosted pattern stack and the draft. encode checks
 * the configuration, builds and test-constructs the pattern, then either hands a new pattern to
 * the player or rewrites the hosted one in place.
 */
package org.evbevex.pattern;

import appeng.api.crafting.PatternDetailsHelper;
import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.helpers.InventoryAction;
import appeng.menu.SlotSemantic;
import appeng.menu.SlotSemantics;
import appeng.menu.guisync.GuiSync;
import appeng.menu.guisync.PacketWritable;
import appeng.menu.implementations.MenuTypeBuilder;
import appeng.menu.me.items.PatternEncodingTermMenu;
import appeng.menu.slot.FakeSlot;
import appeng.menu.slot.RestrictedInputSlot;
import appeng.util.ConfigInventory;

import it.unimi.dsi.fastutil.shorts.ShortSet;

import java.util.Objects;

import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;

import org.evbevex.core.pattern.DirectionHelper;
import org.evbevex.core.pattern.MaterialOutputMode;
import org.evbevex.core.pattern.PatternBatchCount;
import org.evbevex.registry.component.ComponentRegistry;
import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

public final class Pp2mpEncodingTermMenu extends PatternEncodingTermMenu {
    /**
     * Menu type whose factory is the constructor below, bound to Pp2mpPatternMenuHost and the
     * pp2mp_encoding_term id, built without registering it.
     */
    public static final MenuType<Pp2mpEncodingTermMenu> TYPE = MenuTypeBuilder
        .create(Pp2mpEncodingTermMenu::new, Pp2mpPatternMenuHost.class)
        .buildUnregistered(ResourceLocation.fromNamespaceAndPath("ae2_batchcraft", "pp2mp_encoding_term"));

    /**
     * Semantic under which the constructor adds the real-output marker slot, so the screen can
     * find and place that slot.
     */
    public static final SlotSemantic REAL_OUTPUT_MARKER =
            SlotSemantics.register("AE2BC_REAL_OUTPUT_MARKER", false);

    private final Pp2mpPatternMenuHost patternHost;
    private final ConfigInventory realOutputMarker;
    private final FakeSlot realOutputMarkerSlot;
    /**
     * These GuiSync ids must match the numbers checked in onServerDataSync, or the client host
     * will stop mirroring the synced value.
     */
    @GuiSync(30012)
    private OutputAttrSync syncedOutputAttr;
    @GuiSync(30010)
    private long batchCount;
    /**
     * Starts at 1 so the client has a sane maximum before the first broadcast;
     * getMaximumBatchCount also floors it at 1.
     */
    @GuiSync(30011)
    private long maximumBatchCount = 1;

    public Pp2mpEncodingTermMenu(int id, Inventory inventory, Pp2mpPatternMenuHost host) {
        super(TYPE, id, inventory, host, true);
        this.patternHost = host;
        this.realOutputMarker = host.getRealOutputMarker();
        // Forces processing mode, and setMode refuses every other mode, so the processing checks
        // below normally hold.
        this.mode = appeng.parts.encoding.EncodingMode.PROCESSING;
        // The action names must equal the strings passed to sendClientAction in setOutputAttr,
        // setBatchCount and resetRecipeConfiguration.
        this.registerClientAction("PatternOutputAttr", int[].class,
                this::setOutputConfigFromClient);
        this.registerClientAction("BatchCount", Long.class,
                this::setBatchCountFromClient);
        this.registerClientAction("ResetRecipeConfig", this::resetRecipeConfiguration);
        ((RestrictedInputSlot) this.getSlots(SlotSemantics.BLANK_PATTERN).getFirst()).setAllowEdit(false);
        ((RestrictedInputSlot) this.getSlots(SlotSemantics.ENCODED_PATTERN).getFirst()).setAllowEdit(false);
        // Config slot over index 0 of the host's marker inventory; it records which stack counts
        // as the real output rather than holding items.
        this.realOutputMarkerSlot = new FakeSlot(this.realOutputMarker.createMenuWrapper(), 0);
        this.addSlot(this.realOutputMarkerSlot, REAL_OUTPUT_MARKER);
        this.realOutputMarkerSlot.setEmptyTooltip(() -> java.util.List.of(
                Component.translatable("gui.ae2_batchcraft.pattern.real_output_marker"),
                Component.translatable("gui.ae2_batchcraft.pattern.real_output_marker.hint")));
        // Seeds from the host so a reopened menu shows the saved batch count and output
        // attributes.
        this.batchCount = host.getBatchCount();
        this.syncedOutputAttr = new OutputAttrSync(host.getOutputAttr());
    }

    @Override
    public void broadcastChanges() {
        // Server only, and the order matters: modes are normalized before the attributes are
        // snapshotted for sync, and the maximum is recomputed before the batch count is validated
        // against it and written back, so host and synced fields agree.
        if (isServerSide() && this.patternHost != null) {
            this.normalizeOutputModes();
            this.syncedOutputAttr = new OutputAttrSync(this.patternHost.getOutputAttr());
            this.maximumBatchCount = this.calcMaxBatchCount();
            this.batchCount = PatternBatchCount.validate(this.batchCount, this.maximumBatchCount).value();
            this.patternHost.setBatchCount(this.batchCount);
        }
        super.broadcastChanges();
    }

    @Override
    public void removed(Player player) {
        // Persists the host's draft before the base menu shuts down.
        this.patternHost.saveDraft();
        super.removed(player);
    }

    @Override
    public void onServerDataSync(ShortSet updatedFields) {
        super.onServerDataSync(updatedFields);
        // On the client, copies synced values into its own host, because mode, outputDirection and
        // the other getters read the host, not these fields.
        if (updatedFields.contains((short) 30012)) {
            this.patternHost.setOutputAttr(this.syncedOutputAttr.value());
        }
        if (updatedFields.contains((short) 30010)) {
            this.patternHost.setBatchCount(this.batchCount);
        }
    }

    @Override
    public void onSlotChange(net.minecraft.world.inventory.Slot changedSlot) {
        super.onSlotChange(changedSlot);
        if (!isServerSide() || this.patternHost == null) {
            return;
        }

        // indexOf gives -1 for slots outside the processing inputs, such as outputs or the marker,
        // so only input changes are checked; for example, a PLACE mode whose input is swapped for
        // a non-block item falls back to NORMAL.
        int slot = this.getSlots(SlotSemantics.PROCESSING_INPUTS).indexOf(changedSlot);
        if (slot >= 0 && !supportsOutputMode(slot, mode(slot))) {
            this.patternHost.setOutputAttr(
                    this.patternHost.getOutputAttr().withMode(slot, MaterialOutputMode.NORMAL));
        }
    }

    /**
     * Same fallback as onSlotChange but over every input, catching modes left invalid by changes
     * that did not pass through onSlotChange.
     */
    private void normalizeOutputModes() {
        if (this.patternHost == null) {
            return;
        }
        var inputs = this.getSlots(SlotSemantics.PROCESSING_INPUTS);
        for (int slot = 0; slot < inputs.size(); slot++) {
            if (!supportsOutputMode(slot, mode(slot))) {
                this.patternHost.setOutputAttr(
                        this.patternHost.getOutputAttr().withMode(slot, MaterialOutputMode.NORMAL));
            }
        }
    }

    @Override
    public void setMode(appeng.parts.encoding.EncodingMode requested) {
        // Any other mode is ignored silently, which keeps the menu in processing mode.
        if (requested != appeng.parts.encoding.EncodingMode.PROCESSING) {
            return;
        }
        super.setMode(appeng.parts.encoding.EncodingMode.PROCESSING);
    }

    /**
     * Runs on both sides: the client resets its own copy and asks the server to do the same, and
     * the server call does not echo back because isClientSide is false there; the batch count of 1
     * is checked on the next broadcast.
     */
    public void resetRecipeConfiguration() {
        this.patternHost.setOutputAttr(MaterialOutputAttr.EMPTY);
        this.batchCount = 1;
        this.patternHost.setBatchCount(this.batchCount);
        this.realOutputMarker.clear();
        if (this.isClientSide()) {
            this.sendClientAction("ResetRecipeConfig");
        }
    }

    @Override
    public void clear() {
        // Clearing also wipes the output attributes, batch count and marker before the base clear
        // runs.
        this.resetRecipeConfiguration();
        super.clear();
    }

    @Override
    public boolean isProcessingPatternSlot(net.minecraft.world.inventory.Slot slot) {
        // A null slot is never a processing slot; the marker slot counts as one only while fake
        // inputs exist.
        return slot != null
                && (slot == this.realOutputMarkerSlot ? this.hasFakeInputs() : super.isProcessingPatternSlot(slot));
    }

    /**
     * True only in processing mode when some input slot that holds a stack is set to
     * FAKE_CRAFTING_CONVERTER; an empty slot in that mode does not count. This gates marker edits,
     * marker validation and the marker's share of the batch maximum.
     */
    public boolean hasFakeInputs() {
        if (this.patternHost == null || this.mode != appeng.parts.encoding.EncodingMode.PROCESSING) {
            return false;
        }
        var inputs = this.patternHost.getLogic().getEncodedInputInv();
        for (int slot = 0; slot < inputs.size(); slot++) {
            if (this.mode(slot) == MaterialOutputMode.FAKE_CRAFTING_CONVERTER && inputs.getStack(slot) != null) {
                return true;
            }
        }
        return false;
    }

    public @Nullable GenericStack getRealOutputMarker() {
        return this.realOutputMarker.getStack(0);
    }

    @Override
    public void setFilter(int slot, @NonNull ItemStack filter) {
        // Filter writes to the marker slot are dropped while no fake input exists.
        if (slot == this.realOutputMarkerSlot.index && !this.hasFakeInputs()) {
            return;
        }
        super.setFilter(slot, filter);
    }

    @Override
    public void doAction(net.minecraft.server.level.@NonNull ServerPlayer player,
            @NonNull InventoryAction action,
            int slot,
            long id) {
        // Same gate as setFilter, for inventory actions on the marker slot.
        if (slot == this.realOutputMarkerSlot.index && !this.hasFakeInputs()) {
            return;
        }
        super.doAction(player, action, slot, id);
    }

    @Override
    public void encode() {
        // On the client the base implementation handles the call; all the encoding below runs on
        // the server.
        if (this.isClientSide()) {
            super.encode();
            return;
        }

        var host = this.patternHost;
        // Normalized first so a mode that no longer fits its input is never encoded.
        this.normalizeOutputModes();
        var inputs = host.getLogic().getEncodedInputInv().toList();
        var outputs = host.getLogic().getEncodedOutputInv().toList();
        var validationError = this.validateEncoding(inputs, outputs);
        if (validationError != null) {
            this.showEncodingError(validationError);
            return;
        }

        // Blank state and stack count are read before anything changes the hosted stack; an empty
        // hosted stack ends encoding silently.
        var hostedBeforeEncode = host.getItemStack();
        if (hostedBeforeEncode.isEmpty()) {
            return;
        }

        var wasBlank = !Pp2mpPatternItem.hasPatternData(hostedBeforeEncode);
        var originalCount = hostedBeforeEncode.getCount();
        final net.minecraft.world.item.ItemStack result;
        try {
            // The batch count component is written only when it is not 1, so a count of 1 leaves
            // it absent.
            final var aeEncoded = PatternDetailsHelper.encodeProcessingPattern(inputs, outputs);
            result = Pp2mpPatternItem.encodePattern(aeEncoded, this.patternHost.getOutputAttr());
            var marker = this.hasFakeInputs() ? this.getRealOutputMarker() : null;
            if (marker != null) {
                result.set(ComponentRegistry.REAL_OUTPUT_MARKER, marker);
            }
            if (this.batchCount != 1) {
                result.set(ComponentRegistry.PATTERN_BATCH_COUNT, this.batchCount);
            }

            var definition = AEItemKey.of(result);
            if (definition == null) {
                this.showEncodingError("invalid");
                return;
            }
            // The details and task plan are built only to prove the result is usable; any
            // IllegalArgumentException or ArithmeticException here, including the one thrown by
            // Pp2mpPatternDetails, is reported as invalid and nothing is encoded.
            Pp2mpTaskPlan.singleDefinition(new Pp2mpPatternDetails(definition, this.getPlayer().level()));
        } catch (final IllegalArgumentException | ArithmeticException e) {
            this.showEncodingError("invalid");
            return;
        }

        var outputSlot = this.getSlots(SlotSemantics.ENCODED_PATTERN).getFirst();
        // A stack of several blanks keeps all but one hosted: with 5 blanks, 4 stay in the host
        // and one encoded copy goes to the player's inventory, or is dropped if it does not fit.
        if (wasBlank && originalCount != 1) {
            host.getItemStack().shrink(1);
            outputSlot.set(ItemStack.EMPTY);
            host.saveDraft();
            var encodedRest = result.copy();
            this.getPlayer().getInventory().add(encodedRest);
            if (!encodedRest.isEmpty()) {
                this.getPlayer().drop(encodedRest, false);
            }
            return;
        }

        // Otherwise the hosted stack becomes the pattern in place; applying a patch does not
        // remove components the result lacks, so the mod's components are set or removed
        // explicitly to stop stale values from an earlier encoding from surviving.
        var hosted = host.getItemStack();
        hosted.setCount(1);
        hosted.applyComponents(result.getComponentsPatch());
        var encodedConfig = result.get(ComponentRegistry.MATERIAL_OUTPUT_CONFIG);
        if (encodedConfig == null) {
            hosted.remove(ComponentRegistry.MATERIAL_OUTPUT_CONFIG);
        } else {
            hosted.set(ComponentRegistry.MATERIAL_OUTPUT_CONFIG, encodedConfig);
        }
        if (this.batchCount == 1) {
            hosted.remove(ComponentRegistry.PATTERN_BATCH_COUNT);
        } else {
            hosted.set(ComponentRegistry.PATTERN_BATCH_COUNT, this.batchCount);
        }
        // When the result has a marker, the patch has already copied it.
        if (!result.has(ComponentRegistry.REAL_OUTPUT_MARKER)) {
            hosted.remove(ComponentRegistry.REAL_OUTPUT_MARKER);
        }
        outputSlot.set(ItemStack.EMPTY);
        // The draft is thrown away because the hosted pattern now carries the configuration.
        host.discardDraft();
    }

    /**
     * Returns the first failing check as a translation suffix, or null when encoding may go ahead.
     */
    private @Nullable String validateEncoding(java.util.List<GenericStack> inputs,
            java.util.List<GenericStack> outputs) {
        if (inputs.stream().allMatch(Objects::isNull)) {
            return "missing_input";
        }

        // The first output slot is treated as the fake output that the marker is compared against.
        var fakeOutput = outputs.getFirst();
        if (fakeOutput == null) {
            // The message depends on whether fake inputs exist.
            return this.hasFakeInputs() ? "missing_fake_output" : "missing_output";
        }

        boolean hasInvalidInput = inputs.stream().anyMatch(stack -> stack != null && stack.amount() <= 0);
        boolean hasInvalidOutput = outputs.stream().anyMatch(stack -> stack != null && stack.amount() <= 0);
        if (hasInvalidInput || hasInvalidOutput) {
            return "invalid";
        }

        if (this.hasFakeInputs()) {
            var marker = this.getRealOutputMarker();
            if (marker == null) {
                return "missing_marker";
            }
            if (marker.amount() <= 0) {
                return "invalid_marker";
            }
            // The marker must name a different key than the first output.
            if (marker.what().equals(fakeOutput.what())) {
                return "marker_is_fake_output";
            }
        }

        return this.validateBatchCount(this.batchCount).result() == PatternBatchCount.Result.VALID ? null : "invalid_batch";
    }

    /**
     * For example, "missing_input" shows message.ae2_batchcraft.pattern.encode.missing_input in
     * red chat text, not on the action bar.
     */
    private void showEncodingError(String errorKey) {
        this.getPlayer().displayClientMessage(
                Component.translatable("message.ae2_batchcraft.pattern.encode." + errorKey)
                        .withStyle(net.minecraft.ChatFormatting.RED),
                false);
    }

    public MaterialOutputMode mode(int slot) {
        return this.patternHost.getOutputAttr().mode(slot);
    }

    public long getMaximumBatchCount() {
        return Math.max(1, this.maximumBatchCount);
    }

    /**
     * The maximum is recomputed first so the requested count is validated against the current
     * stacks, and the validated value, not the request, is stored and sent.
     */
    public void setBatchCount(long requested) {
        this.maximumBatchCount = this.calcMaxBatchCount();
        this.batchCount = PatternBatchCount.validate(requested, this.maximumBatchCount).value();
        this.patternHost.setBatchCount(this.batchCount);
        if (this.isClientSide()) {
            this.sendClientAction("BatchCount", this.batchCount);
        }
    }

    private void setBatchCountFromClient(Long requested) {
        // Server-side guard: null requests and non-processing mode are ignored.
        if (this.isClientSide() || requested == null
                || this.mode != appeng.parts.encoding.EncodingMode.PROCESSING) {
            return;
        }
        this.setBatchCount(requested);
    }

    private PatternBatchCount.Validation validateBatchCount(long requested) {
        return PatternBatchCount.validate(requested, this.calcMaxBatchCount());
    }

    /**
     * One array entry per input, per output, and a last entry for the marker; with 9 inputs and 3
     * outputs the array has 13 entries, and the marker entry stays 0 unless fake inputs exist and
     * the marker amount is positive.
     */
    private long calcMaxBatchCount() {
        if (this.mode != appeng.parts.encoding.EncodingMode.PROCESSING || this.patternHost == null) {
            return 1;
        }

        var inputs = this.patternHost.getLogic().getEncodedInputInv();
        var outputs = this.patternHost.getLogic().getEncodedOutputInv();
        var stackSizes = new long[inputs.size() + outputs.size() + 1];
        for (int i = 0; i < inputs.size(); i++) {
            stackSizes[i] = inputs.getAmount(i);
        }
        for (int i = 0; i < outputs.size(); i++) {
            stackSizes[inputs.size() + i] = outputs.getAmount(i);
        }
        var marker = this.hasFakeInputs() ? this.getRealOutputMarker() : null;
        if (marker != null && marker.amount() > 0) {
            stackSizes[stackSizes.length - 1] = marker.amount();
        }
        return PatternBatchCount.maximum(stackSizes);
    }

    public void setOutputMode(int slot, MaterialOutputMode mode) {
        // Picking FAKE_CRAFTING_CONVERTER clears the direction; any other mode keeps the slot's
        // current direction.
        var direction = mode == MaterialOutputMode.FAKE_CRAFTING_CONVERTER ? null : this.outputDirection(slot);
        this.setOutputAttr(slot, direction, mode);
    }

    public void setOutputDirection(int slot, @Nullable Direction direction) {
        // Fake-converter slots have no direction, so the request is ignored.
        if (this.mode(slot) == MaterialOutputMode.FAKE_CRAFTING_CONVERTER) {
            return;
        }
        this.setOutputAttr(slot, direction, this.mode(slot));
    }

    public @Nullable Direction outputDirection(int slot) {
        return this.patternHost.getOutputAttr().direction(slot);
    }

    /**
     * Out-of-range slots and null modes are rejected; NORMAL always fits; an empty input accepts
     * every mode except FAKE_CRAFTING_CONVERTER; otherwise modeSupports decides.
     */
    public boolean supportsOutputMode(int slot, MaterialOutputMode mode) {
        if (mode == null
                || DirectionHelper.invalidSlot(slot)
                || slot >= this.getSlots(SlotSemantics.PROCESSING_INPUTS).size()) {
            return false;
        }
        if (mode == MaterialOutputMode.NORMAL) {
            return true;
        }
        var input = this.patternHost.getLogic().getEncodedInputInv().getStack(slot);
        if (input == null) {
            return mode != MaterialOutputMode.FAKE_CRAFTING_CONVERTER;
        }
        return this.modeSupports(mode, input);
    }

    public void setOutputAttr(int slot, @Nullable Direction direction, MaterialOutputMode mode) {
        if (!this.supportsOutputMode(slot, mode)) {
            return;
        }
        // Direction goes on the wire as 0 for none and ordinal plus 1 otherwise, so DOWN (ordinal
        // 0) is sent as 1.
        var storedDirection = mode == MaterialOutputMode.FAKE_CRAFTING_CONVERTER ? null : direction;
        this.patternHost.setOutputAttr(this.patternHost.getOutputAttr()
                .withDirection(slot, storedDirection)
                .withMode(slot, mode));
        if (this.isClientSide()) {
            this.sendClientAction("PatternOutputAttr",
                    new int[] {slot, storedDirection == null ? 0 : storedDirection.ordinal() + 1, mode.id()});
        }
    }

    private void setOutputConfigFromClient(int[] data) {
        if (this.isClientSide() || data == null || data.length != 3
                || this.mode != appeng.parts.encoding.EncodingMode.PROCESSING
                || DirectionHelper.invalidSlot(data[0])
                || data[0] >= this.getSlots(SlotSemantics.PROCESSING_INPUTS).size()) {
            return;
        }
        var mode = MaterialOutputMode.fromId(data[2]);
        // Rejects mode ids that do not round-trip through fromId, and direction codes outside 0 to
        // the number of directions.
        if (mode.id() != data[2] || data[1] < 0 || data[1] > Direction.values().length) {
            return;
        }
        var direction = data[1] == 0 ? null : Direction.values()[data[1] - 1];
        this.setOutputAttr(data[0], direction, mode);
    }

    /**
     * DROP and the fake converter need an item; PLACE takes a fluid or an item whose item is a
     * BlockItem.
     */
    private boolean modeSupports(MaterialOutputMode mode, GenericStack input) {
        return switch (mode) {
            case NORMAL -> true;
            case DROP, FAKE_CRAFTING_CONVERTER -> input.what() instanceof AEItemKey;
            case PLACE -> input.what() instanceof AEFluidKey || (input.what() instanceof AEItemKey itemKey
                    && itemKey.getItem() instanceof net.minecraft.world.item.BlockItem);
        };
    }

    public appeng.menu.slot.FakeSlot getRealOutputMarkerSlot() {
        return this.realOutputMarkerSlot;
    }

    public long getBatchCount() {
        return this.batchCount;
    }

    /**
     * Wraps the attributes so they can be a GuiSync field; the buffer constructor decodes with the
     * same codec that writeToPacket encodes with.
     */
    public record OutputAttrSync(MaterialOutputAttr value) implements PacketWritable {
        public OutputAttrSync(net.minecraft.network.RegistryFriendlyByteBuf buffer) {
            this(MaterialOutputAttr.STREAM_CODEC.decode(buffer));
        }

        @Override
        public void writeToPacket(net.minecraft.network.@NonNull RegistryFriendlyByteBuf buffer) {
            MaterialOutputAttr.STREAM_CODEC.encode(buffer, this.value);
        }
    }
}
