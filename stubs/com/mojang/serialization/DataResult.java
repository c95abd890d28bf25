// Stand-in for DataFixerUpper's com.mojang.serialization.DataResult: only the members this mod calls (no partial results).
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public final class DataResult<R> {
    private final R value;
    private final Supplier<String> error;

    private DataResult(R value, Supplier<String> error) {
        this.value = value;
        this.error = error;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(null, message);
    }

    public boolean isError() {
        return error != null;
    }

    public Optional<R> result() {
        return error == null ? Optional.ofNullable(value) : Optional.empty();
    }

    public Optional<R> resultOrPartial(Consumer<String> onError) {
        if (error != null) onError.accept(error.get());
        return result();
    }

    public <S> DataResult<S> map(Function<? super R, ? extends S> f) {
        return error == null ? success(f.apply(value)) : error(error);
    }

    public <S> DataResult<S> flatMap(Function<? super R, ? extends DataResult<S>> f) {
        return error == null ? f.apply(value) : error(error);
    }
}
