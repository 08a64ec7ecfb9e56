/*
 * Tells whether the device has a connected active network.
 */
package com.zaltaza.mushroom.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = null;
        if (cm != null) {
            activeNetwork = cm.getActiveNetworkInfo();
        }
        // A missing connectivity service or no active network both leave activeNetwork null, which
        // yields false instead of throwing.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
