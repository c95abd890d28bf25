// Stand-in for AE2's appeng.client.gui.widgets.IResizableWidget: a widget moved and sized through its own API.
package appeng.client.gui.widgets;

import appeng.client.Point;

public interface IResizableWidget {
    void resize(int width, int height);

    void move(Point position);
}
