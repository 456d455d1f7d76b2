package net.garvavex.apps4bro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import ads.facebook.AdEvents;
import ads.facebook.AdIdLoader;
import ads.facebook.AdProvider.AdState;
import ads.facebook.AdSlot;
import ads.facebook.AdStarter;
import net.garvavex.spider.SpiderActivity;
import net.garvavex.spider_free.R;

/**
 * Launcher: asks for an interstitial ad and hands over to the game once the ad is dismissed, none
 * is available, the loader fails or the wait times out.
 */
public class SplashActivity extends Activity {
    public AdEvents adEvents;
    public boolean handedOver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        adEvents = new AdEvents(this);
        // Started rather than run, so onCreate does not wait for the ids.
        new AdIdLoader(getApplicationContext()).start();
        // Posted so the ad request starts after onCreate has returned.
        new Handler().post(new AdStarter(adEvents));
    }

    /** Shows a ready ad if one is there and none was shown yet; otherwise hands over. */
    public void onAdResult(AdEvents events) {
        // Once an ad has been shown or the wait has timed out, any further result hands over.
        if (!events.adShown && !events.timedOut) {
            for (AdSlot slot : events.slots) {
                // The first slot whose ready ad actually shows wins; a show() that returns false
                // falls through to the next slot.
                if (slot.ad != null && slot.ad.getState() == AdState.Ready && slot.ad.show()) {
                    events.adShown = true;
                    return;
                }
            }
        }
        skipSplash();
    }

    /** Starts the game once and closes the splash. */
    public void skipSplash() {
        // Dismissal, clicks, failures and the timeout can each report, but the game starts only
        // once.
        if (handedOver) {
            return;
        }
        handedOver = true;
        startActivity(new Intent(this, SpiderActivity.class));
        finish();
    }
}
