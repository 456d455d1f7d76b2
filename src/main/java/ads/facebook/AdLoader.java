/*
 * Background thread that starts ad requests for the empty slots of an AdEvents manager. Each
 * request is posted to the UI thread, where the provider's createAd fills slot.ad. In chain mode
 * only the first empty slot is requested per run. If anything throws, onAdResult is posted so the
 * splash screen is not left waiting.
 */
package ads.facebook;

import android.app.Activity;
import android.util.Log;

import net.garvavex.apps4bro.SplashActivity;

public class AdLoader extends Thread {
    public final AdEvents manager;

    public AdLoader(AdEvents manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            for (int i = 0; i < manager.slots.length; i++) {
                final AdSlot slot = manager.slots[i];

                // Slots still holding a Loading or Ready instance are skipped; AdStarter has
                // already cleared the others.
                if (slot.ad != null)
                    continue;

                ((Activity) manager.activity).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.w("AdManager", "loadAds spawned new request for " + slot.label);

                        // This runs later on the UI thread, so the loop below never sees slot.ad
                        // set by it.
                        slot.requestCount++;
                        slot.ad = slot.provider.createAd(slot.placementId, slot);
                    }
                });

                // Returning right after the first post limits chain mode to one new request per
                // run.
                if (manager.isChainMode())
                    // Wait task until loadAds will be called again
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();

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
}
