/*
 * Callbacks for tap hit-or-miss results and the zoom animation's end.
 */
package com.zaltaza.mushroom.helper;

public interface OnClickableAreaClickedListener {
    void onClickOnEffect(boolean foundClickArea);
    void endAnimations();
}
