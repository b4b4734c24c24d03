package unnamed;

/**
 * Stand-in for the ad service's start-up status.
 */
public class InitializationStatus {
}
