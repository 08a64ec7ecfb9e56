/*
 * Shows the app's modal dialogs on the held activity: a confirm prompt, a hint prompt with two
 * actions, a three-way rating prompt, and a settings dialog for sound and vibration. The prompt
 * methods run caller-supplied Callback instances when their buttons are pressed, so all follow-up
 * work is left to the caller. The settings dialog keeps pending switch values in two fields. Only
 * when Save is pressed does it write them to PrefUtils, start or stop the media player service and
 * mute or unmute ads; Cancel discards them.
 */
package com.zaltaza.mushroom.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.zaltaza.mushroom.R;
import com.zaltaza.mushroom.service.ServiceHelper;
import com.zaltaza.mushroom.utils.LogUtils;
import com.zaltaza.mushroom.utils.PrefUtils;
import com.google.android.gms.ads.MobileAds;

public class MaterialDialogHelper {
    private static final String TAG = LogUtils.makeLogTag(MaterialDialogHelper.class);
    /**
     * Pending sound choice for the settings dialog. It is loaded from preferences each time the
     * dialog opens, flipped by its switch and read by the Save handler.
     */
    private boolean mIsSoundOn;
    /**
     * Pending vibration choice, handled the same way as the sound flag.
     */
    private boolean mIsVibrationsOn;
    private final Activity mActivity;

    public MaterialDialogHelper(Activity activity) {
        this.mActivity = activity;
    }

    public void onCreateDialog(String dialogText, int positiveButtonTextRes, final Callback callback) {
        // Skips showing when there is no activity or it is finishing, so no dialog is attached to
        // a window that is going away; in that case the callback never runs.
        if (mActivity != null && !mActivity.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.AlertDialogTheme);
            builder.setMessage(dialogText);
            builder.setPositiveButton(positiveButtonTextRes,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            callback.callingBack();
                        }
                    }
            );
            // A null listener still closes the dialog, since AlertDialog buttons dismiss it after
            // the click, but no callback runs.
            builder.setNegativeButton(R.string.cancel, null);
            builder.create();
            builder.show();
        }
    }

    public void onCreateDialogHint(String dialogText, final Callback callbackOne, final Callback callbackSecond) {
        if (mActivity != null && !mActivity.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.AlertDialogTheme);
            builder.setMessage(dialogText);
            builder.setNegativeButton(R.string.cancel, null);
            builder.setPositiveButton(R.string.hint_capital_letters,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            callbackOne.callingBack();
                        }
                    }
            );
            builder.setNeutralButton(R.string.watch,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            callbackSecond.callingBack();
                        }
                    }
            );
            builder.create();
            builder.show();
        }
    }

    /**
     * Unlike the other prompts, Cancel here also runs a callback, so all three outcomes reach the
     * caller.
     */
    public void onCreateDialogRate(final Callback callbackOne, final Callback callbackNeutral, final Callback callbackNegative) {
        if (mActivity != null && !mActivity.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.AlertDialogTheme);
            builder.setMessage(R.string.rate_text_dialog);
            builder.setPositiveButton(R.string.rate,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            callbackOne.callingBack();
                        }
                    }
            );
            builder.setNeutralButton(R.string.later,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            callbackNeutral.callingBack();
                        }
                    }
            );
            builder.setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            callbackNegative.callingBack();
                        }
                    }
            );
            builder.create();
            builder.show();
        }
    }

    public void onCreateDialogSettings() {
        if (mActivity != null && !mActivity.isFinishing()) {
            // Reloads both flags from preferences on every open, discarding anything left over
            // from a dialog that was cancelled.
            mIsSoundOn = PrefUtils.isSoundIsOn(mActivity);
            mIsVibrationsOn = PrefUtils.isVibrationsIsOn(mActivity);
            Dialog dialog = new Dialog(mActivity, R.style.AlertDialogTheme);
            dialog.setContentView(R.layout.dialog_settings);
            SwitchCompat switchSound = dialog.findViewById(R.id.sw_sound);
            SwitchCompat switchVibrations = dialog.findViewById(R.id.sw_vibrations);
            TextView dialogCancel = dialog.findViewById(R.id.tv_dialog_cancel);
            TextView dialogSave = dialog.findViewById(R.id.tv_dialog_save);
            // The initial state is set before the listener is attached; otherwise this setChecked
            // call could fire the listener and invert the pending value.
            switchSound.setChecked(mIsSoundOn);
            switchSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Each change flips the pending value. Starting from the preference value set
                    // above, it tracks the switch: for example, switching on, off, then on gives
                    // true, false, then true.
                    mIsSoundOn = !mIsSoundOn;
                }
            });
            switchVibrations.setChecked(mIsVibrationsOn);
            switchVibrations.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mIsVibrationsOn = !mIsVibrationsOn;
                }
            });

            dialogCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialogSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sound side effects run only on an actual change. Turning sound on starts the
                    // media player service and unmutes ads; turning it off destroys the service
                    // and mutes ads. The new value is then stored.
                    if (mIsSoundOn != PrefUtils.isSoundIsOn(mActivity)) {
                        if (mIsSoundOn) {
                            ServiceHelper.startServiceMediaPlayer(mActivity);
                        } else {
                            ServiceHelper.destroyServiceMediaPlayer(mActivity);
                        }
                        MobileAds.setAppMuted(!mIsSoundOn);
                        PrefUtils.setSoundIsOn(mActivity, mIsSoundOn);
                    }

                    // Vibration has no side effect here, so it is written on every Save whether or
                    // not it changed.
                    PrefUtils.setVibrationsIsOn(mActivity, mIsVibrationsOn);
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Single-method hook that the prompt dialogs invoke from their button click listeners.
     */
    public interface Callback {
        void callingBack();
    }
}
