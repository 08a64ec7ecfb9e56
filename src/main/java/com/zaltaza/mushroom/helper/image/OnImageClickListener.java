package com.zaltaza.mushroom.helper.image;

import android.widget.ImageView;

/**
 * Called from the image view's touch handling, so it runs on the UI thread.
 */
public interface OnImageClickListener {
    /**
     * x and y are the tap position as fractions (0..1) of the width and height of the drawable.
     */
    void onPhotoTap(ImageView view, float x, float y);
}
