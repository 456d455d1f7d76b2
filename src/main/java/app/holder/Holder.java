/*
 * Holds one ad handle, set at construction and never reassigned.
 */
package app.holder;

import lib.vendor.services.ads.internal.core.AdHandle;

public class Holder {

    public final AdHandle ad;

    public Holder(AdHandle interstitial) {
        ad = interstitial;
    }

}
