package com.zaltaza.mushroom.ui;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.zaltaza.mushroom.service.ServiceHelper;
import com.zaltaza.mushroom.utils.PrefUtils;

/**
 * A screen of the game opened from the menu. As in MenuActivity, the music keeps playing while
 * the player moves between the game's screens and stops when the game is left otherwise.
 */
abstract class GameScreenActivity extends AppCompatActivity {
    /**
     * Set when leaving for another game screen, so onPause keeps the music playing. It is never
     * reset, because the activity finishes.
     */
    private boolean mIsInGame;

    protected void openGameScreen(Class<?> screen) {
        mIsInGame = true;
        startActivity(new Intent(this, screen));
        finish();
    }

    @Override
    public void onBackPressed() {
        openGameScreen(MenuActivity.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (PrefUtils.isSoundIsOn(getBaseContext())) ServiceHelper.startServiceMediaPlayer(getBaseContext());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // With sound off the service is not stopped here, because onResume never started it.
        if (!mIsInGame && PrefUtils.isSoundIsOn(getBaseContext())) {
            ServiceHelper.destroyServiceMediaPlayer(getBaseContext());
        }
    }
}
