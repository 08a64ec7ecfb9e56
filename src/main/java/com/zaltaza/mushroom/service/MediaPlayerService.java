/*
 * Plays the raw music resource in a loop for the lifetime of this started service. Playback begins
 * in onCreate, which runs once per service instance, so repeated start requests reach only
 * onStartCommand and do not restart the track. onDestroy stops the player and frees it.
 */
package com.zaltaza.mushroom.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.zaltaza.mushroom.R;
import com.zaltaza.mushroom.utils.LogUtils;

/**
 * Loops the game music for as long as the service runs.
 */
public class MediaPlayerService extends Service {
    private static final String TAG = LogUtils.makeLogTag(MediaPlayerService.class);

    private MediaPlayer mMediaPlayer;

    @Override
    public void onCreate() {
        super.onCreate();
        mMediaPlayer = MediaPlayer.create(this, R.raw.music);
        // MediaPlayer.create returns null when the resource cannot be prepared. The service then
        // stays running silently, and onDestroy's null check covers it.
        if (mMediaPlayer == null) {
            LogUtils.LOGE(TAG, "The music can not be played");
            return;
        }
        mMediaPlayer.setLooping(true);
        mMediaPlayer.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the process is killed, the system does not recreate the service; the music resumes
        // only on the next explicit start.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service cannot be bound and is used only through start and stop.
        return null;
    }
}
