// Stand-in for AE2's appeng.api.config.ViewItems: only the members this mod calls.
package appeng.api.config;

public enum ViewItems { ALL }
