package ads.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Ad state shared by the splash, the loader, the timeout and the provider's ads. Results that the
 * splash must act on reach it through AdCallbackRunnable on the UI thread.
 */
public class AdEvents {
    public static final String PLACEMENT_ID = "YOUR_PLACEMENT_ID";

    public final Object activity;
    public final Object splash;
    public final AdProvider sdk;
    public final AdSlot[] slots;
    /**
     * Written from the provider's callbacks and read by the splash on the UI thread; volatile
     * makes each write visible across those threads.
     */
    public volatile boolean adShown;
    public volatile boolean timedOut;
    public volatile boolean noAds;

    /**
     * The activity is also the splash that waits for the result. Debuggable builds get the dummy
     * provider, whose ads never load.
     */
    public AdEvents(Activity activity) {
        this.activity = activity;
        this.splash = activity;
        // A static flag, so every later reader of AdUrl.debugMode sees the build flag of the most
        // recent splash.
        AdUrl.debugMode = (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        sdk = AdUrl.debugMode ? new DummyAdProvider(this) : new FacebookAdProvider(this);
        slots = new AdSlot[]{new AdSlot(sdk, PLACEMENT_ID, sdk.getName() + " interstitial")};
    }

    /** With more than one slot, the slots are asked one at a time. */
    public boolean isChainMode() {
        return slots.length > 1;
    }

    public void loaded(Object payload) {
        report();
    }

    public void failed(Object payload, String message) {
        Log.w("AdManager", message);
        // Nothing here clears noAds again once a failure has set it.
        noAds = true;
        report();
    }

    public void displayed(Object payload) {
        // This only records that the ad is showing; the splash hands over later, when a dismissal
        // or click reports.
        adShown = true;
    }

    public void dismissed(Object payload) {
        report();
    }

    public void clicked(Object payload) {
        report();
    }

    /**
     * Callbacks can come off the UI thread, so onAdResult is posted there rather than called here.
     */
    private void report() {
        if (splash != null) {
            ((Activity) activity).runOnUiThread(new AdCallbackRunnable(this));
        }
    }

    public static boolean isTouchDevice(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
    }
}
