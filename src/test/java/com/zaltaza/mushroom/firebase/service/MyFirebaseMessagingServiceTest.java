/*
 * Checks that the messaging service turns a received push into a notification only for the "web"
 * and "play" link types. An unknown type posts nothing. "web" opens the link itself, and "play"
 * opens the store details page for the package named in the link, aimed at the registered store
 * activity. receive sends a raw message through a newly set-up service each time, and
 * notificationIntent reads back the notification with id 0 and the intent saved in its content
 * PendingIntent.
 */
package com.zaltaza.mushroom.firebase.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notificationManager = app.getSystemService(NotificationManager.class);

    /**
     * Builds the message from raw bundle keys, as it arrives, carrying the body text and the two
     * data keys the service reads; every call sets up a new service instance, so only the
     * notification manager keeps state between calls.
     */
    private void receive(String linkType, String link) {
        Bundle message = new Bundle();
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.body", "Our new game is out");
        message.putString("linkType", linkType);
        message.putString("link", link);
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(message));
    }

    private Intent notificationIntent() {
        // Looks the notification up by id 0, so each posted message must use that id; the "play"
        // notification therefore replaces the "web" one rather than adding a second.
        Notification notification = shadowOf(notificationManager).getNotification(0);
        assertEquals("Our new game is out", notification.extras.getString(Notification.EXTRA_TEXT));
        // The content PendingIntent's saved intent is what a tap on the notification would start.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void playAndWebLinksBecomeNotificationsOpeningTheStoreOrThePage() {
        // An unrecognised link type must post nothing at all, checked before anything else is
        // posted.
        receive("mail", "https://example.com/news");
        assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());

        receive("web", "https://example.com/news");
        assertEquals("https://example.com/news", notificationIntent().getDataString());

        // The package manager gets an activity that resolves this market URI; the component
        // asserted below comes from this registered store entry.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.next"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.name = "StoreActivity";
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        store.activityInfo.applicationInfo.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, store);
        receive("play", "com.example.next");
        Intent play = notificationIntent();
        assertEquals("market://details?id=com.example.next", play.getDataString());
        assertEquals("com.android.vending", play.getComponent().getPackageName());
    }
}
