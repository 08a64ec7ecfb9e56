/*
 * Helpers for Robolectric screen tests. They run queued main-looper tasks, wait for background
 * work, simulate taps, read the latest dialog or snackbar, and make the geo-IP lookup fail. Most
 * readers call idle() first, so work posted by the screen is finished before the view tree is
 * inspected.
 */
package com.zaltaza.mushroom;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zaltaza.mushroom.utils.Constants;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Shared steps of the screen tests.
 */
public final class UiTestHelper {
    public static void idle() {
        // Runs every main-looper task that is already due, without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long milliseconds) {
        // Moves the looper clock forward so delayed posts, such as the next-level step, run within
        // this span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milliseconds));
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 100 times with 50 ms sleeps, about 5 seconds. Work posted back to the main
        // thread, such as the geo-IP callback, runs on each idle(). It returns without failing if
        // the condition never holds, so the caller must assert afterwards.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    /**
     * A single tap at a point of the view, as the user's finger gives it.
     */
    public static void tapView(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and up share one timestamp, so the GestureDetector sees them as a single tap rather
        // than a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    public static AlertDialog latestAlert() {
        idle();
        // Throws ClassCastException if the latest dialog is not an AppCompat AlertDialog, and
        // returns null if no dialog was shown.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static String alertMessage() {
        return ((TextView) latestAlert().findViewById(android.R.id.message)).getText().toString();
    }

    public static void clickAlertButton(int whichButton) {
        latestAlert().getButton(whichButton).performClick();
        idle();
    }

    public static String snackbarText(Activity activity) {
        idle();
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        // Null means no snackbar is in this activity's view tree.
        return text == null ? null : text.getText().toString();
    }

    /**
     * Points the geo-IP lookup at a loopback port where nothing listens.
     */
    public static void noGeoIpServer() {
        // Nothing listens on port 9 of the loopback address, so the connection fails with an
        // IOException and the callback gets false and a null code. The field is static, so the
        // change holds for later tests in the same process until it is reset.
        Constants.GEO_IP_COUNTRY_URL = "http://127.0.0.1:9/";
    }
}
