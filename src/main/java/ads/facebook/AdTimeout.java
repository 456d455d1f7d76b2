/*
 * Thread that polls the manager every 200 ms until an ad is shown, no ads are reported, or the
 * timeout elapses. Only the timeout or interrupt path sets timedOut and posts onAdResult to the UI
 * thread; the early exit returns with no callback.
 */
package ads.facebook;

import android.app.Activity;
import android.util.Log;

import net.garvavex.apps4bro.SplashActivity;

public class AdTimeout extends Thread {
    public final AdEvents manager;
    public final int timeout;

    public AdTimeout(AdEvents manager, final int timeout) {
        this.manager = manager;
        this.timeout = timeout;
    }

    @Override
    public void run() {
        final int delay = 200;
        int waited = 0;
        // Integer division gives ticks: 10000 gives 50, and anything under 200 gives 0, so the
        // timeout fires at once.
        int max = timeout / delay;

        while (waited < max) {
            try {
                if (manager.adShown || manager.noAds) {
                    Log.w("AdManager", "Throttling finished with ad show or no ads");
                    return;
                }
                Thread.sleep(delay);
                waited++;
            } catch (InterruptedException e) {
                e.printStackTrace();
                // An interrupt ends the wait early and falls through to the timeout handling.
                break;
            }
        }

        Log.w("AdManager", "Throttling finished with timeout");
        manager.timedOut = true;
        if (manager.splash != null) {
            ((Activity) manager.activity).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((SplashActivity) manager.splash).onAdResult(manager);
                }
            });
        }
    }
}
