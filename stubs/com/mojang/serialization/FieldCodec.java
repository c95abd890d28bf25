// Stand-in helper behind Codec.fieldOf/optionalFieldOf: one named field, with what to do when it is absent.
package com.mojang.serialization;

import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

final class FieldCodec<A, F> extends MapCodec<F> {
    private final String name;
    private final Codec<A> codec;
    private final Supplier<DataResult<F>> whenAbsent;
    private final Function<A, F> wrap;
    private final Function<F, Optional<A>> unwrap;

    FieldCodec(String name, Codec<A> codec, Supplier<DataResult<F>> whenAbsent, Function<A, F> wrap,
               Function<F, Optional<A>> unwrap) {
        this.name = name;
        this.codec = codec;
        this.whenAbsent = whenAbsent;
        this.wrap = wrap;
        this.unwrap = unwrap;
    }

    @Override
    public <T> DataResult<F> decode(DynamicOps<T> ops, Map<String, T> input) {
        T value = input.get(name);
        return value == null ? whenAbsent.get() : codec.parse(ops, value).map(wrap);
    }

    @Override
    public <T> DataResult<Void> encode(F value, DynamicOps<T> ops, Map<String, T> out) {
        Optional<A> present = unwrap.apply(value);
        if (present.isEmpty()) return DataResult.success(null);
        return codec.encodeStart(ops, present.get()).map(t -> {
            out.put(name, t);
            return null;
        });
    }
}
