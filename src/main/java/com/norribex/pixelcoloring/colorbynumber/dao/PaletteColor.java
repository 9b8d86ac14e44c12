/*
 * Immutable value set once in the constructor. A change in completion therefore needs a new
 * instance rather than an update to this one.
 */
package com.norribex.pixelcoloring.colorbynumber.dao;

/** One palette entry: its number (from 1), its colour and whether all its cells are coloured. */
public class PaletteColor {
    private final int number;
    private final int color;
    private final boolean completed;

    public PaletteColor(int number, int color, boolean completed) {
        this.number = number;
        this.color = color;
        this.completed = completed;
    }

    public int getNumber() {
        return number;
    }

    public int getColor() {
        return color;
    }

    public boolean isCompleted() {
        return completed;
    }
}
