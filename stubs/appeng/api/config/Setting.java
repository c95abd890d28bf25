// Stand-in for AE2's appeng.api.config.Setting: a named setting over the values of an enum.
package appeng.api.config;

public record Setting<T extends Enum<T>>(String name, Class<T> enumClass) {
}
