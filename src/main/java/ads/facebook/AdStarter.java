/*
 * Decides on the splash screen whether to skip it, show an ad, or start loading ads. It skips when
 * an ad was already shown or when the stored next_ad time lies in the future; that time check is
 * bypassed while a debugger is attached. Otherwise it scans the slots, and the first Ready ad that
 * shows ends the run. If none shows, AdLoader and a 10-second AdTimeout start, except in chain
 * mode while some ad is still loading.
 */
package ads.facebook;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Debug;
import android.util.Log;

import java.util.Date;

import ads.facebook.AdProvider.AdState;
import net.garvavex.apps4bro.SplashActivity;

public class AdStarter implements Runnable {
    public final AdEvents manager;

    public AdStarter(AdEvents manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        SplashActivity splashActivity = (SplashActivity) manager.splash;

        if (splashActivity.adEvents.adShown) {
            String reason = splashActivity.adEvents.adShown ? "show" : "timeout";
            Log.w("Splash", "Skipping ad due to " + reason);
            splashActivity.skipSplash();
            return;
        }

        boolean loadAd = true;
        if (!Debug.isDebuggerConnected()) {
            long currentTime = new Date().getTime();
            SharedPreferences cache = splashActivity
                    .getSharedPreferences(splashActivity.getPackageName() + "_preferences", Activity.MODE_PRIVATE);
            // A missing next_ad reads as -1, so it never blocks loading; a value one second after
            // now does.
            long nextAd = cache.getLong("next_ad", -1);
            if (nextAd > currentTime) loadAd = false;
        }

        if (!loadAd) {
            String reason = splashActivity.adEvents.adShown ? "show" : "timeout";
            Log.w("Splash", "Skipping ad due to " + reason);
            splashActivity.skipSplash();
            return;
        }

        requestAds(splashActivity.adEvents);
    }

    private void requestAds(AdEvents manager) {
        // Without an sdk nothing is loaded and no timeout starts, so this call schedules no
        // onAdResult.
        if (manager.sdk == null) {
            Log.w("AdManager", "requestAd called before initialization!");
            return;
        }

        Log.w("AdManager", "We are starting loadAds with timeout " + 10000 + ", chain mode: " + manager.isChainMode());

        // Both flags are polled by AdTimeout and must be cleared before it starts.
        manager.timedOut = false;
        manager.noAds = false;
        boolean waitForChainAdDownload = false;

        // Non-null ads that are Failed, Closed or Used are set to null, which makes their slots
        // eligible for AdLoader.
        for (int i = 0; i < manager.slots.length; i++) {
            if (manager.slots[i].ad != null) {
                if (manager.slots[i].ad.getState() == AdState.Loading
                 || manager.slots[i].ad.getState() == AdState.Ready) {
                    if (manager.slots[i].ad.getState() == AdState.Ready) {
                        if (manager.slots[i].ad.show()) {
                            Log.w("AdManager", "Showing ad for " + manager.slots[i].label);
                            manager.adShown = true;
                            // we show ad, so exit here
                            return;
                        }
                        // A Ready ad whose show() returns false is dropped so that a replacement
                        // gets requested.
                        manager.slots[i].ad = null;
                    } else {
                        waitForChainAdDownload = true;
                    }
                } else manager.slots[i].ad = null;
            }
        }

        if (waitForChainAdDownload && manager.isChainMode())
            // In chain mode if we have loading ad, we should not make request again for previous ads yet
            return;

        // Loader and timeout run concurrently; the timeout posts onAdResult after 10000 ms unless
        // adShown or noAds gets set first.
        new AdLoader(manager).start();
        new AdTimeout(manager, 10000).start();
    }
}
