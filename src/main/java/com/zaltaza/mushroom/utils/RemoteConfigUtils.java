/*
 * Hands out the shared Firebase Remote Config instance seeded with in-app defaults and runs a
 * fetch-and-activate that only logs its outcome. The key constants name remote parameters for ad
 * placements and frequency, message timing, a promoted game package, hint loss and payment country
 * and cost settings, which callers read from the instance returned by getFirebaseRemoteConfig.
 */
package com.zaltaza.mushroom.utils;

import static com.zaltaza.mushroom.utils.LogUtils.LOGD;
import static com.zaltaza.mushroom.utils.LogUtils.LOGW;
import static com.zaltaza.mushroom.utils.LogUtils.makeLogTag;

import android.app.Activity;

import com.zaltaza.mushroom.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class RemoteConfigUtils {

    public static final String QUANTITY_LEV_BETWEEN_INTERS_AD = "quantity_levels_between_interstitial_ad";

    public static final String MIN_TIME_SEC_BETWEEN_MESSAGE = "min_time_seconds_between_message";
    public static final String MENU_ACTIVITY_BANNER_AD_ON = "menu_activity_banner_ad_on";
    public static final String MENU_ACTIVITY_LARGE_BANNER_AD_ON = "menu_activity_large_banner_ad_on";

    public static final String LEVEL_ACTIVITY_MEDIUM_RECTANGLE_AD_ON = "level_activity_medium_rectangle_ad_on";
    public static final String NEW_GAME_PACKAGE_NAME = "new_game_package_name";
    public static final String EMPTY_LINK = "default_empty";
    public static final String LOSS_FROM_HINT = "loss_from_hint";

    public static final String PAYMENT_CONFIG_ALLOWED_PAYMENT_COUNTRY_CODES = "allowed_payment_country_codes";

    public static final String  PAYMENT_CONFIG_COST_OF_PAYMENT = "cost_of_payment";
    private static final String TAG = makeLogTag(RemoteConfigUtils.class);

    public static FirebaseRemoteConfig getFirebaseRemoteConfig() {
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // The returned task is not awaited, so a value read before it finishes comes from Remote
        // Config's static defaults instead of the XML; each call reapplies the same defaults to
        // the singleton.
        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults_ads);
        return firebaseRemoteConfig;
    }

    public static void fetchRemoteConfig(FirebaseRemoteConfig firebaseRemoteConfig, Activity activity) {
        // Fetches values, subject to the configured minimum fetch interval, and makes them active
        // in one step; the Boolean result is true only when newly fetched values were activated.
        firebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        // On failure nothing changes: the values active before, either defaults or
                        // an earlier activation, stay in use.
                        if (task.isSuccessful()) {
                            LOGD(TAG, "Config params updated: " + task.getResult());
                        } else {
                            LOGW(TAG, "Unsuccessful download new remote config");
                        }
                    }
                });
    }
}
