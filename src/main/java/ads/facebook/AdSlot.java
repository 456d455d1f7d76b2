/*
 * Per-placement record pairing a provider and placement ID with the ad instance it currently holds
 * and with counters.
 */
package ads.facebook;

public class AdSlot {
    public final AdProvider provider;
    public final String placementId;
    public final String label;

    /**
     * Null means empty: AdLoader fills it and AdStarter clears it.
     */
    public AdProvider.AdInstance ad;
    public int width;
    public int height;
    public int failCount;
    public int requestCount;

    public AdSlot(AdProvider provider, String placementId, String label) {
        this.provider = provider;
        this.placementId = placementId;
        this.label = label;
    }
}
