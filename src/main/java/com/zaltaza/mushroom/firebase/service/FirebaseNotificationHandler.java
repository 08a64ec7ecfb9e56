/*
 * Turns Firebase push messages that carry a link into actions. A message handled by
 * prepareAndSendNotification becomes a system notification whose tap opens the link. Extras
 * delivered to an activity launched from a background notification open the link directly. Both
 * paths read the same linkType and link keys, accept only the types play and web, and build their
 * intents through openMarketLink or openWebLink. A play link is a package id, opened in the Play
 * Store app when it is installed and otherwise on the Play Store website.
 */
package com.zaltaza.mushroom.firebase.service;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.zaltaza.mushroom.R;
import com.zaltaza.mushroom.ui.MenuActivity;
import com.zaltaza.mushroom.utils.LogUtils;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.Map;

public class FirebaseNotificationHandler {
    private static final String TAG = LogUtils.makeLogTag(FirebaseNotificationHandler.class);
    private static final String NOTIFICATION_LINK_TYPE_KEY = "linkType";
    private static final String NOTIFICATION_LINK_KEY = "link";


    public static void prepareAndSendNotification(Context context, RemoteMessage remoteMessage) {
        // Nothing is shown unless the message has a notification part with a body and a data part
        // holding both link keys; any other linkType is dropped without a notification.
        if (remoteMessage.getNotification() != null) {
            String body = remoteMessage.getNotification().getBody();

            LogUtils.LOGD(TAG, "Message getBody(): " + body);
            // Check if message contains a data payload.
            if (remoteMessage.getData().size() > 0) {
                Map<String, String> data = remoteMessage.getData();
                LogUtils.LOGD(TAG, "Message data payload: " + remoteMessage.getData());
                String linkType = data.get(NOTIFICATION_LINK_TYPE_KEY);
                String link = data.get(NOTIFICATION_LINK_KEY);
                if (body != null && linkType != null && link != null) {
                    switch (linkType) {
                        case "play":
                            sendNotification(context, body, openMarketLink(context, link));
                            break;
                        case "web":
                            sendNotification(context, body, openWebLink(link));
                            break;
                    }
                }
            }
        }
    }
    /**
     * Returns true only when it started an activity for a play or web link, so the caller can tell
     * whether the launch extras were consumed. A null bundle, a missing key or any other type
     * returns false.
     */
    public static boolean runActionIfGetNotificationInBackground(Activity context, Bundle bundle){
        if (bundle != null) {
            LogUtils.LOGD(TAG, "runActionIfGetNotificationInBackground method called");
            Object linkType = bundle.get(NOTIFICATION_LINK_TYPE_KEY);
            Object link = bundle.get(NOTIFICATION_LINK_KEY);
            if(linkType!=null&&link!=null){
                // Bundle values come back as Object, so both are converted with toString before
                // the switch.
                String linkTypeString = linkType.toString();
                String linkString = link.toString();
                LogUtils.LOGD(TAG, "LinkType:"+linkTypeString+" Link: "+ linkString);
                switch (linkTypeString) {
                    case "play":
                        context.startActivity(openMarketLink(context, linkString));
                        return true;
                    case "web":
                        context.startActivity(openWebLink(linkString));
                        return true;
                }
            }
        }
        return false;
    }
    private static void sendNotification(Context context, String messageBody, Intent intent) {
        LogUtils.LOGD(TAG, "Show notification");
        Intent intentMain = new Intent(context, MenuActivity.class);
        intentMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Tapping the notification opens the link intent directly; FLAG_ONE_SHOT lets this
        // PendingIntent be sent only once.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        String channelId = context.getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // From Android O, notifications need a channel; creating it with the same id on every
            // call does not add duplicates.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(channelId,
                        context.getString(R.string.app_name) + " channel",
                        NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }
            // A fixed id of 0 means each new message replaces the previous notification instead of
            // stacking.
            notificationManager.notify(0, notificationBuilder.build());
        }
    }

    private static Intent openMarketLink(Context context, String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + link));
        List<ResolveInfo> otherApps = context.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo otherApp : otherApps) {
            // Only the Play Store app, package com.android.vending, is accepted as the handler;
            // the intent is then pinned to its activity so it opens there directly.
            if (otherApp.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                ActivityInfo otherAppActivity = otherApp.activityInfo;
                ComponentName componentName = new ComponentName(otherAppActivity.applicationInfo.packageName, otherAppActivity.name);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setComponent(componentName);
                return intent;
            }
        }
        // When that app is absent, the same id falls back to the Play Store web page, which opens
        // in whatever app handles the URL.
        return openWebLink("https://play.google.com/store/apps/details?id=" + link);
    }
    private static Intent openWebLink(String link) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link));
    }
}
