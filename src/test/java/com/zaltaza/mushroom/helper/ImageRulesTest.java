/*
 * Checks the image helpers: clickable areas read from metadata in a JPEG (two areas, or none for a
 * malformed or missing comment), the single in-bounds area that every level drawable carries,
 * sampled decoding at a quarter of the size, and ImageViewClickHandler turning view taps into
 * fractions of a center-cropped drawable. areasOf swaps a test JPEG in under level_1's resource
 * URI, so the real reader parses test data.
 */
package com.zaltaza.mushroom.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.zaltaza.mushroom.R;
import com.zaltaza.mushroom.UiTestHelper;
import com.zaltaza.mushroom.helper.image.ImageViewClickHandler;
import com.zaltaza.mushroom.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The test JPEG is registered as the stream behind level_1's android.resource URI, so a read
     * of level_1 through the content resolver returns this file instead of the real drawable.
     */
    private List<ClickableArea> areasOf(String testImage) {
        Uri uri = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.drawable.level_1);
        shadowOf(app.getContentResolver()).registerInputStream(uri, getClass().getResourceAsStream("/exif/" + testImage));
        return ImageUtils.getClickableAreaFromList(app, R.drawable.level_1);
    }

    @Test
    public void areasAreReadFromTheUserCommentAndABadOneGivesNone() {
        List<ClickableArea> areas = areasOf("two_areas.jpg");
        assertEquals(2, areas.size());
        ClickableArea second = areas.get(1);
        // The second area's x, y, w and h must come out as 50, 60, 70 and 80, in that order.
        assertEquals(Arrays.asList(50, 60, 70, 80), Arrays.asList(second.getX(), second.getY(), second.getW(), second.getH()));
        // A malformed comment and a missing comment must both give an empty list rather than an
        // exception.
        assertTrue(areasOf("malformed.jpg").isEmpty());
        assertTrue(areasOf("no_comment.jpg").isEmpty());
    }

    @Test
    public void everyLevelImageCarriesOneAreaInsideIt() {
        // Covers every level from 1 to NUMBER_LAST_LEVEL, both ends included.
        for (int level = 1; level <= Constants.NUMBER_LAST_LEVEL; level++) {
            int resId = app.getResources().getIdentifier("level_" + level, "drawable", app.getPackageName());
            List<ClickableArea> areas = ImageUtils.getClickableAreaFromList(app, resId);
            assertEquals("level " + level, 1, areas.size());
            ClickableArea area = areas.get(0);
            // The area's right and bottom edges may touch but not pass 320 and 480; for example x
            // 300 with w 30 reaches 330 and fails.
            assertTrue("level " + level, area.getX() + area.getW() <= 320 && area.getY() + area.getH() <= 480);
        }
    }

    @Test
    public void aLevelFourTimesTheRequestedSizeDecodesAtTheRequestedSize() {
        // If level_1 is 320 by 480, a sample size of 4 gives exactly 80 by 120, so the decode must
        // pick that factor and not a smaller one.
        Bitmap bitmap = ImageUtils.decodeSampledBitmapFromResource(app.getResources(), R.drawable.level_1, 80, 120);
        assertEquals(Arrays.asList(80, 120), Arrays.asList(bitmap.getWidth(), bitmap.getHeight()));
    }

    @Test
    public void tapsBecomeFractionsOfTheCenterCroppedDrawableAndOthersAreIgnored() {
        // Worked trace: padding 10 leaves an 80 by 80 content box, and CENTER_CROP scales the 200
        // by 100 bitmap by max(80/200, 80/100) = 0.8 to 160 by 80, with the left edge at 10 - 40 =
        // -30 and the top at 10.
        ImageView view = new ImageView(app);
        ImageViewClickHandler handler = new ImageViewClickHandler(view);
        handler.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.RGB_565));
        view.setPadding(10, 10, 10, 10);
        view.layout(0, 0, 100, 100);
        List<float[]> taps = new ArrayList<>();
        handler.setImageClickListener((imageView, x, y) -> taps.add(new float[]{x, y}));

        // (10 + 30) / 0.8 = 50 of 200 gives 0.25, and (50 - 10) / 0.8 = 50 of 100 gives 0.5.
        UiTestHelper.tapView(view, 10, 50);
        // (90 + 30) / 0.8 = 150 gives 0.75, and (90 - 10) / 0.8 = 100 gives exactly 1, so the
        // bottom edge still counts as inside.
        UiTestHelper.tapView(view, 90, 90);
        // (5 - 10) / 0.8 is negative, above the drawable, so this tap must not reach the listener.
        UiTestHelper.tapView(view, 5, 5);
        // With no listener set, the next tap must be dropped quietly, without an error.
        handler.setImageClickListener(null);
        UiTestHelper.tapView(view, 50, 50);

        assertEquals(2, taps.size());
        assertArrayEquals(new float[]{0.25f, 0.5f}, taps.get(0), 1e-5f);
        assertArrayEquals(new float[]{0.75f, 1f}, taps.get(1), 1e-5f);
    }
}
