package app.ui.focus;

import app.geometry.Rect2;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks the next focus target by direction from the shared candidate list. Candidates are scanned
 * in list order, and a strict less-than keeps the earlier of two equal scores.
 */
public class FocusFinder {
    // Set of focusable objects
    public final List<Focusable> candidates = new ArrayList<>();

    /** Finds the best focusable in the given direction from the source, or null if there is none */
    public final Focusable findNearest(Focusable source, Direction direction) {
        Rect2 bounds = source.getBounds();

        // Reference point (center)
        int srcX = bounds.left + bounds.width / 2;
        int srcY = bounds.top + bounds.height / 2;

        Focusable closest = null;
        double lowestScore = Double.MAX_VALUE;

        // Check all candidate targets
        for (Focusable target : candidates) {
            if (target == source || !target.isFocusable())
                continue;

            bounds = target.getBounds();

            // Use target center as the point of reference
            int tx = bounds.left + bounds.width / 2;
            int ty = bounds.top + bounds.height / 2;

            // Vector between the two focusables' centers
            int ox = tx - srcX;
            int oy = ty - srcY;

            // Displacement away from the source in the given direction
            double disp = direction.dx * ox + direction.dy * oy;
            if (disp <= 0) // Behind or perpendicular to the direction
                continue;

            // Angle to the target from the direction
            double angle = direction.getLength() * Math.sqrt(ox * ox + oy * oy);
            // The cosine is the dot product over both lengths. disp is positive here, so the
            // offset is nonzero and the ratio lies in (0, 1]. Example: RIGHT with offset (30, 40)
            // gives acos(30 / 50), about 0.927 rad (53°), which passes the 80° cut.
            angle = Math.acos(disp / angle);

            // Discard if the angle is wider than 80 degrees
            if (angle > 1.3962634015954636)
                continue;

            // Lower score is better: distance weighted by the angular offset
            angle = Math.sin(angle) + 1;
            // Example: offset (30, 40) at 53° scores 50 * (1 + 0.8) = 90, so a straight-ahead
            // target at distance 89 still wins.
            disp = Math.sqrt(ox * ox + oy * oy) * angle;

            if (closest == null || disp < lowestScore) {
                closest = target;
                lowestScore = disp;
            }
        }

        return closest;
    }
}
