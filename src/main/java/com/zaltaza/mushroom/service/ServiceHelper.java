package com.zaltaza.mushroom.service;

import android.content.Context;
import android.content.Intent;

/**
 * Starts and stops the music service. Starting it again while it runs keeps the one playback.
 */
public class ServiceHelper {

    public static void startServiceMediaPlayer(Context context) {
        context.startService(new Intent(context, MediaPlayerService.class));
    }

    public static void destroyServiceMediaPlayer(Context context) {
        // Stopping runs onDestroy, which releases the player. Stopping a service that isn't
        // running does nothing.
        context.stopService(new Intent(context, MediaPlayerService.class));
    }
}
