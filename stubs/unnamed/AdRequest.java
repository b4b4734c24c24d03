package unnamed;

/**
 * Stand-in for the ad service's request. It carries nothing: there is no ad service here.
 */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
