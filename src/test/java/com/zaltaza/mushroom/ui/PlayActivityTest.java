/*
 * Plays through MenuActivity, LevelActivity and PlayActivity. The tests cover starting at the last
 * shown level, picking a reached level, misses that vibrate, hits on the area edge that count,
 * zoom and advance, the wrap after the last level, hints paid in mushrooms, and when the rate
 * dialog is shown. Taps are made in image coordinates and mapped through the level view's image
 * matrix, so they follow the same scaling the activity uses to find the clickable area. Levels and
 * counts are set through PrefUtils before each activity is built.
 */
package com.zaltaza.mushroom.ui;

import static com.zaltaza.mushroom.UiTestHelper.alertMessage;
import static com.zaltaza.mushroom.UiTestHelper.clickAlertButton;
import static com.zaltaza.mushroom.UiTestHelper.idle;
import static com.zaltaza.mushroom.UiTestHelper.idleFor;
import static com.zaltaza.mushroom.UiTestHelper.latestAlert;
import static com.zaltaza.mushroom.UiTestHelper.snackbarText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltaza.mushroom.R;
import com.zaltaza.mushroom.UiTestHelper;
import com.zaltaza.mushroom.helper.ClickableArea;
import com.zaltaza.mushroom.helper.ImageUtils;
import com.zaltaza.mushroom.utils.Constants;
import com.zaltaza.mushroom.utils.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        UiTestHelper.noGeoIpServer();
    }

    private PlayActivity play(int level) {
        // The last shown level must be stored before the activity is built, because that is the
        // level it opens.
        PrefUtils.setLastShownLevel(app, level);
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class).setup().get();
        idle();
        return play;
    }

    private static String text(PlayActivity play, int textViewId) {
        return ((TextView) play.findViewById(textViewId)).getText().toString();
    }

    private ClickableArea area(int level) {
        int resId = app.getResources().getIdentifier("level_" + level, "drawable", app.getPackageName());
        // Uses the level's first area, in the drawable's own coordinates.
        return ImageUtils.getClickableAreaFromList(app, resId).get(0);
    }

    /**
     * Taps the level image at a point of the image, through the view as the user would.
     */
    private static void tap(PlayActivity play, int imageX, int imageY) {
        ImageView view = play.findViewById(R.id.iv_level);
        float[] point = {imageX, imageY};
        // The image matrix maps drawable coordinates to view coordinates, so the tap lands where
        // the drawn image shows that point.
        view.getImageMatrix().mapPoints(point);
        UiTestHelper.tapView(view, point[0], point[1]);
    }

    private void findMushroomAndWait(PlayActivity play) {
        ClickableArea area = area(PrefUtils.getLastShownLevel(app));
        // Taps the area's center; integer division rounds down, so a w of 31 gives an offset of
        // 15.
        tap(play, area.getX() + area.getW() / 2, area.getY() + area.getH() / 2);
        // Waits out the zoom animation and the delay before the next level, plus 100 ms, so that
        // the next level is showing.
        idleFor(Constants.ANIMATION_DURATION_MIL_SEC + Constants.DELAY_SHOW_NEXT_LEVEL + 100);
    }

    @Test
    public void startOpensTheLastShownLevel() {
        PrefUtils.setLastShownLevel(app, 7);
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        menu.findViewById(R.id.btn_start).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), next.getComponent().getClassName());

        PlayActivity play = Robolectric.buildActivity(PlayActivity.class, next).setup().get();
        assertEquals("Level 7", text(play, R.id.tv_level));
        assertNotNull(((ImageView) play.findViewById(R.id.iv_level)).getDrawable());
        play.onBackPressed();
        // Back from a level starts the menu again rather than only finishing.
        assertEquals(MenuActivity.class.getName(), shadowOf(play).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void levelListHoldsReachedLevelsAndPickPlaysIt() {
        PrefUtils.setCountLevel(app, 3);
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        menu.findViewById(R.id.btn_level).performClick();
        LevelActivity levels = Robolectric.buildActivity(LevelActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();

        ListView list = levels.findViewById(R.id.lv_levels);
        // A reached level count of 3 lists exactly three entries, and position 2 is "Level 3".
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Level 3", list.getAdapter().getItem(2));
        // Position 1 is level 2; picking it stores it as the last shown level, starts play and
        // finishes the list.
        list.performItemClick(null, 1, 1);
        assertEquals(2, PrefUtils.getLastShownLevel(app));
        assertEquals(PlayActivity.class.getName(), shadowOf(levels).getNextStartedActivity().getComponent().getClassName());
        assertTrue(levels.isFinishing());
    }

    @Test
    public void aMissVibratesAndAFindOnTheAreaEdgeCountsZoomsAndMovesOn() {
        PlayActivity play = play(7);
        ClickableArea area = area(7);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);

        // One pixel right of the area is a miss: no mushroom is counted and the device vibrates.
        tap(play, area.getX() + area.getW() + 1, area.getY());
        assertEquals(0, PrefUtils.getCountMushrooms(app));
        assertTrue(shadowOf(vibrator).isVibrating());
        // Waiting a second lets the vibration end, so the next check sees only what the second
        // miss does with vibrations off.
        idleFor(1000);
        PrefUtils.setVibrationsIsOn(app, false);
        tap(play, area.getX(), area.getY() - 1);
        assertFalse(shadowOf(vibrator).isVibrating());

        // The bottom-right corner, at x + w and y + h, is a hit, so the area's edges count as
        // inside.
        tap(play, area.getX() + area.getW(), area.getY() + area.getH());
        assertEquals(1, PrefUtils.getCountMushrooms(app));
        assertEquals("1", text(play, R.id.tv_count_mushrooms));
        assertNotNull(((ImageView) play.findViewById(R.id.iv_level)).getAnimation());

        // After the delay the next level is shown, and both the last shown and the reached level
        // become 8.
        idleFor(4000);
        assertEquals("Level 8", text(play, R.id.tv_level));
        assertEquals(8, PrefUtils.getLastShownLevel(app));
        assertEquals(8, PrefUtils.getCountLevel(app));
    }

    @Test
    public void lastLevelWrapsToFirstAndReachedLevelNeverFalls() {
        PrefUtils.setCountLevel(app, Constants.NUMBER_LAST_LEVEL);
        PlayActivity play = play(Constants.NUMBER_LAST_LEVEL);
        findMushroomAndWait(play);
        // A find on the last level wraps to level 1, while the reached count stays at the maximum
        // rather than dropping to 1.
        assertEquals("Level 1", text(play, R.id.tv_level));
        assertEquals(1, PrefUtils.getLastShownLevel(app));
        assertEquals(Constants.NUMBER_LAST_LEVEL, PrefUtils.getCountLevel(app));
    }

    @Test
    public void hintsCostTheirPriceOrSayNotEnough() {
        PrefUtils.setCountMushrooms(app, 7);
        PlayActivity play = play(7);
        ImageView image = play.findViewById(R.id.iv_level);

        play.findViewById(R.id.btn_hint).performClick();
        // With 7 mushrooms the dialog shows a price of 5 out of the 7 held.
        assertEquals(play.getString(R.string.hint_text_dialog, 5L, 7L), alertMessage());
        Drawable before = image.getDrawable();
        clickAlertButton(DialogInterface.BUTTON_POSITIVE);
        // Paying leaves 7 - 5 = 2 and swaps in a different level drawable.
        assertEquals(2, PrefUtils.getCountMushrooms(app));
        assertNotSame(before, image.getDrawable());

        before = image.getDrawable();
        play.findViewById(R.id.btn_hint).performClick();
        // With 2 mushrooms the neutral choice is refused: the count and the drawable stay
        // unchanged.
        clickAlertButton(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(play.getString(R.string.not_enough_mushrooms), snackbarText(play));
        assertEquals(2, PrefUtils.getCountMushrooms(app));
        assertSame(before, image.getDrawable());

        PrefUtils.setCountMushrooms(app, 5);
        play.findViewById(R.id.btn_hint).performClick();
        clickAlertButton(DialogInterface.BUTTON_NEUTRAL);
        // With exactly 5 the neutral choice is paid, leaving 0, so a balance equal to the price is
        // enough.
        assertEquals(0, PrefUtils.getCountMushrooms(app));
        assertNotSame(before, image.getDrawable());
    }

    @Test
    public void rateIsAskedFromLevel30UntilRatedOrCancelled() {
        PlayActivity play = play(Constants.AFTER_THAT_LEVEL_RATE - 1);
        findMushroomAndWait(play);
        // Finding on the level just before AFTER_THAT_LEVEL_RATE shows no dialog yet.
        assertNull(ShadowDialog.getLatestDialog());

        findMushroomAndWait(play);
        assertEquals(play.getString(R.string.rate_text_dialog), alertMessage());
        // The neutral answer does not set the rated flag, so the next level asks again.
        clickAlertButton(DialogInterface.BUTTON_NEUTRAL);
        assertFalse(PrefUtils.isRatedShow(app));

        findMushroomAndWait(play);
        assertTrue(latestAlert().isShowing());
        // The negative answer sets the rated flag just as the positive one does.
        clickAlertButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(PrefUtils.isRatedShow(app));

        PrefUtils.setRatedShow(app, false);
        findMushroomAndWait(play);
        clickAlertButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(PrefUtils.isRatedShow(app));

        findMushroomAndWait(play);
        // Once rated, a find shows no new dialog, and the last alert shown stays closed.
        assertFalse(latestAlert().isShowing());
    }
}
