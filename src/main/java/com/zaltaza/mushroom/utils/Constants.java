/*
 * Holds fixed values shared across the game: Play billing key, product and currency identifiers, a
 * geo-IP lookup endpoint, and timing, count and animation tuning numbers.
 */
package com.zaltaza.mushroom.utils;

public class Constants {

    public static final String GOOGLE_PUBKEY = "YOUR_GOOGLE_PLAY_PUBLIC_KEY";
    public static final String PAY_PRODUCT_TURN_OFF_ADS_IN_APP = "payment_turn_off_ads";
    public static final String VIRTUAL_CURRENCY_MUSHROOMS = "mushrooms";
    /**
     * Plain-text geo-IP endpoint that answers the caller's two-letter country code.
     */
    public static String GEO_IP_COUNTRY_URL = "https://ipapi.co/country/";
    public static int TIME_SHOW_CLICK_EFFECT = 300;
    public static int ANIMATION_DURATION_MIL_SEC = 2500;
    public static int DEFAULT_SNACKBAR_DURATION_MIL_SEC = 5000;
    public static int TIME_OFF_BROKEN_AD = 2000;
    public static int NUMBER_BLANK_CLICKS = 5;
    public static int AFTER_THAT_LEVEL_RATE = 30;
    public static int NUMBER_LAST_LEVEL = 120;
    /**
     * Two click-effect periods, so with 300 it comes to 600 ms; it is computed once at class load,
     * so reassigning TIME_SHOW_CLICK_EFFECT later does not change it.
     */
    public static int DELAY_SHOW_NEXT_LEVEL = TIME_SHOW_CLICK_EFFECT
            + TIME_SHOW_CLICK_EFFECT;
    public static long TIME_LONG_FIND_SEC = 10;
    public static long LOST_FROM_WHEN_ADS_IS_OFF = 10;
    public static int PADDING_HINT = 2;
    public static float SCALE_ANIMATION_FROM = 1.0f;
    public static float SCALE_ANIMATION_TO = 1.5f;
}
