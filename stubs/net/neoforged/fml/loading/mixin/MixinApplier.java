// Stand-in for the mod loader applying mixins at class load: a build step that rewrites the mixed-in class files in place.
package net.neoforged.fml.loading.mixin;

import java.io.Reader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

/** Usage: MixinApplier classesDir mixinConfig. Prints one line per class file it rewrites. */
public final class MixinApplier {

    /** Mixin marks every member it merges with this annotation, so a rerun keeps mixed-in files. */
    private static final String MERGED = "Lorg/spongepowered/asm/mixin/transformer/meta/MixinMerged;";

    public static void main(String[] args) throws Exception {
        Path classes = Path.of(args[0]);
        JsonObject config;
        try (Reader reader = Files.newBufferedReader(classes.resolve(args[1]))) {
            config = JsonParser.parseReader(reader).getAsJsonObject();
        }
        String mixinPackage = config.get("package").getAsString();
        Set<String> declared = new TreeSet<>();
        for (String side : List.of("mixins", "client", "server")) {
            if (config.has(side)) {
                config.getAsJsonArray(side).forEach(name -> declared.add(mixinPackage + "." + name.getAsString()));
            }
        }
        // When the mixin package has no compiled folder, every class file is left untouched, even
        // if mixins are listed.
        if (!Files.isDirectory(classes.resolve(mixinPackage.replace('.', '/')))) {
            System.out.println("Mixins: no compiled classes in " + mixinPackage + ", nothing applied");
            return;
        }

        StandInMixinService.classesDir = classes;
        MixinBootstrap.init();
        Mixins.addConfiguration(args[1]);
        // Both sides' stand-in classes exist, so the client side lets the client mixins apply too.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = ((StandInMixinService) MixinService.getService()).createTransformer();

        List<Path> files;
        try (Stream<Path> walk = Files.walk(classes)) {
            files = walk.filter(p -> p.toString().endsWith(".class")).toList();
        }
        Set<String> applied = new TreeSet<>();
        for (Path file : files) {
            String name = classes.relativize(file).toString().replace('\\', '/').replace('/', '.').replaceAll("\\.class$", "");
            // Mixin classes and package-info or module-info files are never transformed.
            if (name.startsWith(mixinPackage + ".") || name.endsWith("-info")) {
                continue;
            }
            byte[] in = Files.readAllBytes(file);
            // A class file mixed in by an earlier run is kept as it is.
            byte[] out = contains(in, MERGED) ? in : transformer.transformClassBytes(name, name, in);
            if (!Arrays.equals(in, out)) {
                Files.write(file, out);
                System.out.println("Mixins applied to " + name);
            }
            // The check runs on the output, so files kept from an earlier run still count their
            // mixins as applied.
            if (contains(out, MERGED)) {
                applied.addAll(mergedMixins(out));
            }
        }
        // Every listed mixin must have left its mark in some class file; a missing target class is only logged by Mixin.
        declared.removeAll(applied);
        if (!declared.isEmpty()) {
            throw new IllegalStateException("Mixins not applied (target class missing?): " + declared);
        }
    }

    private static boolean contains(byte[] bytes, String text) {
        // ISO-8859-1 maps each byte to exactly one char, so the descriptor is matched against the
        // raw bytes.
        return new String(bytes, StandardCharsets.ISO_8859_1).contains(text);
    }

    /** The mixins named by the MixinMerged annotations on the class's members. */
    private static Set<String> mergedMixins(byte[] bytes) {
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, ClassReader.SKIP_CODE);
        List<AnnotationNode> annotations = new ArrayList<>();
        node.methods.forEach(m -> { if (m.visibleAnnotations != null) annotations.addAll(m.visibleAnnotations); });
        node.fields.forEach(f -> { if (f.visibleAnnotations != null) annotations.addAll(f.visibleAnnotations); });
        Set<String> mixins = new TreeSet<>();
        for (AnnotationNode annotation : annotations) {
            if (annotation.desc.equals(MERGED)) {
                // ASM keeps annotation values as a list that alternates names and values, so the
                // mixin name follows its key.
                mixins.add((String) annotation.values.get(annotation.values.indexOf("mixin") + 1));
            }
        }
        return mixins;
    }
}
