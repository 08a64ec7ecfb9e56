package com.zaltaza.mushroom.helper.image;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Turns a single tap on an ImageView into the tap position as fractions of its drawable, as the
 * image matrix shows it. Taps outside the drawable, or while no listener is set, are ignored.
 */
public class ImageViewClickHandler {
    private final ImageView mImageView;
    private final GestureDetector mGestureDetector;
    private ImageView.ScaleType mScaleType = ImageView.ScaleType.FIT_CENTER;
    private OnImageClickListener mImageClickListener;

    public ImageViewClickHandler(ImageView imageView) {
        mImageView = imageView;
        mGestureDetector = new GestureDetector(imageView.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    // This claims the down event. Without it the touch listener returns false and
                    // the view gets no further events of the gesture, so no tap ever arrives.
                    @Override
                    public boolean onDown(MotionEvent e) {
                        return true;
                    }

                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        onTap(e.getX(), e.getY());
                        return true;
                    }
                });
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mGestureDetector.onTouchEvent(event);
            }
        });
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        mScaleType = scaleType;
        mImageView.setScaleType(scaleType);
    }

    /**
     * null turns taps off.
     */
    public void setImageClickListener(OnImageClickListener imageClickListener) {
        mImageClickListener = imageClickListener;
    }

    /**
     * Call after the drawable changes, so the new one is shown with this handler's scale type.
     */
    public void update() {
        mImageView.setScaleType(mScaleType);
    }

    private void onTap(float viewX, float viewY) {
        Drawable drawable = mImageView.getDrawable();
        Matrix inverse = new Matrix();
        // A matrix that can't be inverted, such as one with zero scale, makes the tap count as a
        // miss.
        if (mImageClickListener == null || drawable == null
                || !mImageView.getImageMatrix().invert(inverse)) {
            return;
        }
        // The image matrix maps drawable points into the content area, which starts after the
        // padding. So padding is removed before mapping back.
        float[] point = {viewX - mImageView.getPaddingLeft(), viewY - mImageView.getPaddingTop()};
        inverse.mapPoints(point);
        Rect bounds = drawable.getBounds();
        // For example, a 200x100 drawable tapped at drawable point (50, 75) gives x = 0.25 and y =
        // 0.75.
        float x = point[0] / bounds.width();
        float y = point[1] / bounds.height();
        // The edges count as inside. NaN or infinity from a zero-size drawable fails every
        // comparison here, so no listener call is made.
        if (x >= 0 && x <= 1 && y >= 0 && y <= 1) {
            mImageClickListener.onPhotoTap(mImageView, x, y);
        }
    }
}
