/*
 * Checks that TestActivity loads a drawable named in a text field and paints on it a red rectangle
 * from the entered x, y, w and h. An unknown name leaves the view empty, and a non-numeric field
 * means no rectangle, without a crash. Native graphics mode is set so that the bitmap's pixels can
 * actually be read.
 */
package com.zaltaza.mushroom.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import com.zaltaza.mushroom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TestActivityTest {

    /**
     * Fills the name and the four numbers, then presses load, all on the main thread with no
     * idling needed.
     */
    private static void load(TestActivity activity, String name, String x, String y, String w, String h) {
        ((EditText) activity.findViewById(R.id.et_file_name)).setText(name);
        ((EditText) activity.findViewById(R.id.et_x)).setText(x);
        ((EditText) activity.findViewById(R.id.et_y)).setText(y);
        ((EditText) activity.findViewById(R.id.et_w)).setText(w);
        ((EditText) activity.findViewById(R.id.et_h)).setText(h);
        activity.findViewById(R.id.btn_load).performClick();
    }

    private static int pixel(ImageView image, int x, int y) {
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(x, y);
    }

    @Test
    public void loadsADrawableByNameWithTheTestRectangleAndSurvivesBadInput() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        ImageView image = activity.findViewById(R.id.imageView);

        // An unknown drawable name must leave the view without any image.
        load(activity, "no_such_drawable", "10", "20", "30", "40");
        assertNull(image.getDrawable());

        load(activity, "level_7", "10", "20", "30", "40");
        // With x 10, y 20, w 30 and h 40 the rectangle spans x 10 to 40 and y 20 to 60, so pixel
        // (10, 40) on its left edge must be red.
        assertEquals(Color.RED, pixel(image, 10, 40));

        load(activity, "level_7", "ten", "20", "30", "40");
        // A non-numeric x must draw no rectangle at that pixel, while the image still loads.
        assertNotEquals(Color.RED, pixel(image, 10, 40));
    }
}
