// Stand-in for AE2's appeng.api.config.PowerMultiplier: only the members this mod calls.
package appeng.api.config;

public enum PowerMultiplier { CONFIG }
