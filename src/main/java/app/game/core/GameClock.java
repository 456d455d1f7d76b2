package app.game.core;

public final class GameClock {
    public static long elapsedMillis;
    public static final long startTime = System.currentTimeMillis();
    public static long pausedAt = 0;
    public static long pausedMillis = 0;

    /**
     * While pausedAt is nonzero elapsedMillis stays frozen, and pausedMillis is taken off.
     */
    public static void updateElapsed() {
        if (pausedAt == 0) {
            elapsedMillis = (System.currentTimeMillis() - startTime) - pausedMillis;
        }
    }
}
