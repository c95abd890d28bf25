// Stand-in for AE2's appeng.api.config.FullnessMode: only the members this mod calls.
package appeng.api.config;

public enum FullnessMode { EMPTY, HALF, FULL }
