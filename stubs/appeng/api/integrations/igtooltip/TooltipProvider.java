// Stand-in for AE2's appeng.api.integrations.igtooltip.TooltipProvider: only the members this mod calls.
package appeng.api.integrations.igtooltip;

public class TooltipProvider {
}
