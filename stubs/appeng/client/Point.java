// Stand-in for AE2's appeng.client.Point: a screen position.
package appeng.client;

public record Point(int x, int y) {
    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
