package com.zaltaza.mushroom.helper;

/**
 * A tap area of a level image, in dp of the decoded image.
 */
public class ClickableArea {
    private final int x;
    private final int y;
    private final int w;
    private final int h;
    private final State state;

    /**
     * Immutable. All five values are kept as given, with no range check on any of them.
     */
    public ClickableArea(int x, int y, int w, int h, State state) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        this.state = state;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getW() {
        return w;
    }

    public int getH() {
        return h;
    }
}
