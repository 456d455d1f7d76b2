package ads.facebook;

import android.content.Context;

import java.net.URLEncoder;

import lib.vendor.common.util.concurrent.ListenableResult;
import support.ads.identifier.AdIdClient;
import support.ads.identifier.AdIdInfo;
import support.ads.identifier.AdIdInfoValue;
import support.concurrent.futures.ResolvableResult;

/**
 * Reads the advertising ID off the UI thread, since get() blocks until the result resolves.
 */
public class AdIdLoader extends Thread {
    public final Object context;

    public AdIdLoader(Object context) {
        this.context = context;
    }

    @Override
    public void run() {
        try {
            ListenableResult<AdIdInfo> info = AdIdClient.getInfo((Context) context);
            ResolvableResult<AdIdInfo> info2 = (ResolvableResult) info;
            AdIdInfo adInfo = info2.get();
            // When ad tracking is limited, appId keeps its previous value and is never set from
            // the ID.
            AdUrl.testMode = ((AdIdInfoValue) adInfo).limitAdTracking;
            if (!AdUrl.testMode) {
                // URL-encoded so the ID can go straight into the query string of AdUrl.buildUrl.
                AdUrl.appId = URLEncoder.encode(((AdIdInfoValue) adInfo).id);
            }
        } catch (Exception e) {
            // Any failure leaves testMode and appId unchanged.
            e.printStackTrace();
        }
    }
}
