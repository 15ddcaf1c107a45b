/*
 * Adds a reward-result callback, carrying the ad, to the media callbacks.
 */
package media;

public interface RewardMediaListener extends MediaListener {
    boolean onRewardResult(int mediaCode, int status, MediaAd ad);
}
