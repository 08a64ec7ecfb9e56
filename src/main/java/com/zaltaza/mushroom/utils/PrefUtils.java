/*
 * Wraps the app's default SharedPreferences in typed getter and setter pairs, one pair per key,
 * for level progress, the mushroom count, sound and vibration switches, the ads flag and whether
 * the rate and new-game prompts were shown. Each getter supplies its own default when the key has
 * never been written. Each setter saves through apply(), which updates the in-memory copy at once
 * and writes to disk in the background, so a read right after a set already sees the new value.
 */
package com.zaltaza.mushroom.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Preference utility methods
 */
public class PrefUtils {
    public static final String IS_INSTALL_NEW_GAME_SHOW = "is_install_new_game_show";
    /**
     * The stored key text differs from the constant name; changing the string would lose values
     * already saved under the old key.
     */
    public static final String IS_RATE_SHOW = "is_rate_dialog_show";
    public static final String COUNT_MUSHROOMS = "count_mushrooms";
    public static final String PREF_VIBRATIONS_IS_ON = "pref_vibrations_is_on";
    public static final String PREF_SOUND_IS_ON = "pref_sound_is_on";
    /**
     * Stored key text is "last_show_level", not the constant name; renaming it would orphan values
     * saved on existing installs.
     */
    public static final String LAST_SHOWN_LEVEL = "last_show_level";
    public static final String ADS_ON = "ads_on";
    public static final String COUNT_LEVEL = "count_level";

    /**
     * Defaults to 1, so a fresh install counts from level 1 rather than 0.
     */
    public static int getCountLevel(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(COUNT_LEVEL, 1);
    }

    public static void setCountLevel(final Context context, int count) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putInt(COUNT_LEVEL, count)
                .apply();
    }

    /**
     * Also defaults to 1 when nothing was stored yet.
     */
    public static int getLastShownLevel(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(LAST_SHOWN_LEVEL, 1);
    }

    public static void setLastShownLevel(final Context context, int lastShownLevel) {
        PreferenceManager.getDefaultSharedPreferences(context)
            .edit()
            .putInt(LAST_SHOWN_LEVEL, lastShownLevel)
            .apply();
    }

    /**
     * Sound counts as on until the player turns it off, because an absent key reads true.
     */
    public static boolean isSoundIsOn(final Context context) {

        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_SOUND_IS_ON, true);
    }

    public static void setSoundIsOn(final Context context, boolean isOn) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(PREF_SOUND_IS_ON, isOn)
                .apply();
    }

    /**
     * Vibration likewise reads true when never set.
     */
    public static boolean isVibrationsIsOn(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_VIBRATIONS_IS_ON, true);
    }

    public static void setVibrationsIsOn(final Context context, boolean isOn) {
        PreferenceManager.getDefaultSharedPreferences(context)
            .edit()
            .putBoolean(PREF_VIBRATIONS_IS_ON, isOn)
            .apply();
    }

    /**
     * Kept as a long and read as 0 on first run; it must stay a long because getLong on a key
     * stored with another type throws ClassCastException.
     */
    public static long getCountMushrooms(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(COUNT_MUSHROOMS, 0);
    }

    public static void setCountMushrooms(final Context context, long countMushrooms) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putLong(COUNT_MUSHROOMS, countMushrooms)
                .apply();
    }


    /**
     * Ads count as enabled by default; only an explicit setAdsOn(false) turns them off.
     */
    public static boolean isAdsOn(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(ADS_ON, true);
    }

    public static void setAdsOn(final Context context, boolean isOn) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(ADS_ON, isOn)
                .apply();
    }

    /**
     * Reads false until setRatedShow(true) is called, so on a fresh install the rate prompt counts
     * as not yet shown.
     */
    public static boolean isRatedShow(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(IS_RATE_SHOW, false);
    }

    public static void setRatedShow(final Context context, boolean isShow) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(IS_RATE_SHOW, isShow)
                .apply();
    }
    /**
     * Reads false until setInstallNewGameShow(true), so the new-game prompt counts as not yet
     * shown on a fresh install.
     */
    public static boolean isInstallNewGameShow(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(IS_INSTALL_NEW_GAME_SHOW, false);
    }

    public static void setInstallNewGameShow(final Context context, boolean isShow) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(IS_INSTALL_NEW_GAME_SHOW, isShow)
                .apply();
    }
}
