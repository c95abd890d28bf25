// Stand-in for AE2's appeng.helpers.IPriorityHost: only the members this mod calls and implements.
package appeng.helpers;

import appeng.menu.ISubMenuHost;

public interface IPriorityHost extends ISubMenuHost {
    int getPriority();

    void setPriority(int newValue);
}
