/*
 * Opens a Google Play store page for this app or another package, trying the market: scheme first
 * and falling back to the web address when no installed app handles it.
 */
package com.zaltaza.mushroom.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

public class RateUtils {

    private final Activity mActivity;

    public RateUtils(Activity activity) {
        mActivity = activity;
    }

    public void showRatePlay() {
        showPlayPage("details", mActivity.getPackageName());
    }

    public void showNewGamePlay(String packageName) {
        showPlayPage("details", packageName);
    }

    public void showPlayPage(String page, String marketId) {
        Uri uri = Uri.parse("market://" + page + "?id=" + marketId);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY drops the store screen once it is left; NEW_DOCUMENT with MULTIPLE_TASK opens
        // it in a task of its own.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            mActivity.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/" + page + "?id=" + marketId)));
        }
    }
}
