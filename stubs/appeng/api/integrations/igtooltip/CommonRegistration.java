// Stand-in for AE2's appeng.api.integrations.igtooltip.CommonRegistration: only the members this mod calls.
package appeng.api.integrations.igtooltip;

public class CommonRegistration {
}
