/*
 * Holds the in-progress contents of the encoding grid as a record persisted through a codec: up to
 * 81 input slots, up to 27 output slots, the per-slot output attributes, a batch count and an
 * optional marker stack. Decoding rejects oversized slot lists, non-positive slot amounts, batch
 * counts below 1 and a marker amount of 0 or less. The compact constructor stores unmodifiable
 * copies of both lists.
 */
package org.evbevex.pattern;

import appeng.api.stacks.GenericStack;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

public record Pp2mpPatternDraft(List<GenericStack> inputs, List<GenericStack> outputs, MaterialOutputAttr outputAttr,
                                long batchCount, Optional<GenericStack> realOutputMarker) {
    public static final Codec<Pp2mpPatternDraft> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            slotsCodec(81).fieldOf("inputs").forGetter(Pp2mpPatternDraft::inputs),
            slotsCodec(27).fieldOf("outputs").forGetter(Pp2mpPatternDraft::outputs),
            MaterialOutputAttr.CODEC.optionalFieldOf("output_attr", MaterialOutputAttr.EMPTY)
                    .forGetter(Pp2mpPatternDraft::outputAttr),
            Codec.LONG
                    .validate(value -> value >= 1
                            ? DataResult.success(value)
                            : DataResult.error(() -> "Invalid pattern draft batch count"))
                    .optionalFieldOf("batch_count", 1L)
                    .forGetter(Pp2mpPatternDraft::batchCount),
            GenericStack.CODEC.validate(stack -> stack.amount() > 0
                            ? DataResult.success(stack)
                            : DataResult.error(() -> "Invalid marker amount"))
                    .optionalFieldOf("real_output_marker")
                    .forGetter(Pp2mpPatternDraft::realOutputMarker)
    ).apply(instance, Pp2mpPatternDraft::new));

    /**
     * Stream.toList accepts the null entries used for empty slots and returns an unmodifiable
     * list, so the record never shares the caller's list.
     */
    public Pp2mpPatternDraft {
        inputs = inputs.stream().toList();
        outputs = outputs.stream().toList();
    }

    /**
     * Empty means every slot is null and every other field sits at its codec default, so a draft
     * decoded with no optional fields and all-null slots counts as empty.
     */
    public boolean isEmpty() {
        return inputs.stream().allMatch(Objects::isNull)
                && outputs.stream().allMatch(Objects::isNull)
                && outputAttr.isEmpty()
                && batchCount == 1L
                && realOutputMarker.isEmpty();
    }

    /**
     * Null entries stand for empty slots and pass the amount check; a list of 28 outputs fails
     * against the limit of 27.
     */
    private static Codec<List<GenericStack>> slotsCodec(int maxSlots) {
        return GenericStack.FAULT_TOLERANT_NULLABLE_LIST_CODEC.validate(stacks -> {
            if (stacks.size() > maxSlots) {
                return DataResult.error(() -> "Too many pattern draft slots");
            }
            if (stacks.stream().anyMatch(stack -> stack != null && stack.amount() <= 0)) {
                return DataResult.error(() -> "Invalid pattern draft amount");
            }
            return DataResult.success(stacks);
        });
    }
}
