// Stand-in for Minecraft's net.minecraft.network.chat.MutableComponent: literal or translatable text, formats and siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import net.minecraft.ChatFormatting;
import org.jetbrains.annotations.Nullable;

public final class MutableComponent implements Component {
    /** Literal text, or the translation key when args is not null. */
    final String text;
    final Object @Nullable [] args;
    final EnumSet<ChatFormatting> formats = EnumSet.noneOf(ChatFormatting.class);
    final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text, Object @Nullable [] args) {
        this.text = text;
        this.args = args;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent withStyle(ChatFormatting format) {
        // Formats only pile up here; in the real component a new color replaces the old one and
        // RESET clears the style.
        formats.add(format);
        return this;
    }

    @Override
    public String getString() {
        String own = args == null || args.length == 0 ? text : text + Arrays.stream(args)
                .map(a -> a instanceof Component c ? c.getString() : String.valueOf(a))
                .collect(Collectors.joining(", ", "[", "]"));
        return own + siblings.stream().map(Component::getString).collect(Collectors.joining());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent c && c.text.equals(text) && Arrays.equals(c.args, args)
                && c.formats.equals(formats) && c.siblings.equals(siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, Arrays.hashCode(args), formats, siblings);
    }
}
