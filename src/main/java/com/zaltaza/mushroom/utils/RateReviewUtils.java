package com.zaltaza.mushroom.utils;

import static com.zaltaza.mushroom.utils.LogUtils.LOGD;
import static com.zaltaza.mushroom.utils.LogUtils.makeLogTag;

import android.app.Activity;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

public class RateReviewUtils {
    private final Activity mActivity;

    private static final String TAG = makeLogTag(RateReviewUtils.class);

    private ReviewManager manager;
    private ReviewInfo reviewInfo;

    public RateReviewUtils(Activity activity) {
        mActivity = activity;
    }

    /**
     * Creates a new manager on every call and asks for review info before launching the flow.
     */
    public void showReview() {
        manager = ReviewManagerFactory.create(mActivity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task1) {
                // The review flow can only be launched with the info returned by a successful
                // request.
                if (task1.isSuccessful()) {
                    reviewInfo = task1.getResult();
                    LOGD(TAG, "ReviewInfo task1 isSuccessful" + task1.getResult());

                    // Launch needs the same activity the request was made for and runs
                    // asynchronously.
                    Task<Void> flow = manager.launchReviewFlow(mActivity, reviewInfo);
                    flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task2) {
                            // task2 result is Void, so this logs a null value whatever happened.
                            LOGD(TAG, "ReviewInfo task2 isSuccessful" + task2.getResult());
                            // The flow has finished. The API does not indicate whether the user
                            // reviewed or not, or even whether the review dialog was shown. Thus, no
                            // matter the result, we continue our app flow.
                        }
                    });
                } else {
                    // There was some problem, log the error.
                    reviewInfo = null;
                    // On failure nothing is shown to the user; the error is only logged.
                    LOGD(TAG, "ReviewInfo task1 NOTSuccessful" + task1.getException());
                }
            }
        });
    }
}
