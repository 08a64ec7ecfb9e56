/*
 * Picks a rating path by platform level: on Lollipop (API 21) and later it starts the in-app Play
 * review flow, on older devices it opens this app's store listing.
 */
package com.zaltaza.mushroom.utils;

import android.app.Activity;
import android.os.Build;

public class RateCompatUtils {
    private final Activity mActivity;

    public RateCompatUtils(Activity activity) {
        mActivity = activity;
    }

    public void rate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            RateReviewUtils reviewUtils = new RateReviewUtils(mActivity);
            reviewUtils.showReview();
        } else {
            RateUtils rateUtils = new RateUtils(mActivity);
            rateUtils.showRatePlay();
        }
    }
}
