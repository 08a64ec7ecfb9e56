/*
 * Static helpers that scale relative tap positions to content size, read clickable rectangles from
 * a drawable's EXIF user comment, and decode a downsampled mutable RGB_565 bitmap. The comment
 * holds groups split by "_", each with four integers joined by "*" (x, y, w, h). Each group
 * becomes an area with a State numbered from 1 in order.
 */
package com.zaltaza.mushroom.helper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import androidx.exifinterface.media.ExifInterface;

import com.zaltaza.mushroom.utils.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ImageUtils {

    /**
     * Log TAG
     */
    private static final String TAG = LogUtils.makeLogTag(ImageUtils.class);

    /**
     * Rounds to the nearest unit: 0.25 of 540 gives 135.
     */
    public static PixelPosition getPixelPosition(float stateRelativeX, float stateRelativeY, int contentWidth, int contentHeight) {

        int x = Math.round(contentWidth * stateRelativeX);
        int y = Math.round(contentHeight * stateRelativeY);

        return new PixelPosition(x, y);
    }

    /**
     * Any failure, including malformed metadata, is logged and gives an empty list; the stream is
     * closed in finally either way.
     */
    public static List<ClickableArea> getClickableAreaFromList(final Context context, int drawableResourceId) {
        InputStream is = null;
        try {
            // Retrieve the image as a URI since the mime type is unknown
            Uri uri = getURLForResource(context, drawableResourceId);
            // Open an Input stream
            is = context.getContentResolver().openInputStream(uri);
            // Construct a ExifInterface object
            ExifInterface exif = new ExifInterface(is);
            // Null when the tag is absent; parseClickableArea turns that into an empty list.
            final String imageTag = exif.getAttribute(ExifInterface.TAG_USER_COMMENT);
            return parseClickableArea(imageTag);
        } catch (Exception e) {
            LogUtils.LOGW(TAG, "Exception during getClickableAreaFromList", e);
            return new ArrayList<>();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * An android.resource URI with the numeric id lets the ContentResolver open the raw resource
     * bytes.
     */
    private static Uri getURLForResource(Context context, int resourceId) {
        // Return a Uri instead of a String since the mime type is unknown
        return Uri.parse("android.resource://" + context.getPackageName() + "/" + resourceId);
    }

    private static int getDrawableResIdByName(Context context, String resName) {
        // Returns 0 when no drawable has that name.
        return context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
    }

    /**
     * "10*20*30*40_50*60*70*80" gives two areas with states "1" and "2". A group with fewer than
     * four numbers, or a non-integer, throws, and the caller returns an empty list. Fields after
     * the fourth are ignored.
     */
    private static List<ClickableArea> parseClickableArea(String imageTag) {
        LogUtils.LOGD(TAG, "ImageTag=" + imageTag);
        if (TextUtils.isEmpty(imageTag)) {
            return new ArrayList<ClickableArea>();
        }

        List<ClickableArea> clickableAreas = new ArrayList<>();

        String parts[] = imageTag.split("_");
        int state = 1;
        for (String part : parts) {
            String area[] = part.split("\\*");
            ClickableArea clickableArea = new ClickableArea(
                    Integer.parseInt(area[0]),
                    Integer.parseInt(area[1]),
                    Integer.parseInt(area[2]),
                    Integer.parseInt(area[3]),
                    new State("" + state));
            state++;
            clickableAreas.add(clickableArea);
        }
        return clickableAreas;
    }

    public static Bitmap decodeSampledBitmapFromResource(Resources resources, int resID, int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // In bounds-only mode no bitmap is allocated; only outWidth and outHeight are filled in
        // for the sample size.
        BitmapFactory.decodeResource(resources, resID, options);

        // Calculate inSampleSize
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // Mutable is required because hints draw straight onto the returned bitmap.
        options.inMutable = true;

        return BitmapFactory.decodeResource(resources, resID, options);
    }

    /**
     * Doubles the sample size while both halved sides still reach the target. A 4320×7680 image
     * for 1080×1920 gives halves 2160×3840. The size goes 1→2→4, then stops because 540 < 1080, so
     * 4 decodes at 1080×1920. A 4000×3000 image gives 1, since 1500 < 1920.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (width > reqWidth || height > reqHeight) {
            final int halfWidth = width / 2;
            final int halfHeight = height / 2;

            // Grow a power of two while both halved dimensions stay at or above the requested size
            while (halfWidth / inSampleSize >= reqWidth && halfHeight / inSampleSize >= reqHeight) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

}
