// Stand-in for AE2's appeng.client.gui.style.StyleManager: reads a screen style file from assets/ae2 on the class path.
package appeng.client.gui.style;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonParser;

public final class StyleManager {
    private StyleManager() {
    }

    /** Each call reads the file anew, so a screen may change its style without touching another's. */
    public static ScreenStyle loadStyleDoc(String path) {
        var in = StyleManager.class.getResourceAsStream("/assets/ae2" + path);
        if (in == null) {
            throw new IllegalStateException("Missing screen style " + path);
        }
        try (var reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            // The file is read from the class path and its includes are not followed; AE2 reads
            // resource packs and merges included style files.
            return new ScreenStyle(path, JsonParser.parseReader(reader).getAsJsonObject());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
