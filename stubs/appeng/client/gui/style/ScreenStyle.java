// Stand-in for AE2's appeng.client.gui.style.ScreenStyle: the widgets, texts, size and terminal parts read from a style file.
package appeng.client.gui.style;

import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public class ScreenStyle {
    private final String path;
    private final Map<String, WidgetStyle> widgets = new HashMap<>();
    private final Map<String, Text> text = new HashMap<>();
    private final Map<String, WidgetStyle> slots = new HashMap<>();
    private final Map<String, Integer> slotColumns = new HashMap<>();
    private final int width;
    private final int height;
    @Nullable
    private final TerminalStyle terminalStyle;

    ScreenStyle(String path, JsonObject json) {
        this.path = path;
        var size = json.getAsJsonObject("generatedBackground").getAsJsonObject("dimensions");
        this.width = size.get("width").getAsInt();
        this.height = size.get("height").getAsInt();
        if (json.has("widgets")) {
            json.getAsJsonObject("widgets").asMap().forEach((id, value) -> widgets.put(id, widget(value)));
        }
        if (json.has("slots")) {
            json.getAsJsonObject("slots").asMap().forEach((id, value) -> {
                slots.put(id, widget(value));
                if (value.getAsJsonObject().has("columns")) {
                    slotColumns.put(id, value.getAsJsonObject().get("columns").getAsInt());
                }
            });
        }
        if (json.has("text")) {
            json.getAsJsonObject("text").asMap().forEach((id, value) -> {
                var entry = value.getAsJsonObject();
                var content = entry.has("text") ? Component.translatable(entry.get("text").getAsString())
                        : Component.empty();
                text.put(id, new Text(content, widget(entry.get("position"))));
            });
        }
        // Only the bottom part of a terminal style is read here; AE2's terminal style also holds
        // header and row parts.
        this.terminalStyle = json.has("terminalStyle")
                ? new TerminalStyle(blitter(json.getAsJsonObject("terminalStyle").getAsJsonObject("bottom")))
                : null;
    }

    private static WidgetStyle widget(JsonElement element) {
        var o = element.getAsJsonObject();
        return new WidgetStyle(integer(o, "left"), integer(o, "top"), integer(o, "right"), integer(o, "bottom"),
                o.has("width") ? o.get("width").getAsInt() : 0, o.has("height") ? o.get("height").getAsInt() : 0);
    }

    private static Integer integer(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsInt() : null;
    }

    private static Blitter blitter(JsonObject o) {
        var rect = o.getAsJsonArray("srcRect");
        return Blitter.texture(ResourceLocation.parse(o.get("texture").getAsString()))
                .src(rect.get(0).getAsInt(), rect.get(1).getAsInt(), rect.get(2).getAsInt(), rect.get(3).getAsInt());
    }

    /** As in AE2, a widget id that the style file lacks is an error. */
    public WidgetStyle getWidget(String id) {
        var style = widgets.get(id);
        if (style == null) {
            throw new IllegalStateException("Screen style " + path + " has no widget " + id);
        }
        return style;
    }

    /** Slot positions by slot semantic id. */
    public Map<String, WidgetStyle> getSlots() {
        return slots;
    }

    /** How many slots of that semantic sit in one row before the next row starts; one row if the entry names none. */
    public int getSlotColumns(String id) {
        return slotColumns.getOrDefault(id, Integer.MAX_VALUE);
    }

    public Map<String, Text> getText() {
        return text;
    }

    @Nullable
    public TerminalStyle getTerminalStyle() {
        return terminalStyle;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public record Text(Component text, WidgetStyle position) {
    }

    public record TerminalStyle(Blitter bottom) {
        public Blitter getBottom() {
            return bottom;
        }
    }
}
