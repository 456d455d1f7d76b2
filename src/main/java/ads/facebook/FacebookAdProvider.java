/*
 * Wraps Audience Network interstitials behind the AdProvider and AdInstance interfaces, keeping
 * one cached ad per provider. createAd initializes the SDK if needed, builds an interstitial for
 * the placement id and registers a FacebookAd as its listener. SDK callbacks update the ad's state
 * and forward to the shared events object with the caller's payload. show() checks the load,
 * invalidation and timeout before displaying.
 */
package ads.facebook;

import android.app.Activity;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class FacebookAdProvider implements AdProvider {

  /**
   * Inner class so its callbacks reach the provider's events. State goes Loading, then Ready or
   * Failed, then Used or Closed.
   */
  public class FacebookAd implements AdInstance, InterstitialAdListener {
    public final InterstitialAd interstitial;
    /**
     * Passed back unchanged with each events callback so the caller can tell which request fired.
     */
    public final Object         payload;
    public AdState              state;

    public FacebookAd(String placementId, InterstitialAd interstitial, Object payload) {
      this.interstitial = interstitial;
      this.payload = payload;
      state = AdState.Loading;
      interstitial.loadAd();
      Log.e("FbAudience", "Loading ad");
    }

    @Override public AdState getState() {
      return state;
    }

    @Override public void close() {
      state = AdState.Closed;
    }

    /**
     * Returns true only when show() was called without throwing. It returns false if the ad is not
     * loaded, is invalidated, has timed out, or show threw.
     */
    @Override public boolean show() {
      try {
        if (!interstitial.isAdLoaded() || interstitial.isAdInvalidated()) {
          state = AdState.Failed;
          return false;
        } else if (events.timedOut) {
          Log.e("FbAudience", "Ad loading timed out!");
          return false;
        }
        // Set before showing; if show() throws, the catch overwrites it with Failed.
        state = AdState.Used;
        interstitial.show();
      } catch (Exception exception) {
        exception.printStackTrace();
        state = AdState.Failed;
        return false;
      }
      return true;
    }

    @Override public void onInterstitialDismissed(Ad ad) {
      // Leaves the state as Used, so the next createAd builds a new ad.
      events.dismissed(payload);
    }

    @Override public void onError(Ad ad, AdError error) {
      state = AdState.Failed;
      events.failed(payload, "FbAudience Failed to load ad: " + error.getErrorMessage());
    }

    @Override public void onAdLoaded(Ad ad) {
      state = AdState.Ready;
      events.loaded(payload);
    }

    @Override public void onAdClicked(Ad ad) {
      // Marking a clicked ad Closed makes the next createAd request a fresh one.
      state = AdState.Closed;
      events.clicked(payload);
    }

    @Override public void onLoggingImpression(Ad ad) {

    }

    @Override public void onInterstitialDisplayed(Ad ad) {
      state = AdState.Used;
      events.displayed(payload);
    }
  }

  public final AdEvents events;
  /**
   * Null until the first createAd call.
   */
  public FacebookAd     ad;

  public FacebookAdProvider(AdEvents events) {
    this.events = events;
  }

  @Override public String getName() {
    return "FbAudience";
  }

  // An ad that is still loading or ready is returned again; a failed, used or closed one is
  // replaced by a new request.
  @Override public AdInstance createAd(String id, Object payload) {
    // Throws ClassCastException if events.activity is not an Activity.
    Activity activity = (Activity) events.activity;
    // While the cached ad is usable, later calls ignore the new id and payload.
    if (ad == null || (ad.state != AdState.Loading && ad.state != AdState.Ready)) {
      if (!AudienceNetworkAds.isInitialized(activity)) {
        AudienceNetworkAds.buildInitSettings(activity).initialize();
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");
      }
      InterstitialAd interstitial = new InterstitialAd(activity, id);
      ad = new FacebookAd(id, interstitial, payload);
      // The listener is attached only here, after the constructor has already called loadAd.
      interstitial.loadAd(interstitial.buildLoadAdConfig().withAdListener(ad).build());
    }
    return ad;
  }
}
