package unnamed;

/**
 * Stand-in for the ad service's load error. With no ad service every load ends with one.
 */
public class AdLoadError extends AdError {

    public String getMessage() {
        return "No fill";
    }
}
