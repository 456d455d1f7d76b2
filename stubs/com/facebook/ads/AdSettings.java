// Stand-in for the Facebook Audience Network SDK (not available here): SDK-wide settings.
package com.facebook.ads;

public class AdSettings {
    /** A no-op: there is no ad server here to treat a device as a test device. */
    public static void addTestDevice(String hash) {}
}
