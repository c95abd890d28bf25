// Stand-in for AE2's appeng.helpers.IPatternTerminalMenuHost: only the members this mod calls and implements.
package appeng.helpers;

import appeng.api.storage.ILinkStatus;
import appeng.api.storage.MEStorage;
import appeng.api.util.IConfigurableObject;
import appeng.menu.ISubMenuHost;
import appeng.parts.encoding.PatternEncodingLogic;

import org.jetbrains.annotations.Nullable;

public interface IPatternTerminalMenuHost extends IConfigurableObject, ISubMenuHost {
    PatternEncodingLogic getLogic();

    @Nullable
    MEStorage getInventory();

    ILinkStatus getLinkStatus();
}
