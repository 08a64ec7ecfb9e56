/*
 * Receives Firebase Cloud Messaging messages, logs the sender and hands each message, with this
 * service as the Context, to FirebaseNotificationHandler for display.
 */
package com.zaltaza.mushroom.firebase.service;

import com.zaltaza.mushroom.utils.LogUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = LogUtils.makeLogTag(MyFirebaseMessagingService.class);
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        LogUtils.LOGD(TAG, "From: " + remoteMessage.getFrom());
        FirebaseNotificationHandler.prepareAndSendNotification(this,remoteMessage);
    }
}
