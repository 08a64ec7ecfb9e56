package com.zaltaza.mushroom.helper;

/**
 * The name of a tap area, its number within the image.
 */
public class State {
    private final String name;

    /**
     * The name is stored as given, and null is not rejected.
     */
    public State(String name) {
        this.name = name;
    }
}
