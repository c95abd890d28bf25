// Stand-in for NeoForge's net.neoforged.fml.ModList: only the members this mod calls.
package net.neoforged.fml;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * The loaded mods: those stood in by stubs/ and every [[mods]] entry of a META-INF/neoforge.mods.toml on the
 * class path, as the loader finds them in mod jars.
 */
public final class ModList {
    private static final Pattern MOD_ID = Pattern.compile("^\\s*modId\\s*=\\s*\"([^\"]+)\"");
    private static ModList instance;
    /**
     * These ids count as loaded whether or not their mods are on the class path, unlike the real
     * list.
     */
    private final Set<String> modIds = new HashSet<>(Set.of("minecraft", "neoforge", "ae2", "jei"));

    private ModList() {
        try {
            var files = ModList.class.getClassLoader().getResources("META-INF/neoforge.mods.toml");
            for (var url : Collections.list(files)) {
                try (InputStream in = url.openStream()) {
                    boolean inMods = false;
                    for (var line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                        if (line.startsWith("[")) {
                            inMods = line.trim().equals("[[mods]]");
                        }
                        var id = MOD_ID.matcher(line);
                        if (inMods && id.find()) {
                            modIds.add(id.group(1));
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static synchronized ModList get() {
        if (instance == null) {
            instance = new ModList();
        }
        return instance;
    }

    public boolean isLoaded(String modId) {
        return modIds.contains(modId);
    }
}
