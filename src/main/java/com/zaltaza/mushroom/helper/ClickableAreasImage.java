/*
 * Shows a drawable in an ImageView with centre-crop scaling, reads the image's clickable
 * rectangles (in dp) from its metadata through ImageUtils, and turns taps into hit-or-miss
 * feedback. Taps arrive from ImageViewClickHandler as relative coordinates and are scaled to the
 * decoded bitmap's dp size. They are then tested against the rectangles, and an icon is drawn on a
 * copy of the bitmap, which a Handler swaps back after a delay. Hints draw outlines straight onto
 * the bitmap on screen. The zoom animation pivots on the first rectangle and turns taps off while
 * it runs. release clears pending callbacks and drops the view.
 */
package com.zaltaza.mushroom.helper;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.zaltaza.mushroom.R;
import com.zaltaza.mushroom.helper.image.ImageViewClickHandler;
import com.zaltaza.mushroom.helper.image.OnImageClickListener;
import com.zaltaza.mushroom.utils.Constants;
import com.zaltaza.mushroom.utils.LogUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

public class ClickableAreasImage {

    private static final String TAG = "ClickableAreasImage";

    /**
     * Receives each tap's hit-or-miss result and the end of the zoom animation; showClickEffect
     * calls it without a null check.
     */
    private OnClickableAreaClickedListener listener;

    /**
     * Resource id of the last image that loaded; showHint reloads it for the second hint so
     * outlines from earlier hints are wiped.
     */
    private int mDrawableRes;
    private ImageView mImageView;
    private ImageViewClickHandler mImageViewClickHandler;
    /**
     * Bitmap that was on screen before the current click effect; it is non-null only while an
     * effect is shown, and the delayed runnable puts it back.
     */
    private volatile Bitmap mInputBitmapBeforeShowEffect;
    /**
     * Created on the first click effect and set to null again by a reload or release, so the next
     * tap creates a new Handler and runnable.
     */
    private volatile Handler mHandlerClickEffectEnd;
    private volatile Runnable mRunnableClickEffectEnd;
    /**
     * Size of the decoded, possibly downsampled bitmap in dp; taps are scaled by these values into
     * the same dp space as the rectangles.
     */
    private int mImageWidthInDp;
    private int mImageHeightInDp;

    /**
     * Rectangles in dp for the current image; replaced on each successful load, and empty when the
     * metadata is missing or unreadable.
     */
    private List<ClickableArea> clickableAreas = new ArrayList<>();

    /**
     * HintType SHOW_FIRST_HINT - show any clickable area
     */
    public static final int SHOW_FIRST_HINT = 1;
    /**
     * HintType SHOW_SECOND_HINT - show all clickable areas
     */
    public static final int SHOW_SECOND_HINT = 2;

    /**
     * Java runs the onImageClickListener field initializer before this body, so the listener
     * registered here is non-null.
     */
    public ClickableAreasImage(ImageView view, OnClickableAreaClickedListener listener) {
        this.listener = listener;
        mImageView = view;
        mImageViewClickHandler = new ImageViewClickHandler(view);
        mImageViewClickHandler.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mImageViewClickHandler.setImageClickListener(onImageClickListener);
    }

    /**
     * getIdentifier returns 0 for an unknown name; that case is logged, recorded to Crashlytics
     * and reported as false.
     */
    public boolean setImageAndClickableAreas(String drawableName) {
        int resID = getDrawableResIdByName(drawableName);
        if (resID != 0) {
            return setImageAndClickableAreas(resID);
        }
        String error = "Resource not found by name = " + drawableName;
        LogUtils.LOGE(TAG, error);
        FirebaseCrashlytics.getInstance().recordException(new RuntimeException(error));
        return false;
    }

    /**
     * Set loading image levels with clickable areas parsing from meta data
     *
     * @param resID - image resource
     */
    private boolean setImageAndClickableAreas(int resID) {
        // Any exception is logged and gives false; the areas and resource id are assigned only at
        // the end, so they keep their old values, though the view may already be cleared.
        try {
            // reset old levels
            if (mInputBitmapBeforeShowEffect != null) {
                // Drops a pending restore so it cannot put the previous image's bitmap back over
                // the new one.
                mHandlerClickEffectEnd.removeCallbacksAndMessages(null);
                mInputBitmapBeforeShowEffect = null;
                mHandlerClickEffectEnd = null;
            }
            Animation animation = mImageView.getAnimation();
            if (animation != null) {
                animation.cancel();
                mImageView.setAnimation(null);
            }

            //RESET IMAGE
            mImageView.setImageDrawable(null);

            // Read before decoding; an image without metadata still loads, but with no clickable
            // areas.
            final List<ClickableArea> clickableAreas = ImageUtils.getClickableAreaFromList(mImageView.getContext(), resID);
            // The screen size in pixels is the decode target; the result is a mutable RGB_565
            // bitmap, which showHint needs because it draws on it in place.
            int width = Resources.getSystem().getDisplayMetrics().widthPixels;
            int height = Resources.getSystem().getDisplayMetrics().heightPixels;
            Bitmap decimated = ImageUtils.decodeSampledBitmapFromResource(mImageView.getResources(), resID, width, height);

            //LOAD IMAGE
            mImageView.setImageBitmap(decimated);
            mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Must follow setImageBitmap because it reads the new drawable's bitmap.
            initImageDimensions(mImageView);

            // Run after the new bitmap and scale type are set, so the handler sees the current
            // image.
            mImageViewClickHandler.update();
            this.clickableAreas = clickableAreas;
            mDrawableRes = resID;

            return true;

        } catch (Exception e) {
            LogUtils.LOGE(TAG, "Problem with load image", e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    private int getDrawableResIdByName(String resName) {
        return mImageView.getContext().getResources().getIdentifier(resName, "drawable", mImageView.getContext().getPackageName());
    }

    /**
     * Display hints
     *
     * @param hintType - first or second hint
     */
    public void showHint(int hintType) {
        try {
            // With no drawable there is nothing to draw on; returns quietly.
            if (mImageView.getDrawable() == null) {
                LogUtils.LOGW(TAG, "Call show with empty image");
                return;
            }
            // The second hint first reloads the image so earlier outlines disappear; first hints
            // draw over the current bitmap, so repeated calls pile up squares.
            if (hintType == SHOW_SECOND_HINT) {
                setImageAndClickableAreas(mDrawableRes);
            }
            // Any other hintType value draws nothing.
            if ((hintType == SHOW_FIRST_HINT) || (hintType == SHOW_SECOND_HINT)) {
                // Draws in place on the bitmap the view already shows, so no copy is made.
                Bitmap bm = ((BitmapDrawable) mImageView.getDrawable()).getBitmap();
                Canvas canvas = new Canvas(bm);
                Paint paint = new Paint();
                paint.setColor(mImageView.getContext().getResources().getColor(R.color.colorAccent));
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(2);
                // Each area gets its own rectangle: a randomly placed square for the first hint,
                // the exact outline for the second.
                for (ClickableArea area : getClickableAreas()) {
                    HintPixelPosition pos = hintPixelPosition(
                            hintType,
                            area.getX(),
                            area.getY(),
                            area.getW(),
                            area.getH(),
                            canvas.getWidth(),
                            canvas.getHeight());
                    canvas.drawRect(pos.getLeft(), pos.getTop(),
                            pos.getRight(), pos.getBottom(), paint);
                }
                mImageView.setImageBitmap(bm);
            }
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "Problem with draw area", e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Hint converted to dp and checks that it will fit into the image
     *
     * @param hintType     - first or second hint
     * @param x            - original parameter in dp
     * @param y            - original parameter in dp
     * @param w            - original parameter in dp
     * @param h            - original parameter in dp
     * @param canvasWidth  - width canvas in px
     * @param canvasHeight - height canvas in px
     */
    private HintPixelPosition hintPixelPosition(int hintType, int x, int y, int w, int h, int canvasWidth, int canvasHeight) {
        // Returns pixel edges. The second hint uses the area itself. The first hint builds a
        // square of side 2·l around a centre drawn from [x1,x2]×[y1,y2]. Before clamping, any
        // centre in that range gives a square that holds the whole area: a centre at x2 = px(x)+l
        // puts the square's left edge exactly on the area's left edge.
        HintPixelPosition hintPixelPosition = new HintPixelPosition();
        int left, right, top, bottom;
        if (hintType == SHOW_FIRST_HINT) {
            // Half the square's side: 45% of canvas height. A 1000 px tall canvas gives l = 450,
            // so the square is 900 px wide.
            int l = (int) (canvasHeight * 0.9 / 2);
            int leftOffset = convertDpToPx(Constants.PADDING_HINT) + l;
            int x1 = convertDpToPx(x + w) - l;
            int x2 = convertDpToPx(x) + l;
            // Clamping keeps the square's edges at least the hint padding inside the canvas, even
            // when that moves it off the area.
            if (x1 < leftOffset) x1 = leftOffset;
            if (x2 > canvasWidth - leftOffset) x2 = canvasWidth - leftOffset;
            int y1 = convertDpToPx(y + h) - l;
            int y2 = convertDpToPx(y) + l;
            if (y1 < leftOffset) y1 = leftOffset;
            if (y2 > canvasHeight - leftOffset) y2 = canvasHeight - leftOffset;
            // any points inside area
            int excx = 0, excy = 0;
            // Half the time the centre is random inside the range. Otherwise it is a corner of the
            // range, which lines an area edge up with the square's edge on each axis.
            if (Math.random() < 0.5) {
                double rnd = Math.random();
                excx = (int) (rnd * (x2 - x1) + x1);
                rnd = Math.random();
                excy = (int) (rnd * (y2 - y1) + y1);
            } else{
                // or bounds x or bounds y
                if (Math.random() < 0.5) {
                    excx = x1;
                } else {
                    excx = x2;
                }
                if (Math.random() < 0.5) {
                    excy = y1;
                } else {
                    excy = y2;
                }
            }
            left = excx - l;
            right = excx + l;
            top = excy - l;
            bottom = excy + l;
        } else {
            left = convertDpToPx(x);
            right = convertDpToPx(x + w);
            top = convertDpToPx(y);
            bottom = convertDpToPx(y + h);
        }
        hintPixelPosition.setLeft(left);
        hintPixelPosition.setRight(right);
        hintPixelPosition.setTop(top);
        hintPixelPosition.setBottom(bottom);
        return hintPixelPosition;
    }

    /**
     * Display click effects
     *
     * @param tapPosition - position clicked
     * @param isFound     - flag found or not
     */
    private void showClickEffect(PixelPosition tapPosition, boolean isFound) {
        try {
            // Returns without an effect if the view has no drawable.
            if (mImageView.getDrawable() == null) {
                LogUtils.LOGW(TAG, "Call show with empty image");
                return;
            }
            if (mHandlerClickEffectEnd == null) {
                // The no-argument Handler binds to the calling thread's Looper, so the restore
                // runs on the thread that handled the tap.
                mHandlerClickEffectEnd = new Handler();
                mRunnableClickEffectEnd = new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.LOGD(TAG, "handler delay");
                        if (mInputBitmapBeforeShowEffect != null) {
                            mImageView.setImageBitmap(mInputBitmapBeforeShowEffect);
                            mInputBitmapBeforeShowEffect = null;
                        }
                    }
                };
            }
            // If an earlier effect is still shown, its restore is cancelled and its original goes
            // back first. The new icon is then drawn on the clean image, not on the previous
            // effect's copy.
            if (mInputBitmapBeforeShowEffect != null) {
                mHandlerClickEffectEnd.removeCallbacksAndMessages(null);
                if (mInputBitmapBeforeShowEffect != null) {
                    mImageView.setImageBitmap(mInputBitmapBeforeShowEffect);
                    mInputBitmapBeforeShowEffect = null;
                }
            }
            // The original is kept for the restore, and the icon goes on an RGB_565 mutable copy,
            // so the original bitmap stays unmarked.
            mInputBitmapBeforeShowEffect = ((BitmapDrawable) mImageView.getDrawable()).getBitmap();
            Bitmap bm = mInputBitmapBeforeShowEffect.copy(Bitmap.Config.RGB_565, true);
            Canvas canvas = new Canvas(bm);
            int icon_res_id = (isFound) ? R.drawable.click_found : R.drawable.click_not_found;
            Bitmap icon = BitmapFactory.decodeResource(mImageView.getResources(), icon_res_id);
            // The tap is in dp and is converted to pixels; the icon is centred on it by
            // subtracting half its own size.
            int x = convertDpToPx(tapPosition.getX());
            int y = convertDpToPx(tapPosition.getY());
            canvas.drawBitmap(icon, x - icon.getWidth() / 2, y - icon.getHeight() / 2, null);
            // After the marked copy is shown, the listener gets the result and the restore is
            // scheduled for TIME_SHOW_CLICK_EFFECT later.
            mImageView.setImageBitmap(bm);
            // send message to listener
            listener.onClickOnEffect(isFound);
            // start timer to return image
            mHandlerClickEffectEnd.postDelayed(mRunnableClickEffectEnd, Constants.TIME_SHOW_CLICK_EFFECT);

        } catch (Exception e) {
            LogUtils.LOGE(TAG, "Problem with draw area", e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Start animation ZOOM IN
     */
    public void startZoomInAnimation() {
        // Only the first area is used as the zoom pivot; other areas are ignored here.
        List<ClickableArea> clickableAreas = getClickableAreas();
        if (clickableAreas != null && !clickableAreas.isEmpty()) {
            ClickableArea clickableArea = clickableAreas.get(0);
            // Area centre in dp (integer halving) converted to pixels.
            int coordinateXOfMushroom = convertDpToPx(clickableArea.getX() + (clickableArea.getW() / 2));
            int coordinateYOfMushroom = convertDpToPx(clickableArea.getY() + (clickableArea.getH() / 2));
            int widthDisplay = Resources.getSystem().getDisplayMetrics().widthPixels;
            int heightDisplay = Resources.getSystem().getDisplayMetrics().heightPixels;

            // The pivot is clamped to 8%–92% of the screen. On a 1080 px wide screen that is 86 to
            // 993 px.
            int minX = (int) (widthDisplay * 0.08);
            int maxX = (int) (widthDisplay * 0.92);
            int minY = (int) (heightDisplay * 0.08);
            int maxY = (int) (heightDisplay * 0.92);


            if (coordinateXOfMushroom < minX) coordinateXOfMushroom = minX;
            if (coordinateXOfMushroom > maxX) coordinateXOfMushroom = maxX;


            if (coordinateYOfMushroom < minY) coordinateYOfMushroom = minY;
            if (coordinateYOfMushroom > maxY) coordinateYOfMushroom = maxY;

            // This constructor takes the pivot as absolute pixels, both axes scale by the same
            // factors.
            final ScaleAnimation animation = new ScaleAnimation(Constants.SCALE_ANIMATION_FROM, Constants.SCALE_ANIMATION_TO,
                    Constants.SCALE_ANIMATION_FROM, Constants.SCALE_ANIMATION_TO,
                    coordinateXOfMushroom, coordinateYOfMushroom
            );
            animation.setDuration(Constants.ANIMATION_DURATION_MIL_SEC);
            mImageView.startAnimation(animation);
            Log.d(TAG,"ZOOMcoordinateXOfMushroom x->"+coordinateXOfMushroom+" coordinateYOfMushroom y->"+coordinateYOfMushroom);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Taps are switched off while zooming and restored in onAnimationEnd.
                    mImageViewClickHandler.setImageClickListener(null);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (listener != null) {
                        listener.endAnimations();
                    }

                    if (mImageViewClickHandler != null) {
                        mImageViewClickHandler.setImageClickListener(onImageClickListener);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } else {
            // An empty list starts no animation, so endAnimations is never called; Crashlytics
            // gets a log line, not an exception.
            LogUtils.LOGE(TAG, "Exception in startZoomInAnimation clickableAreas is empty");
            FirebaseCrashlytics.getInstance().log("E/" + TAG + "Exception in startZoomInAnimation clickableAreas is empty");
        }
    }


    /**
     * Both bounds are inclusive, so a tap exactly on an area edge counts as a hit.
     */
    private boolean isBetween(int minimum, int maximum, int value) {
        return value >= minimum && value <= maximum;
    }

    /**
     * For testing
     *
     * @param x - area
     * @param y - area
     * @param w - area
     * @param h - area
     */
    public void drawTestArea(int x, int y, int w, int h) {
        try {
            if (mImageView.getDrawable() == null) {
                LogUtils.LOGW(TAG, "Call show with empty image");
                return;
            }
            // Marks a copy, so the original bitmap stays unmarked; the rectangle is given in dp
            // and scaled by screen density, with a 10 px red stroke.
            Bitmap bm = ((BitmapDrawable) mImageView.getDrawable()).getBitmap().copy(Bitmap.Config.RGB_565, true);
            Canvas canvas = new Canvas(bm);
            mImageView.setImageBitmap(bm);
            Paint paint = new Paint();
            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(10);
            canvas.drawRect(x * Resources.getSystem().getDisplayMetrics().density,
                    y * Resources.getSystem().getDisplayMetrics().density,
                    x * Resources.getSystem().getDisplayMetrics().density + w * Resources.getSystem().getDisplayMetrics().density,
                    y * Resources.getSystem().getDisplayMetrics().density + h * Resources.getSystem().getDisplayMetrics().density,
                    paint);

        } catch (Exception e) {
            LogUtils.LOGE(TAG, "Problem with draw area", e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Initialization of dimensions and ordinates of click in dp for correction of values from xml file
     */
    private void initImageDimensions(ImageView imageView) {
        // With density 2, a decoded width of 1080 px gives 540 dp; a downsampled decode gives
        // smaller values.
        BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
        mImageWidthInDp =  (int)(drawable.getBitmap().getWidth() / Resources.getSystem().getDisplayMetrics().density);
        mImageHeightInDp =  (int)(drawable.getBitmap().getHeight() / Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Compares in dp and returns true on the first area that holds the tap; an empty list gives
     * false.
     */
    private boolean isFoundMushroom(PixelPosition tapPosition) {
        // check in any area
        for (ClickableArea area : getClickableAreas()) {
            int x = area.getX();
            int y = area.getY();
            int w = area.getW();
            int h = area.getH();

            if (isBetween(x, x + w, tapPosition.getX())) {
                if (isBetween(y, y + h, tapPosition.getY())) {
                    return true;
                }
            }
        }
        return false;
    }

    /*
     * Image Click listener implementation
     */
    private OnImageClickListener onImageClickListener = new OnImageClickListener() {
        // x and y are scaled by the image's dp size, so they act as fractions of the image: 0.5 on
        // a 540 dp wide image gives 270 dp.
        @Override
        public void onPhotoTap(ImageView view, float x, float y) {
            // convert the relative tap position into dp coordinates of the image
            PixelPosition tapPosition = ImageUtils.getPixelPosition(x, y,mImageWidthInDp, mImageHeightInDp);
            Log.d(TAG,"tap dp X-> "+tapPosition.getX()+"tap dp Y-> "+tapPosition.getY());
            Log.d(TAG,"imageWidthInDp x->"+mImageWidthInDp+" mImageHeightInDp y->"+mImageHeightInDp);
            boolean isFound = isFoundMushroom(tapPosition);
            showClickEffect(tapPosition, isFound);
        }
    };


    /**
     * Returns the field itself, not a copy.
     */
    public List<ClickableArea> getClickableAreas() {
        return clickableAreas;
    }

    /**
     * Truncates: 15 dp at density 2.625 is 39.375 px, so 39.
     */
    private int convertDpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Release resources
     */
    public void release() {
        // Every public method uses mImageView, so the object must not be used after this call.
        if (mHandlerClickEffectEnd != null) {
            mHandlerClickEffectEnd.removeCallbacksAndMessages(null);
            mHandlerClickEffectEnd = null;
        }
        if (mInputBitmapBeforeShowEffect != null) {
            // Frees the bitmap that was saved for the restore; the pending restore was removed
            // above, so it cannot show the freed bitmap.
            mInputBitmapBeforeShowEffect.recycle();
            mInputBitmapBeforeShowEffect = null;
        }
        if (mImageView != null) {
            mImageView.setImageDrawable(null);
            mImageView.clearAnimation();
            mImageView = null;
        }
        mImageViewClickHandler = null;
    }
}
