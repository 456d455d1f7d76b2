package ads.facebook;

public interface AdProvider {

    interface AdInstance {
        void close();
        boolean show();
        AdState getState();
    }

    /**
     * Lifecycle state reported by every AdInstance; AdStarter treats only Loading and Ready as worth
     * keeping.
     */
    enum AdState {
        Loading, Failed, Ready, Closed, Used
    }

    String getName();
    AdInstance createAd(String placementId, Object payload);
}
