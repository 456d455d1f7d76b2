// Stand-in for an advertising-id client library (not available here): the id and tracking flag.
package support.ads.identifier;

public class AdIdInfoValue implements AdIdInfo {
    public final String id;
    public final boolean limitAdTracking;

    public AdIdInfoValue(String id, boolean limitAdTracking) {
        this.id = id;
        this.limitAdTracking = limitAdTracking;
    }
}
