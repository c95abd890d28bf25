// Stand-in for Minecraft's net.minecraft.network.chat.ComponentSerialization: only the members this mod calls, and the
// codec that saves custom names.
package net.minecraft.network.chat;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import net.minecraft.ChatFormatting;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public final class ComponentSerialization {
    /**
     * {"text"} or {"translate", "with": args}, plus "formats" and "extra" (siblings). Arguments that are not
     * components are kept as their text ({"plain"}), as lists must hold one kind of element.
     */
    public static final Codec<Component> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Component component) {
            var c = (MutableComponent) component;
            Map<String, T> out = new LinkedHashMap<>();
            out.put(c.args == null ? "text" : "translate", ops.createString(c.text));
            if (c.args != null) {
                List<T> args = new ArrayList<>();
                for (Object arg : c.args) {
                    args.add(arg instanceof Component ac ? encodeStart(ops, ac).result().orElseThrow()
                            : ops.createMap(Map.of("plain", ops.createString(String.valueOf(arg)))));
                }
                out.put("with", ops.createList(args));
            }
            // Formats go out as a list of ChatFormatting names under "formats"; the real codec
            // writes style fields such as "bold": true or "color" instead.
            out.put("formats", ops.createList(c.formats.stream().map(f -> ops.createString(f.name())).toList()));
            out.put("extra", ops.createList(c.siblings.stream().map(s -> encodeStart(ops, s).result().orElseThrow()).toList()));
            return DataResult.success(ops.createMap(out));
        }

        @Override
        public <T> DataResult<Component> parse(DynamicOps<T> ops, T input) {
            try {
                Map<String, T> map = ops.getMap(input).result().orElseThrow();
                boolean literal = map.containsKey("text");
                var c = new MutableComponent(ops.getStringValue(map.get(literal ? "text" : "translate")).result().orElseThrow(),
                        literal ? null : list(ops, map.get("with")).stream()
                                .map(a -> Objects.requireNonNullElseGet(plain(ops, a), () -> parse(ops, a).result().orElseThrow()))
                                .toArray());
                list(ops, map.get("formats")).forEach(f -> c.withStyle(ChatFormatting.valueOf(ops.getStringValue(f).result().orElseThrow())));
                list(ops, map.get("extra")).forEach(s -> c.append(parse(ops, s).result().orElseThrow()));
                return DataResult.success(c);
            } catch (RuntimeException e) {
                return DataResult.error(() -> "Bad component: " + input);
            }
        }

        private <T> Object plain(DynamicOps<T> ops, T arg) {
            T value = ops.getMap(arg).result().orElseThrow().get("plain");
            return value == null ? null : ops.getStringValue(value).result().orElseThrow();
        }

        private <T> List<T> list(DynamicOps<T> ops, T input) {
            return input == null ? List.of() : ops.getList(input).result().orElseThrow();
        }
    };

    public static final StreamCodec<RegistryFriendlyByteBuf, Component> STREAM_CODEC = ByteBufCodecs.fromCodecWithRegistries(CODEC);
}
