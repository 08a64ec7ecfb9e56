/*
 * Builds a plain AdMob ad request with no targeting or extras.
 */
package com.zaltaza.mushroom.utils;

import com.google.android.gms.ads.AdRequest;

public class AdsUtils {

    public static AdRequest getAdRequest() {
        return new AdRequest.Builder()
                .build();
    }
}
