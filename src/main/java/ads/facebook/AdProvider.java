package ads.facebook;

public interface AdProvider {

    interface Ad {
        void close();
        boolean show();
        AdState getState();
    }

    /**
     * Lifecycle state reported by every Ad; AdStarter treats only Loading and Ready as worth
     * keeping.
     */
    enum AdState {
        Loading, Failed, Ready, Closed, Used
    }

    String getName();
    Ad createAd(String placementId, Object payload);
}
