package com.zaltaza.mushroom.helper;

/**
 * A tap position in dp of the image.
 */
public class PixelPosition {
    private final int x;
    private final int y;

    /**
     * Immutable. The coordinates are kept as given, with no bounds check.
     */
    public PixelPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
