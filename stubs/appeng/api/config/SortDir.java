// Stand-in for AE2's appeng.api.config.SortDir: only the members this mod calls.
package appeng.api.config;

public enum SortDir { ASCENDING }
