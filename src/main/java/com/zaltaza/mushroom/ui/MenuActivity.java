/*
 * Runs the game's main menu: it shows the menu screen, reads remote config values, and wires
 * buttons that open the play or level screen, the settings dialog, sharing, a quit dialog, an
 * offer to install another game and a paid ad removal. The whole payment path depends on the
 * ads-on preference: onCreate asks PaymentLocationUtils for the user's country, and only an
 * allowed country leads to initPaymentMethod, which sets mIsPaymentAllowed so that onPayClick can
 * start a purchase. Background music is started in onResume and stopped in onPause unless
 * mIsInGame was set by a button that leaves for the game. onDestroy frees the banners, the
 * background image and the payment helper.
 */
package com.zaltaza.mushroom.ui;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.zaltaza.mushroom.R;
import com.zaltaza.mushroom.dialog.MaterialDialogHelper;
import com.zaltaza.mushroom.firebase.service.FirebaseNotificationHandler;
import com.zaltaza.mushroom.helper.audio.AudioManagerHelper;
import com.zaltaza.mushroom.payment.PaymentHelper;
import com.zaltaza.mushroom.payment.PaymentLocationUtils;
import com.zaltaza.mushroom.service.ServiceHelper;
import com.zaltaza.mushroom.utils.AdsUtils;
import com.zaltaza.mushroom.utils.LogUtils;
import com.zaltaza.mushroom.utils.NetworkUtils;
import com.zaltaza.mushroom.utils.PrefUtils;
import com.zaltaza.mushroom.utils.RateUtils;
import com.zaltaza.mushroom.utils.RemoteConfigUtils;
import com.zaltaza.mushroom.utils.ShareUtils;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import static com.zaltaza.mushroom.utils.LogUtils.LOGD;
import static com.zaltaza.mushroom.utils.LogUtils.LOGE;

public class MenuActivity extends AppCompatActivity {

    /**
     * Log tag passed to every LOGD and LOGE call in this class.
     */
    private static final String TAG = LogUtils.makeLogTag(MenuActivity.class);

    /**
     * Holds at most one helper: created in onResume only while sound is on, and released and
     * nulled in onPause, so each resume starts from a fresh instance.
     */
    private AudioManagerHelper mAudioManagerHelper;

    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * onCreate and the click handlers read the loss-from-hint number, the other game's package,
     * the banner switches, the allowed payment countries and the payment cost from this config.
     */
    private FirebaseRemoteConfig mFirebaseRemoteConfigAll;

    private Button mBtnNoAds;
    private AdView mAdViewLargeBannerMenu;
    private AdView mAdViewBanner;
    private CardView mCvInstallNewGame;

    /**
     * Reward number shown both on the install-new-game card label and in its confirmation dialog
     * text.
     */
    private long mLostFromHint;
    /**
     * When this equals RemoteConfigUtils.EMPTY_LINK the install-new-game card stays hidden.
     */
    private String mNewGamePackageName;
    /**
     * Stays false unless the start or level button was pressed, so onPause stops the music only
     * when the menu is left some other way.
     */
    private boolean mIsInGame;

    private View mRootView;
    private PaymentHelper mPaymentHelper;
    /**
     * Becomes true only after PaymentHelper is built without an exception; onPayClick does nothing
     * while it is false.
     */
    private volatile boolean mIsPaymentAllowed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_menu);

        // The completion listener only logs the initialization status.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                LOGD(TAG, "InitializationStatus->" + initializationStatus.toString());
            }
        });

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        //как только попали в главное меню проверяем есть ли какое то сообщение от Firebase Cloud Messaging
        FirebaseNotificationHandler.runActionIfGetNotificationInBackground(this,
                getIntent().getExtras());


        mBtnNoAds = findViewById(R.id.btn_no_ads);

        mImageView = findViewById(R.id.image_view);
        mImageView.setImageResource(R.drawable.menu_main);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);


        mRootView = findViewById(R.id.menu_activity_container);

        mFirebaseRemoteConfigAll = RemoteConfigUtils.getFirebaseRemoteConfig();

        RemoteConfigUtils.fetchRemoteConfig(mFirebaseRemoteConfigAll, this);

        mLostFromHint = mFirebaseRemoteConfigAll.getLong(RemoteConfigUtils.LOSS_FROM_HINT);
        mNewGamePackageName = mFirebaseRemoteConfigAll.
                getString(RemoteConfigUtils.NEW_GAME_PACKAGE_NAME);

        //выключаем или включаем звук в рекламе

        MobileAds.setAppMuted(!PrefUtils.isSoundIsOn(getBaseContext()));


        // The country check and payment setup run only while ads are on; after a successful
        // purchase the preference is false, so later menus skip this and hide the no-ads button
        // below.
        if (PrefUtils.isAdsOn(getBaseContext())) initPaymentIfPaymentAllowed();

        Button startButton = findViewById(R.id.btn_start);
        Button levelButton = findViewById(R.id.btn_level);
        Button settingButton = findViewById(R.id.btn_setting);
        Button shareButton = findViewById(R.id.btn_share);
        Button quitButton = findViewById(R.id.btn_quit);
        Button testButton = findViewById(R.id.btn_test);

        mCvInstallNewGame = findViewById(R.id.cv_install_new_game);

        TextView plusMushroomsView = findViewById(R.id.tv_plus__mushrooms);

        mAdViewLargeBannerMenu = findViewById(R.id.adView_large_banner);

        mAdViewBanner = findViewById(R.id.adView_banner);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before finish() so the onPause that follows keeps the music service running
                // for the next screen.
                mIsInGame = true;
                Intent playActivityIntent = new Intent(MenuActivity.this, PlayActivity.class);
                startActivity(playActivityIntent);
                finish();
            }
        });


        levelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same reason as the start button: the flag must be set before finish() triggers
                // onPause.
                mIsInGame = true;
                Intent levelActivityIntent = new Intent(MenuActivity.this, LevelActivity.class);
                startActivity(levelActivityIntent);
                finish();
            }
        });


        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MaterialDialogHelper materialDialogHelper = new MaterialDialogHelper(MenuActivity.this);
                materialDialogHelper.onCreateDialogSettings();
            }
        });


        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A SHARE analytics event is logged before the share flow opens.
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Share click");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SHARE, bundle);
                ShareUtils.shareApp(MenuActivity.this);
            }
        });


        quitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //диалоговое окошко спрашивающее выйти или нет
                exitFromGame();
            }
        });

        // The card is hidden if any one of these holds: it was already used once, the level count
        // is 1, the config is null, the package is the empty link, or there is no network. For
        // example, level count 3, online, a real package and never shown gives a visible card.
        if (PrefUtils.isInstallNewGameShow(getBaseContext())
                || PrefUtils.getCountLevel(getBaseContext()) == 1
                || mFirebaseRemoteConfigAll == null
                || RemoteConfigUtils.EMPTY_LINK.equals(mNewGamePackageName)
                || !NetworkUtils.isOnline(getBaseContext())) {
            mCvInstallNewGame.setVisibility(View.GONE);
        } else {
            mCvInstallNewGame.setVisibility(View.VISIBLE);
            // The reward is formatted into the label; with mLostFromHint of 5 the plus string
            // receives "5".
            plusMushroomsView.setText(getString(R.string.plus, Long.toString(mLostFromHint)));
            mCvInstallNewGame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MaterialDialogHelper
                            materialDialogHelper =
                            new MaterialDialogHelper(MenuActivity.this);

                    materialDialogHelper.onCreateDialog(getString(R.string.download_next_game_dialog_text, Long.toString(mLostFromHint)), R.string.download,
                            new MaterialDialogHelper.Callback() {
                                @Override
                                public void callingBack() {
                                    //проверим интернет
                                    boolean isOnline = NetworkUtils.isOnline(getBaseContext());
                                    // Connectivity is checked again at confirm time, because the
                                    // card was shown based on an earlier check.
                                    if (isOnline) {
                                        RateUtils rateUtils = new RateUtils(MenuActivity.this);
                                        rateUtils.showNewGamePlay(mNewGamePackageName);
                                        // The stored flag makes the condition above hide the card
                                        // on every later onCreate, in addition to hiding it right
                                        // now.
                                        PrefUtils.setInstallNewGameShow(getBaseContext(), true);
                                        mCvInstallNewGame.setVisibility(View.GONE);
                                    } else {
                                        if (mRootView != null) {
                                            showSnackBar(mRootView,
                                                    getString(R.string.turn_on_internet), Snackbar.LENGTH_LONG);
                                        }
                                    }
                                }
                            });
                }
            });
        }

        // The no-ads button gets a click handler only while ads are on; otherwise it is hidden for
        // this screen.
        if (PrefUtils.isAdsOn(getBaseContext())) {
            //покупка платежа
            mBtnNoAds.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle params = new Bundle();
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_PAYMENT_INFO, params);

                    MaterialDialogHelper materialDialogHelper =
                            new MaterialDialogHelper(MenuActivity.this);

                    // The cost is read from the config at click time, not cached in onCreate.
                    materialDialogHelper.onCreateDialog(
                            getString(R.string.payment_text_dialog,
                                    Long.toString(mFirebaseRemoteConfigAll.getLong("cost_of_payment"))),
                            R.string.pay,
                            new MaterialDialogHelper.Callback() {
                                @Override
                                public void callingBack() {
                                    onPayClick();
                                }
                            });
                }
            });
        } else {
            mBtnNoAds.setVisibility(View.GONE);
        }

        //по умолчанию скрыть
        testButton.setVisibility(View.GONE);

        //грузить рекламу или нет
        if (PrefUtils.isAdsOn(getBaseContext()) && PrefUtils.getCountLevel(getBaseContext()) != 1
                && NetworkUtils.isOnline(getBaseContext())) {

            // Each banner loads only when its own config switch is true; the enclosing check (ads
            // on, level count not 1, online) applies to both banners.
            if (mFirebaseRemoteConfigAll.getBoolean(RemoteConfigUtils.MENU_ACTIVITY_LARGE_BANNER_AD_ON)) {
                mAdViewLargeBannerMenu.loadAd(AdsUtils.getAdRequest());
            }

            if (mFirebaseRemoteConfigAll.getBoolean(RemoteConfigUtils.MENU_ACTIVITY_BANNER_AD_ON)) {
                mAdViewBanner.loadAd(AdsUtils.getAdRequest());
            }

        }

        hideSystemUI();
    }


    /**
     * Shared by the quit button and the back key; confirming stops the music service when sound is
     * on and then finishes the activity.
     */
    private void exitFromGame() {
        MaterialDialogHelper.Callback callNegative = new MaterialDialogHelper.Callback() {
            @Override
            public void callingBack() {
                if (PrefUtils.isSoundIsOn(getBaseContext())) {
                    ServiceHelper.destroyServiceMediaPlayer(getBaseContext());
                }
                MenuActivity.this.finish();
            }
        };
        MaterialDialogHelper materialDialogHelper = new MaterialDialogHelper(MenuActivity.this);

        materialDialogHelper.onCreateDialog(getString(R.string.back_pressed_text_dialog), R.string.quit, callNegative);
    }

    private void createAudioManagerHelper() {
        // The null check keeps repeated resumes from creating a second helper.
        if (PrefUtils.isSoundIsOn(getBaseContext()) && mAudioManagerHelper == null) {
            mAudioManagerHelper = new AudioManagerHelper(this);
        }
    }

    private void releaseAudioManagerHelper() {
        if (mAudioManagerHelper != null) {
            mAudioManagerHelper.release();
            mAudioManagerHelper = null;
        }
    }

    //удаление полос
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The flags are applied again each time the window regains focus, for example after one of
        // the dialogs closes.
        if (hasFocus) {
            hideSystemUI();
        }
    }

    private void hideSystemUI() {
        // On API 19 and above the status and navigation bars are hidden with the sticky immersive
        // flag, so bars swiped into view hide again by themselves.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }

    }


    @Override
    public void onBackPressed() {
        // The back key shows the same confirmation dialog instead of the default finish.
        exitFromGame();
    }

    @Override
    protected void onResume() {
        super.onResume();
        createAudioManagerHelper();
        // The music service is started on every resume while sound is on, including when returning
        // to the menu.
        if (PrefUtils.isSoundIsOn(getBaseContext())) ServiceHelper.startServiceMediaPlayer(getBaseContext());
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseAudioManagerHelper();

        // Leaving for the game keeps the music playing; any other pause with sound on stops the
        // service.
        if (!mIsInGame && PrefUtils.isSoundIsOn(getBaseContext())) {
            ServiceHelper.destroyServiceMediaPlayer(getBaseContext());
        }
    }

    @Override
    public void onDestroy() {
        // Drops the reference to the large menu drawable before the activity goes away.
        if (mImageView != null) {
            mImageView.setImageDrawable(null);
        }

        // The banners' web views are freed with the activity.
        if (mAdViewLargeBannerMenu != null) mAdViewLargeBannerMenu.destroy();
        if (mAdViewBanner != null) mAdViewBanner.destroy();

        // The payment helper exists only if initPaymentMethod succeeded, so it is released only in
        // that case.
        if (mPaymentHelper != null) mPaymentHelper.release();
        super.onDestroy();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LOGD(TAG, "onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode);
        // The result is offered to the payment helper first; a true return means the helper
        // consumed it.
        if (mPaymentHelper != null && mPaymentHelper.handleActivityResult(requestCode, resultCode, data)) {
            // переданный ActivityResult использован для работы handleActivityResult() - больше ничего делать не надо.
        }
    }

    /**
     * Passes the allowed-country string from config to PaymentLocationUtils; its callback either
     * sets up payment or hides the no-ads button.
     */
    private void initPaymentIfPaymentAllowed() {
        String allowedPaymentCountryCodes =
                mFirebaseRemoteConfigAll.getString("allowed_payment_country_codes");

        PaymentLocationUtils.getUserCountry(this, allowedPaymentCountryCodes, new PaymentLocationUtils.UserCountryCodeCallback() {
            @Override
            public void onCodeFound(boolean isUserHasAllowedLocation, String countryCodeByIp) {
                if (isUserHasAllowedLocation) {
                    initPaymentMethod();
                } else {
                    if (mBtnNoAds != null) {
                        mBtnNoAds.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * The event callback turns ads off on a successful purchase and otherwise shows the helper's
     * message; any exception during setup leaves payment disallowed, hides the button and is
     * reported to Crashlytics.
     */
    private void initPaymentMethod() {
        try {
            String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
            mPaymentHelper = new PaymentHelper(this, base64EncodedPublicKey, false,
                    new PaymentHelper.PaymentEventCallback() {
                        @Override
                        public void onEvent(String event, boolean success, String message) {
                            // Обработка результатов
                            View rootView = findViewById(R.id.menu_activity_container);
                            if (rootView != null) {
                                if (success) {
                                    // Clearing this preference makes the next menu skip payment
                                    // setup, banner loading and the no-ads button.
                                    PrefUtils.setAdsOn(getBaseContext(), false);
                                    mAdViewLargeBannerMenu.setVisibility(View.GONE);
                                    mAdViewBanner.setVisibility(View.GONE);
                                    mBtnNoAds.setVisibility(View.GONE);
                                    showSnackBar(rootView, getString(R.string.ads_turned_off), Snackbar.LENGTH_LONG);
                                } else
                                    showSnackBar(rootView, message, Snackbar.LENGTH_LONG);
                            }
                        }
                    });

            mIsPaymentAllowed = true;
            // The button becomes visible only here, after the helper was built without error.
            mBtnNoAds.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            mIsPaymentAllowed = false;
            LOGE(TAG, "Error occurred in initPaymentMethod()", e);
            FirebaseCrashlytics.getInstance().recordException(e);
            if (mBtnNoAds != null) {
                mBtnNoAds.setVisibility(View.GONE);
            }
        }
    }

    private void showSnackBar(View rootView, String message, int length) {
        // Every message from this screen uses this helper, so all snackbars share the accent
        // background and centred text.
        Snackbar snackbar = Snackbar.make(rootView, message, length);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.colorAccentLight));
        TextView textView =
                snackbarView.findViewById(com.google.android.material.R.id.snackbar_text);
        // Text alignment exists from API 17; older versions fall back to horizontal gravity for
        // the same centred look.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            textView.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
        } else {
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        snackbar.show();
    }

    private void onPayClick() {
        // Clicks before payment setup finishes, or after it failed, do nothing.
        if (mIsPaymentAllowed) {
            try {
                // Debug mode is taken from the manifest's debuggable flag and passed along with
                // the product name.
                boolean isDebug =
                        (getApplicationContext().getApplicationInfo().flags &
                                ApplicationInfo.FLAG_DEBUGGABLE) != 0;
                mPaymentHelper.payment("payment_turn_off_ads", isDebug);
            } catch (Exception e) {
                LOGE(TAG, "Error occurred in onPayClick()", e);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * Background image of the menu; set in onCreate and cleared in onDestroy.
     */
    ImageView mImageView;
}
