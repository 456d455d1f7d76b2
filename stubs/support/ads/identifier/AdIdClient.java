// Stand-in for an advertising-id client library (not available here): reads the advertising id.
// There is no advertising-id provider here, so the answer is no id with tracking limited.
package support.ads.identifier;

import android.content.Context;

import lib.vendor.common.util.concurrent.ListenableResult;
import support.concurrent.futures.ResolvableResult;

public class AdIdClient {
    public static ListenableResult<AdIdInfo> getInfo(Context context) {
        ResolvableResult<AdIdInfo> result = ResolvableResult.create();
        result.set(new AdIdInfoValue(null, true));
        return result;
    }
}
