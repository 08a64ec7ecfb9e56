/*
 * Runs one level at a time on a tappable image with hidden areas. A hit adds a mushroom and starts
 * a zoom. When the animations end, a delayed task moves to the next level, updates the stored
 * progress and may ask for a rating. Hints are paid for in mushrooms at a price read from remote
 * config. The main-thread handler holds the delayed step, and it is cleared in onDestroy before
 * the image is released.
 */
package com.zaltaza.mushroom.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.zaltaza.mushroom.R;
import com.zaltaza.mushroom.dialog.MaterialDialogHelper;
import com.zaltaza.mushroom.helper.ClickableAreasImage;
import com.zaltaza.mushroom.helper.OnClickableAreaClickedListener;
import com.zaltaza.mushroom.utils.Constants;
import com.zaltaza.mushroom.utils.LogUtils;
import com.zaltaza.mushroom.utils.PrefUtils;
import com.zaltaza.mushroom.utils.RateCompatUtils;
import com.zaltaza.mushroom.utils.RemoteConfigUtils;

/**
 * Plays the level PrefUtils.getLastShownLevel: a tap on the mushroom adds one to the count, zooms
 * in and moves on to the next level.
 */
public class PlayActivity extends GameScreenActivity {

    private static final String TAG = LogUtils.makeLogTag(PlayActivity.class);

    /**
     * Bound to the main looper, so the delayed next-level step runs on the UI thread with the
     * views.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ClickableAreasImage mClickableAreasImage;
    private View mRootView;
    private TextView mLevelView;
    private TextView mCountMushroomsView;
    /**
     * The level on screen. showNextLevel reads it to decide which level comes next.
     */
    private int mLevel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);

        mRootView = findViewById(R.id.play_activity_container);
        mLevelView = findViewById(R.id.tv_level);
        mCountMushroomsView = findViewById(R.id.tv_count_mushrooms);
        ImageView levelImageView = findViewById(R.id.iv_level);

        mClickableAreasImage = new ClickableAreasImage(levelImageView, new OnClickableAreaClickedListener() {
            @Override
            public void onClickOnEffect(boolean foundClickArea) {
                if (foundClickArea) {
                    // Read, add one, write back. Both steps run on the main thread, so the count
                    // grows by exactly one per hit.
                    PrefUtils.setCountMushrooms(getBaseContext(), PrefUtils.getCountMushrooms(getBaseContext()) + 1);
                    showCountMushrooms();
                    mClickableAreasImage.startZoomInAnimation();
                } else if (PrefUtils.isVibrationsIsOn(getBaseContext())) {
                    Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    // A miss vibrates for TIME_SHOW_CLICK_EFFECT milliseconds, only when vibration
                    // is enabled and the service exists.
                    if (vibrator != null) vibrator.vibrate(Constants.TIME_SHOW_CLICK_EFFECT);
                }
            }

            @Override
            public void endAnimations() {
                // The level does not change until DELAY_SHOW_NEXT_LEVEL milliseconds after the
                // animations end. onDestroy cancels a step that is still pending.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showNextLevel();
                    }
                }, Constants.DELAY_SHOW_NEXT_LEVEL);
            }
        });

        findViewById(R.id.btn_hint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHintDialog();
            }
        });

        showLevel(PrefUtils.getLastShownLevel(getBaseContext()));
    }

    private void showLevel(int level) {
        mLevel = level;
        mLevelView.setText(getString(R.string.level_number, level));
        showCountMushrooms();
        // The image and its areas are looked up by name; for example, level 3 uses "level_3".
        mClickableAreasImage.setImageAndClickableAreas("level_" + level);
    }

    private void showCountMushrooms() {
        mCountMushroomsView.setText(String.valueOf(PrefUtils.getCountMushrooms(getBaseContext())));
    }

    /**
     * After the last level the game starts again at level 1; the reached level never falls.
     */
    private void showNextLevel() {
        int foundLevel = mLevel;
        int nextLevel = foundLevel >= Constants.NUMBER_LAST_LEVEL ? 1 : foundLevel + 1;
        PrefUtils.setLastShownLevel(getBaseContext(), nextLevel);
        // Raises the reached count only. For example, finishing level 4 with count 4 stores 5;
        // wrapping from the last level to 1 leaves the count unchanged.
        if (nextLevel > PrefUtils.getCountLevel(getBaseContext())) {
            PrefUtils.setCountLevel(getBaseContext(), nextLevel);
        }
        showLevel(nextLevel);
        // The check uses the level just finished, not the new one, and runs after the new level is
        // already showing.
        if (foundLevel >= Constants.AFTER_THAT_LEVEL_RATE && !PrefUtils.isRatedShow(getBaseContext())) {
            showRateDialog();
        }
    }

    private void showHintDialog() {
        // One remote price applies to both hint choices.
        final long price = RemoteConfigUtils.getFirebaseRemoteConfig().getLong(RemoteConfigUtils.LOSS_FROM_HINT);
        new MaterialDialogHelper(this).onCreateDialogHint(
                getString(R.string.hint_text_dialog, price, PrefUtils.getCountMushrooms(getBaseContext())),
                new MaterialDialogHelper.Callback() {
                    @Override
                    public void callingBack() {
                        takeHint(ClickableAreasImage.SHOW_FIRST_HINT, price);
                    }
                },
                new MaterialDialogHelper.Callback() {
                    @Override
                    public void callingBack() {
                        takeHint(ClickableAreasImage.SHOW_SECOND_HINT, price);
                    }
                });
    }

    /**
     * The hint is shown only when the mushrooms pay for it.
     */
    private void takeHint(int hintType, long price) {
        long countMushrooms = PrefUtils.getCountMushrooms(getBaseContext());
        // For example, with 3 mushrooms and a price of 5, only the snackbar appears and nothing is
        // charged or shown.
        if (countMushrooms < price) {
            Snackbar.make(mRootView, R.string.not_enough_mushrooms, Constants.DEFAULT_SNACKBAR_DURATION_MIL_SEC).show();
            return;
        }
        // With 7 mushrooms and a price of 5, 2 remain, and the hint is shown only after the charge
        // is saved.
        PrefUtils.setCountMushrooms(getBaseContext(), countMushrooms - price);
        showCountMushrooms();
        mClickableAreasImage.showHint(hintType);
    }

    /**
     * Rate and Cancel end the asking; Later asks again after the next level.
     */
    private void showRateDialog() {
        new MaterialDialogHelper(this).onCreateDialogRate(
                new MaterialDialogHelper.Callback() {
                    @Override
                    public void callingBack() {
                        new RateCompatUtils(PlayActivity.this).rate();
                        PrefUtils.setRatedShow(getBaseContext(), true);
                    }
                },
                new MaterialDialogHelper.Callback() {
                    @Override
                    public void callingBack() {
                        // Only logs, so the rated flag stays false and the next qualifying level
                        // asks again.
                        LogUtils.LOGD(TAG, "Rate later");
                    }
                },
                new MaterialDialogHelper.Callback() {
                    @Override
                    public void callingBack() {
                        PrefUtils.setRatedShow(getBaseContext(), true);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Removed first so a pending showNextLevel cannot run against the released image.
        mHandler.removeCallbacksAndMessages(null);
        mClickableAreasImage.release();
        super.onDestroy();
    }
}
