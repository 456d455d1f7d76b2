/*
 * Background thread that reads the device advertising ID and stores the outcome in AdUrl's static
 * fields, which buildUrl later reads.
 */
package ads.facebook;

import android.content.Context;

import java.net.URLEncoder;

import androidx.ads.identifier.AdvertisingIdClient;
import androidx.ads.identifier.AdvertisingIdInfo;
import com.google.common.util.concurrent.ListenableFuture;

public class AdIdLoader extends Thread {
    public final Object context;

    public AdIdLoader(Object context) {
        this.context = context;
    }

    @Override
    public void run() {
        try {
            ListenableFuture<AdvertisingIdInfo> info = AdvertisingIdClient.getAdvertisingIdInfo((Context) context);
            // The blocking get is why this runs on its own thread; any failure is only printed.
            AdvertisingIdInfo adInfo = info.get();
            // With limit-ad-tracking on, test mode is set and appId is left unchanged.
            AdUrl.testMode = adInfo.isLimitAdTrackingEnabled();
            if (!AdUrl.testMode) {
                AdUrl.appId = URLEncoder.encode(adInfo.getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
