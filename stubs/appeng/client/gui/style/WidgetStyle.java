// Stand-in for AE2's appeng.client.gui.style.WidgetStyle: a widget's position from the style file and optional size.
package appeng.client.gui.style;

import appeng.client.Point;

import net.minecraft.client.renderer.Rect2i;

/** left/top count from the screen's left and top edge, right/bottom from its right and bottom edge. */
public record WidgetStyle(Integer left, Integer top, Integer right, Integer bottom, int width, int height) {
    public Point resolve(Rect2i bounds) {
        int x = left != null ? bounds.getX() + left
                : right != null ? bounds.getX() + bounds.getWidth() - right : bounds.getX();
        int y = top != null ? bounds.getY() + top
                : bottom != null ? bounds.getY() + bounds.getHeight() - bottom : bounds.getY();
        return new Point(x, y);
    }
}
