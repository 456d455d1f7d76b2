/*
 * Static request parameters, filled in by AdIdLoader, plus a builder for the ad request URL.
 */
package ads.facebook;

import android.util.Log;

import java.util.Locale;

public final class AdUrl {
    public static boolean debugMode;
    /**
     * Starts true and stays so until AdIdLoader reads the ad-tracking setting.
     */
    public static boolean testMode = true;
    public static String appId = "";
    public static String osName = "unknown";

    public static String buildUrl(String uid) {
        try {
            return String.format("https://ads.example/app4bro/ad.php?id=%1$s&app=%2$s&lang=%3$s&sdk=%4$s&os=%5$s",
                    appId,
                    uid,
                    Locale.getDefault().getLanguage(),
                    152,
                    osName
            );
        } catch (Exception e) {
            Log.e("app4bro", "error: " + e.getMessage(), e);
        }
        // Fallback URL carrying only uid, reached only when formatting throws.
        return String.format("https://ads.example/app4bro/ad.php?app=%1$s", uid);
    }
}
