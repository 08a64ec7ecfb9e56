package com.zaltaza.mushroom.utils;

import android.app.Activity;
import android.content.Intent;

import com.zaltaza.mushroom.R;

public class ShareUtils {

    /**
     * Opens a chooser to send the store link of this app as plain text.
     */
    public static void shareApp(Activity activity) {
        // The link uses the running package name, so it matches each build's application id.
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT,
                "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        // The chooser appears every time, even when a default share app is set.
        activity.startActivity(Intent.createChooser(sendIntent, activity.getString(R.string.share)));
    }
}
