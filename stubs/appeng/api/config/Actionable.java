// Stand-in for AE2's appeng.api.config.Actionable: only the members this mod calls.
package appeng.api.config;

public enum Actionable { MODULATE, SIMULATE }
