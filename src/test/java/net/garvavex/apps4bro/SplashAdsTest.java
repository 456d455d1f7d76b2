/*
 * Robolectric tests of the splash start, which build a SplashActivity with the debuggable flag set
 * or cleared and so choose the real or the dummy ad provider. They then run the main looper while
 * the ad threads work, and check when and how often the splash hands over to SpiderActivity. The
 * cases are a failed fill, a loading dummy ad cut off by the timeout, and a ready ad shown and
 * then dismissed. A last case checks AdIdLoader and AdUrl.buildUrl. The tests share AdUrl's static
 * fields and the application's flags, so each sets what it relies on before building the splash.
 */
package net.garvavex.apps4bro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ads.facebook.AdIdLoader;
import ads.facebook.AdProvider;
import ads.facebook.AdProvider.AdState;
import ads.facebook.AdSlot;
import ads.facebook.AdStarter;
import ads.facebook.AdTimeout;
import ads.facebook.AdUrl;
import ads.facebook.DummyAdProvider;
import net.garvavex.spider.SpiderActivity;

/** The start through the splash, and the ad parts it runs. */
@RunWith(RobolectricTestRunner.class)
public class SplashAdsTest {

    /**
     * The flag has to be written before the activity is built, because the AdEvents constructor
     * reads FLAG_DEBUGGABLE during setup.
     */
    static SplashActivity splash(boolean debuggable) {
        ApplicationInfo info = RuntimeEnvironment.getApplication().getApplicationInfo();
        info.flags = debuggable ? info.flags | ApplicationInfo.FLAG_DEBUGGABLE : info.flags & ~ApplicationInfo.FLAG_DEBUGGABLE;
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /** Runs the main looper while the ad threads work, until the splash starts an activity. */
    public static Intent handOver(SplashActivity splash) throws InterruptedException {
        Intent next = null;
        // Polls up to 250 times at 20 ms, about five seconds, idling the main looper each time so
        // the runOnUiThread posts from the ad threads get to run; it returns null if nothing was
        // started.
        for (int i = 0; i < 250 && next == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void theSplashAsksForAnAdAndHandsOverOnceWhenThereIsNoFill() throws Exception {
        SplashActivity splash = splash(false);
        Intent next = handOver(splash);
        assertEquals(SpiderActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertFalse(AdUrl.debugMode);
        assertTrue(splash.adEvents.noAds);
        assertEquals(1, splash.adEvents.slots[0].requestCount);
        assertEquals(AdState.Failed, splash.adEvents.slots[0].ad.getState());
        // A second result after the hand-over must start nothing, because handedOver is already
        // set.
        splash.onAdResult(splash.adEvents);
        assertNull(shadowOf(splash).getNextStartedActivity());

        AdProvider.AdInstance failed = splash.adEvents.slots[0].ad;
        // Starting again requests a new ad for the failed slot, and the loop waits up to two
        // seconds for the request count to reach 2.
        new AdStarter(splash.adEvents).run();
        for (int i = 0; i < 100 && splash.adEvents.slots[0].requestCount < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, splash.adEvents.slots[0].requestCount);
        assertNotSame("the emptied slot gets a new ad", failed, splash.adEvents.slots[0].ad);
    }

    @Test
    public void theDummyAdStaysLoadingUntilTheTimeoutHandsOver() throws Exception {
        SplashActivity splash = splash(true);
        assertTrue(splash.adEvents.sdk instanceof DummyAdProvider);
        for (int i = 0; i < 100 && splash.adEvents.slots[0].ad == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The dummy provider's ad never loads, so it stays Loading and the splash does not hand
        // over on its own.
        assertEquals(AdState.Loading, splash.adEvents.slots[0].ad.getState());
        assertNull(shadowOf(splash).getNextStartedActivity());
        new AdTimeout(splash.adEvents, 400).run();
        assertTrue(splash.adEvents.timedOut);
        assertEquals(SpiderActivity.class.getName(), handOver(splash).getComponent().getClassName());
        splash.adEvents.noAds = true;
    }

    @Test
    public void aReadyAdIsShownAndItsDismissalHandsOver() throws Exception {
        SplashActivity splash = splash(true);
        AdSlot slot = splash.adEvents.slots[0];
        DummyAdProvider.DummyAd ad = (DummyAdProvider.DummyAd) slot.provider.createAd("placement", slot);
        // The ad is forced to Ready so AdStarter's pass shows it at once, which moves it to Used;
        // the splash then waits for the dismissal before it hands over.
        ad.state = AdState.Ready;
        slot.ad = ad;
        new AdStarter(splash.adEvents).run();
        assertTrue(splash.adEvents.adShown);
        assertEquals(AdState.Used, ad.state);
        assertNull(shadowOf(splash).getNextStartedActivity());
        splash.adEvents.dismissed(slot);
        assertEquals(SpiderActivity.class.getName(), handOver(splash).getComponent().getClassName());
    }

    @Test
    public void limitedTrackingKeepsTestModeAndTheUrlCarriesTheIds() {
        AdUrl.testMode = false;
        AdUrl.appId = "kept";
        new AdIdLoader(RuntimeEnvironment.getApplication()).run();
        assertTrue(AdUrl.testMode);
        assertEquals("https://ads.example/app4bro/ad.php?id=kept&app=42&lang=" + Locale.getDefault().getLanguage()
                + "&sdk=152&os=unknown", AdUrl.buildUrl("42"));
    }
}
