/*
 * Runnable that hands the manager to the splash screen's onAdResult, so a result can be posted to
 * the UI thread.
 */
package ads.facebook;

import net.garvavex.apps4bro.SplashActivity;

public class AdCallbackRunnable implements Runnable {
    public final AdEvents manager;

    public AdCallbackRunnable(AdEvents manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        ((SplashActivity) manager.splash).onAdResult(manager);
    }
}
