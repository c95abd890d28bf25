// Stand-in for AE2's appeng.api.config.FuzzyMode: only the members this mod calls.
package appeng.api.config;

public enum FuzzyMode { IGNORE_ALL }
