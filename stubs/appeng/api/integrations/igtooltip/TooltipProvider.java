// Stand-in for AE2's appeng.api.integrations.igtooltip.TooltipProvider: only the members this mod implements.
package appeng.api.integrations.igtooltip;

public interface TooltipProvider {
    default void registerCommon(CommonRegistration registration) {
    }

    default void registerClient(ClientRegistration registration) {
    }
}
