/*
 * Looks up the user's country code from a geo-IP URL and checks it against a comma-separated allow
 * list. getUserCountry checks connectivity on the calling thread, does the HTTP read on a new
 * thread, and posts the answer back through runOnUiThread. readCountryCode turns every failure
 * into null, and a null code is never allowed.
 */
package com.zaltaza.mushroom.payment;

import android.app.Activity;

import com.zaltaza.mushroom.utils.Constants;
import com.zaltaza.mushroom.utils.LogUtils;
import com.zaltaza.mushroom.utils.NetworkUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Finds the user's country by IP and tells whether payment is allowed there.
 */
public class PaymentLocationUtils {
    private static final String TAG = LogUtils.makeLogTag(PaymentLocationUtils.class);
    /**
     * Used for both the connect timeout and the read timeout, so a slow server can hold the thread
     * for about twice this long.
     */
    private static final int TIMEOUT_MIL_SEC = 10000;

    public interface UserCountryCodeCallback {
        void onCodeFound(boolean isUserHasAllowedLocation, String countryCodeByIp);
    }

    /**
     * Asks the geo-IP endpoint on a background thread and answers on the main thread. Offline, on
     * an error or an empty answer the location is not allowed and the code is null.
     *
     * @param allowedPaymentCountryCodes - comma-separated country codes
     */
    public static void getUserCountry(final Activity activity, final String allowedPaymentCountryCodes,
                                      final UserCountryCodeCallback callback) {
        // Read before the thread starts. Offline, no request is made and the callback gets false
        // and null.
        final boolean isOnline = NetworkUtils.isOnline(activity);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String code = isOnline ? readCountryCode() : null;
                final boolean isAllowed = code != null && isAllowedCode(code, allowedPaymentCountryCodes);
                // The result is delivered on the main thread even though the lookup ran in the
                // background, so the callback may touch views.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCodeFound(isAllowed, code);
                    }
                });
            }
        }).start();
    }

    private static String readCountryCode() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(Constants.GEO_IP_COUNTRY_URL).openConnection();
            connection.setConnectTimeout(TIMEOUT_MIL_SEC);
            connection.setReadTimeout(TIMEOUT_MIL_SEC);
            // Any status other than 200 counts as no code, without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                String line = reader.readLine();
                // Only the first line is read. Surrounding whitespace is trimmed and a blank line
                // gives null, so the code passed on is never empty.
                return line == null || line.trim().isEmpty() ? null : line.trim();
            }
        } catch (IOException e) {
            LogUtils.LOGW(TAG, "Country code by IP is not found", e);
            return null;
        } finally {
            // Runs after the reader closes, including on the early returns above.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static boolean isAllowedCode(String code, String allowedPaymentCountryCodes) {
        // A missing allow list rejects every country.
        if (allowedPaymentCountryCodes == null) {
            return false;
        }
        // Entries are trimmed and compared ignoring case. For example, "US, de" with code "DE"
        // splits into "US" and " de", and " de" trims to "de", which matches. An empty list splits
        // into one empty entry, which never matches a non-empty code.
        for (String allowedCode : allowedPaymentCountryCodes.split(",")) {
            if (allowedCode.trim().equalsIgnoreCase(code)) {
                return true;
            }
        }
        return false;
    }
}
