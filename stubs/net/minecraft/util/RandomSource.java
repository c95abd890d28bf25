// Stand-in for Minecraft's net.minecraft.util.RandomSource: only the members this mod calls.
package net.minecraft.util;

/** Only created and passed along to model code; nothing here draws numbers from it. */
public interface RandomSource {
    /**
     * Minecraft's create returns a working generator.
     */
    static RandomSource create() {
        return new RandomSource() {
        };
    }
}
