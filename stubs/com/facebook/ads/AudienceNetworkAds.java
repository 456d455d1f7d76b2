// Stand-in for the Facebook Audience Network SDK (not available here): SDK start-up.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    private static boolean initialized;

    public static boolean isInitialized(Context context) {
        return initialized;
    }

    public static InitSettingsBuilder buildInitSettings(Context context) {
        return new InitSettingsBuilder();
    }

    public static class InitSettingsBuilder {
        /** Marks the SDK initialized, so isInitialized answers true from then on. */
        public void initialize() {
            initialized = true;
        }
    }
}
