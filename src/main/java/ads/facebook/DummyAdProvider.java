/*
 * AdProvider whose createAd returns an in-memory instance that loads nothing and only changes
 * state when shown or closed.
 */
package ads.facebook;

public class DummyAdProvider implements AdProvider {
    public DummyAdProvider(AdEvents adEvents) {
    }

    @Override
    public String getName() {
        return "Dummy";
    }

    @Override
    public AdInstance createAd(String placementId, Object payload) {
        return new DummyAd(placementId, payload);
    }

    public class DummyAd implements AdInstance {
        public final Object payload;
        public AdState state;

        public DummyAd(String placementId, Object payload) {
            this.payload = payload;
            // Nothing here moves the state to Ready, so AdStarter treats the instance as still
            // loading and never shows it.
            state = AdState.Loading;
        }

        @Override
        public AdState getState() {
            return state;
        }

        @Override
        public void close() {
            state = AdState.Closed;
        }

        @Override
        public boolean show() {
            // Showing always succeeds and marks the instance Used, which AdStarter later clears.
            state = AdState.Used;
            return true;
        }
    }
}
