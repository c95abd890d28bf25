// Stand-in for AE2's appeng.api.integrations.igtooltip.TooltipBuilder: only the members this mod calls.
package appeng.api.integrations.igtooltip;

public class TooltipBuilder {
}
