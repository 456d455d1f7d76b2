// Stand-in for the AndroidX advertising-id client library (not served here): reads the advertising id.
// There is no advertising-id provider here, so the answer is no id with tracking limited.
package androidx.ads.identifier;

import android.content.Context;

import androidx.concurrent.futures.ResolvableFuture;
import com.google.common.util.concurrent.ListenableFuture;

public class AdvertisingIdClient {
    public static ListenableFuture<AdvertisingIdInfo> getAdvertisingIdInfo(Context context) {
        ResolvableFuture<AdvertisingIdInfo> result = ResolvableFuture.create();
        result.set(new AdvertisingIdInfo(null, true));
        return result;
    }
}
