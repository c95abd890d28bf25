// Stand-in for AE2's appeng.api.config.SortOrder: only the members this mod calls.
package appeng.api.config;

public enum SortOrder { NAME }
