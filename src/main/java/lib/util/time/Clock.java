package lib.util.time;

/**
 * Time source for the actions; Slide measures its steps in nanoseconds.
 */
public final class Clock {
    public static long now() {
        // Monotonic, not wall-clock time; only the difference between two readings means anything.
        return System.nanoTime();
    }
}
