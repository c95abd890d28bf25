// Stand-in for AE2's appeng.api.config.OperationMode: only the members this mod calls.
package appeng.api.config;

public enum OperationMode { EMPTY, FILL }
