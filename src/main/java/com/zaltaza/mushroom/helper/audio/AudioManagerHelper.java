/*
 * Routes the activity's volume keys to the music stream and asks for permanent audio focus as soon
 * as the helper is constructed. release() undoes both, so it should be paired with the constructor
 * over the activity's life.
 */
package com.zaltaza.mushroom.helper.audio;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

import com.zaltaza.mushroom.utils.LogUtils;

/**
 * While held, the volume keys of the activity drive the music stream and the app holds the audio
 * focus for its music. release() gives both back.
 */
public class AudioManagerHelper {
    private static final String TAG = LogUtils.makeLogTag(AudioManagerHelper.class);

    private final Activity mActivity;
    private final AudioManager mAudioManager;
    /**
     * Kept in a field because abandonAudioFocus must receive the same listener object that
     * requestAudioFocus got. Focus changes are only logged, so losing focus does not pause or duck
     * the music here.
     */
    private final AudioManager.OnAudioFocusChangeListener mFocusChangeListener =
            new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    LogUtils.LOGD(TAG, "onAudioFocusChange " + focusChange);
                }
            };

    public AudioManagerHelper(Activity activity) {
        mActivity = activity;
        mActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        mAudioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // getSystemService may return null; then no focus is requested and release() skips
        // abandoning it.
        if (mAudioManager != null) {
            mAudioManager.requestAudioFocus(mFocusChangeListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    public void release() {
        if (mAudioManager != null) {
            mAudioManager.abandonAudioFocus(mFocusChangeListener);
        }
        // Runs even without an AudioManager, so the volume keys always go back to the system's
        // default stream.
        mActivity.setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
    }
}
