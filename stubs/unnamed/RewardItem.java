package unnamed;

/**
 * Stand-in for the ad service's reward.
 */
public class RewardItem {
}
