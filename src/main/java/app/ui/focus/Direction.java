/*
 * Grid steps for directional focus moves. The vector length is computed on first use and then kept
 * in length. FocusFinder uses dx and dy as the axis of a dot product and uses the length to
 * normalise the angle.
 */
package app.ui.focus;

public class Direction {
    public static final Direction LEFT = new Direction(-1, 0);
    public static final Direction RIGHT = new Direction(1, 0);
    public static final Direction UP = new Direction(0, -1);
    public static final Direction DOWN = new Direction(0, 1);

    public final int dx, dy;
    public boolean lengthCached;
    public double length;

    public Direction(int dx, int dy) {
        this.dx = dx;
        this.dy = dy;
    }

    public double getLength() {
        if (!lengthCached) {
            length = Math.sqrt(dy * dy + dx * dx);
            lengthCached = true;
        }
        return length;
    }

    @Override
    public String toString() {
        return new StringBuilder("{").append(dx).append(":").append(dy).append("}").toString();
    }
}
