package unnamed;

import android.app.Activity;

import com.google.android.play.core.review.ReviewInfo;

/**
 * Stand-in for the app store's review service. There is no store here, so the review flow
 * completes unsuccessfully.
 */
public class ReviewManager {

    public Task<ReviewInfo> requestReviewFlow() {
        return new Task<>(false, null);
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo info) {
        return new Task<>(false, null);
    }
}
