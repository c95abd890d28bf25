// Stand-in for DataFixerUpper's com.mojang.serialization.Codec: only the members this mod calls.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

public interface Codec<A> {
    Codec<Boolean> BOOL = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Boolean value) {
            return DataResult.success(ops.createBoolean(value));
        }

        @Override
        public <T> DataResult<Boolean> parse(DynamicOps<T> ops, T input) {
            return ops.getBooleanValue(input);
        }
    };
    Codec<String> STRING = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, String value) {
            return DataResult.success(ops.createString(value));
        }

        @Override
        public <T> DataResult<String> parse(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input);
        }
    };
    Codec<Short> SHORT = number(Number::shortValue);
    Codec<Integer> INT = number(Number::intValue);
    Codec<Long> LONG = number(Number::longValue);
    Codec<Double> DOUBLE = number(Number::doubleValue);

    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value);

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    private static <N extends Number> Codec<N> number(Function<Number, N> convert) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, N value) {
                return DataResult.success(ops.createNumeric(value));
            }

            @Override
            public <T> DataResult<N> parse(DynamicOps<T> ops, T input) {
                return ops.getNumberValue(input).map(convert);
            }
        };
    }

    /** The check runs on both encode and decode. */
    default Codec<A> validate(Function<A, DataResult<A>> check) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
                return check.apply(value).flatMap(v -> self.encodeStart(ops, v));
            }

            @Override
            public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                return self.parse(ops, input).flatMap(check);
            }
        };
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, S value) {
                return self.encodeStart(ops, from.apply(value));
            }

            @Override
            public <T> DataResult<S> parse(DynamicOps<T> ops, T input) {
                return self.parse(ops, input).map(to);
            }
        };
    }

    default Codec<List<A>> listOf(int minSize, int maxSize) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<A> value) {
                if (value.size() < minSize || value.size() > maxSize) return DataResult.error(() -> "Bad list size " + value.size());
                List<T> out = new ArrayList<>();
                for (A element : value) {
                    var r = self.encodeStart(ops, element);
                    // The first element that fails ends encoding with that element's error and no
                    // partial list, unlike DataFixerUpper, which goes on through the rest and
                    // keeps a partial result.
                    if (r.isError()) return r.map(t -> null);
                    out.add(r.result().orElse(null));
                }
                return DataResult.success(ops.createList(out));
            }

            @Override
            public <T> DataResult<List<A>> parse(DynamicOps<T> ops, T input) {
                return ops.getList(input).flatMap(list -> {
                    if (list.size() < minSize || list.size() > maxSize) return DataResult.error(() -> "Bad list size " + list.size());
                    List<A> out = new ArrayList<>();
                    for (T element : list) {
                        var r = self.parse(ops, element);
                        // Decoding stops at the first bad element in the same way, with no partial
                        // list kept.
                        if (r.isError()) return r.map(a -> null);
                        out.add(r.result().orElse(null));
                    }
                    return DataResult.success(out);
                });
            }
        };
    }

    default MapCodec<A> fieldOf(String name) {
        return new FieldCodec<A, A>(name, this, () -> DataResult.error(() -> "No key " + name), a -> a, Optional::of);
    }

    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        return new FieldCodec<A, Optional<A>>(name, this, () -> DataResult.success(Optional.empty()), Optional::of, o -> o);
    }

    /** A value equal to the default is not written. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return new FieldCodec<A, A>(name, this, () -> DataResult.success(defaultValue), a -> a,
                a -> Objects.equals(a, defaultValue) ? Optional.empty() : Optional.of(a));
    }
}
