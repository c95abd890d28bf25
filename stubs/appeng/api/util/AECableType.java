// Stand-in for AE2's appeng.api.util.AECableType: only the members this mod calls.
package appeng.api.util;

/**
 * Only two of AE2's cable types exist here; AE2 also has NONE, GLASS and dense kinds.
 */
public enum AECableType { COVERED, SMART }
