/*
 * Drives MenuActivity through Robolectric. The tests cover banners switched by the reached level,
 * the ads preference and Remote Config flags; the settings dialog's save and cancel and their
 * effect on the music service; share; quit; the new-game install card; audio focus; links arriving
 * in launch extras; and the no-ads button, which a local geo-IP server controls. Each launch runs
 * the full lifecycle and drains the main looper, and Remote Config's fetched values are reset
 * after every test so that no flags carry over.
 */
package com.zaltaza.mushroom.ui;

import static com.zaltaza.mushroom.UiTestHelper.alertMessage;
import static com.zaltaza.mushroom.UiTestHelper.clickAlertButton;
import static com.zaltaza.mushroom.UiTestHelper.idle;
import static com.zaltaza.mushroom.UiTestHelper.latestAlert;
import static com.zaltaza.mushroom.UiTestHelper.snackbarText;
import static com.zaltaza.mushroom.UiTestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.sun.net.httpserver.HttpServer;
import com.zaltaza.mushroom.R;
import com.zaltaza.mushroom.UiTestHelper;
import com.zaltaza.mushroom.service.MediaPlayerService;
import com.zaltaza.mushroom.utils.Constants;
import com.zaltaza.mushroom.utils.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);

    @Before
    public void setUp() {
        // Each test starts with the helper's geo-IP setting; only the no-ads test points the
        // lookup at a server of its own.
        UiTestHelper.noGeoIpServer();
    }

    @After
    public void tearDown() {
        // Passing null builds a new Remote Config instance with no fetched values, so its fetch
        // fails and later tests see only the defaults file.
        FirebaseRemoteConfig.setFetchedValuesForTest(null);
    }

    /**
     * setup runs create through resume, and idle then runs the tasks posted to the main looper, so
     * views reflect any work the activity posted during startup.
     */
    private ActivityController<MenuActivity> launch(Intent intent) {
        ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class, intent).setup();
        idle();
        return controller;
    }

    private MenuActivity launch() {
        return launch(new Intent(app, MenuActivity.class)).get();
    }

    /**
     * Whether a banner started an ad request stands in for whether the activity switched that
     * banner on.
     */
    private boolean isLoading(MenuActivity menu, int adViewId) {
        return ((AdView) menu.findViewById(adViewId)).isLoading();
    }

    @Test
    public void launcherOpensMenuFullScreenWithoutBannersOnFirstLevel() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MenuActivity menu = launch(launcher).get();

        assertNotNull(((ImageView) menu.findViewById(R.id.image_view)).getDrawable());
        assertEquals(View.GONE, menu.findViewById(R.id.btn_test).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.btn_no_ads).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.cv_install_new_game).getVisibility());
        // Only the fullscreen bit of the decor view's system UI flags is tested; other flags may
        // be set as well.
        assertTrue((menu.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        // With no level count stored, neither banner may request an ad.
        assertFalse(isLoading(menu, R.id.adView_banner));
        assertFalse(isLoading(menu, R.id.adView_large_banner));
    }

    @Test
    public void bannersFollowPrefsAndRemoteConfigFlags() {
        PrefUtils.setCountLevel(app, 2);
        MenuActivity menu = launch();
        assertTrue(isLoading(menu, R.id.adView_banner));
        assertTrue(isLoading(menu, R.id.adView_large_banner));

        // Switching this flag off stops only the small banner; the large banner keeps loading.
        FirebaseRemoteConfig.setFetchedValuesForTest(Collections.singletonMap("menu_activity_banner_ad_on", "false"));
        menu = launch();
        assertFalse(isLoading(menu, R.id.adView_banner));
        assertTrue(isLoading(menu, R.id.adView_large_banner));

        // The flag from above is still in effect, because fetched values last until tearDown, so
        // the ads preference alone must now stop the large banner as well.
        PrefUtils.setAdsOn(app, false);
        menu = launch();
        assertFalse(isLoading(menu, R.id.adView_large_banner));
    }

    @Test
    public void settingsSaveStoresAndStopsMusicCancelKeeps() {
        MenuActivity menu = launch();
        // Launching already started the music service, so the list is cleared to make later checks
        // see only starts caused by the settings dialog.
        shadowApp.clearStartedServices();

        menu.findViewById(R.id.btn_setting).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sw_vibrations).performClick();
        // Cancel must throw away the toggled switch, so vibrations stay on.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_cancel).performClick();
        assertTrue(PrefUtils.isVibrationsIsOn(app));

        menu.findViewById(R.id.btn_setting).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sw_sound).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sw_vibrations).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_save).performClick();
        assertFalse(PrefUtils.isSoundIsOn(app));
        assertFalse(PrefUtils.isVibrationsIsOn(app));
        // Saving with sound off must stop MediaPlayerService.
        assertEquals(MediaPlayerService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());

        menu.findViewById(R.id.btn_setting).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sw_sound).performClick();
        // Turning sound back on and saving must start the service again.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_save).performClick();
        assertTrue(PrefUtils.isSoundIsOn(app));
        assertEquals(MediaPlayerService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void shareOpensChooserWithStoreLink() {
        MenuActivity menu = launch();
        menu.findViewById(R.id.btn_share).performClick();

        Intent chooser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent, whose text is the store page for this app's
        // package.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=com.zaltaza.mushroom",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void quitAsksThenStopsMusicAndFinishes() {
        MenuActivity menu = launch();
        // Back asks for confirmation first, and the negative answer leaves the activity running.
        menu.onBackPressed();
        assertEquals(menu.getString(R.string.back_pressed_text_dialog), alertMessage());
        clickAlertButton(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(menu.isFinishing());

        // The quit button opens the same confirmation; a positive answer finishes the activity and
        // stops the service.
        menu.findViewById(R.id.btn_quit).performClick();
        clickAlertButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(menu.isFinishing());
        assertNotNull(shadowApp.getNextStoppedService());
    }

    @Test
    public void installCardOpensNewGameOnceAndAsksForInternetOffline() {
        PrefUtils.setCountLevel(app, 2);
        // Even past the first level the card stays hidden until Remote Config names a package to
        // offer.
        assertEquals(View.GONE, launch().findViewById(R.id.cv_install_new_game).getVisibility());

        FirebaseRemoteConfig.setFetchedValuesForTest(Collections.singletonMap("new_game_package_name", "com.example.next"));
        MenuActivity menu = launch();
        View card = menu.findViewById(R.id.cv_install_new_game);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals("+5", ((TextView) menu.findViewById(R.id.tv_plus__mushrooms)).getText().toString());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so that it can be restored after the offline step.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network the click must show the turn_on_internet snackbar and leave the
        // card visible.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        card.performClick();
        clickAlertButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(menu.getString(R.string.turn_on_internet), snackbarText(menu));
        assertEquals(View.VISIBLE, card.getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        card.performClick();
        clickAlertButton(DialogInterface.BUTTON_POSITIVE);
        // Online, the click opens the market page for the named package and hides the card.
        assertEquals("market://details?id=com.example.next", shadowOf(menu).getNextStartedActivity().getDataString());
        assertEquals(View.GONE, card.getVisibility());
        // A new launch still hides the card, so the install offer holds across launches and is
        // made only once.
        assertEquals(View.GONE, launch().findViewById(R.id.cv_install_new_game).getVisibility());
    }

    @Test
    public void musicPlaysWithFocusWhileMenuShowsAndGoesOnIntoTheGame() throws Exception {
        ActivityController<MenuActivity> controller = launch(new Intent(app, MenuActivity.class));
        Intent started = shadowApp.getNextStartedService();
        assertEquals(MediaPlayerService.class.getName(), started.getComponent().getClassName());
        AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Starting music must request audio focus with a listener attached.
        assertNotNull(shadowOf(audioManager).getLastAudioFocusRequest().listener);
        assertEquals(AudioManager.STREAM_MUSIC, controller.get().getVolumeControlStream());

        // The shadow player needs media info for a data source before it can be prepared; this
        // gives every source 1000 ms.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The service is built from the very intent that the menu started, so it plays what the
        // menu asked for.
        MediaPlayerService service = Robolectric.buildService(MediaPlayerService.class, started).create().get();
        // The player is read from the private field mMediaPlayer by reflection, so renaming that
        // field breaks this test.
        Field playerField = MediaPlayerService.class.getDeclaredField("mMediaPlayer");
        playerField.setAccessible(true);
        MediaPlayer player = (MediaPlayer) playerField.get(service);
        assertTrue(player.isPlaying() && player.isLooping());

        // Pausing the menu must abandon audio focus and stop the music service.
        controller.pause();
        assertNotNull(shadowOf(audioManager).getLastAbandonedAudioFocusListener());
        assertNotNull(shadowApp.getNextStoppedService());

        controller = launch(new Intent(app, MenuActivity.class));
        controller.get().findViewById(R.id.btn_start).performClick();
        controller.pause();
        // After Start is pressed, pausing does not stop the service, so the music goes on into the
        // game.
        assertNull(shadowApp.getNextStoppedService());
    }

    @Test
    public void backgroundPushExtrasOpenTheLink() {
        Intent web = new Intent(app, MenuActivity.class).putExtra("linkType", "web").putExtra("link", "https://example.com/news");
        // A "web" link in the launch extras is opened directly once the menu starts.
        assertEquals("https://example.com/news", shadowOf(launch(web).get()).getNextStartedActivity().getDataString());

        Intent play = new Intent(app, MenuActivity.class).putExtra("linkType", "play").putExtra("link", "com.example.next");
        // A "play" link in extras opens the https store page, unlike the market URI that the
        // notification path builds.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.next",
                shadowOf(launch(play).get()).getNextStartedActivity().getDataString());
    }

    @Test
    public void noAdsButtonOnlyForAllowedCountryAndPayEndsInBillingAnswer() throws Exception {
        PrefUtils.setCountLevel(app, 2);
        // A one-element array lets the server's handler read a country code that the test changes
        // between launches.
        final String[] countryCode = {"us"};
        AtomicInteger requests = new AtomicInteger();
        // Port 0 lets the system pick a free port; the handler sends the country code as the body
        // of every reply and counts each request after closing it.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = countryCode[0].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            requests.incrementAndGet();
        });
        server.start();
        try {
            // The lookup URL is a static field, so every launch after this line asks the local
            // server.
            Constants.GEO_IP_COUNTRY_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            MenuActivity menu = launch();
            View noAds = menu.findViewById(R.id.btn_no_ads);
            // The lookup is asynchronous, so the test polls until the button appears.
            waitFor(() -> noAds.getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, noAds.getVisibility());

            noAds.performClick();
            // The confirmation shows the price, formatted here as "2".
            assertEquals(menu.getString(R.string.payment_text_dialog, "2"), alertMessage());
            clickAlertButton(DialogInterface.BUTTON_POSITIVE);
            // The test device has no billing service, so the billing answer is shown in the
            // snackbar and ads stay on.
            assertEquals("Billing service unavailable on device.", snackbarText(menu));
            assertTrue(PrefUtils.isAdsOn(app));
            assertEquals(View.VISIBLE, menu.findViewById(R.id.adView_banner).getVisibility());

            countryCode[0] = "RU";
            menu = launch();
            // The button starts out GONE, so the check is only meaningful after the second request
            // has been answered and its result has reached the main thread; the sleep and idle
            // give it that time.
            waitFor(() -> requests.get() == 2);
            Thread.sleep(200);
            idle();
            assertEquals(View.GONE, menu.findViewById(R.id.btn_no_ads).getVisibility());
        } finally {
            server.stop(0);
        }
        // With the server stopped the lookup cannot succeed, and after waiting the button must
        // still be hidden.
        MenuActivity menu = launch();
        Thread.sleep(300);
        idle();
        assertEquals(View.GONE, menu.findViewById(R.id.btn_no_ads).getVisibility());
    }
}
