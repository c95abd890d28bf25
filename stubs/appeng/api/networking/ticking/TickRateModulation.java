// Stand-in for AE2's appeng.api.networking.ticking.TickRateModulation: only the members this mod calls.
package appeng.api.networking.ticking;

public enum TickRateModulation { IDLE, SLOWER, SAME, URGENT, SLEEP }
