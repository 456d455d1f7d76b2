// Stand-in for an ad SDK (not available here): the type of an interstitial ad handle.
package lib.vendor.services.ads.internal.core;

public interface AdHandle {}
