/*
 * Shared constant arrays: two one-element frame lists given to WrappedLabel buttons, and six-value
 * colour arrays passed to gradient drawing and ClueBox.
 */
package com.fenvidex.crossword.ui;

/** Colour arrays shared by the crossword screens and widgets. */
public final class Palette {
    /**
     * Frame lists for the primary and alternate states of buttons built by the game and
     * puzzle-select screens.
     */
    public static final int[] zeroFrame = new int[] { 0 };
    public static final int[] oneFrame = new int[] { 1 };

    public static final int[]  emptyColors = { 255, 235, 255, 235, 255, 235 };
    public static final int[]  cellColors = { 255, 255, 240, 210, 90, 40 };
    public static final int[]  clueColors = { 235, 215, 245, 230, 235, 215 };
    public static final int[]  highlightColors = { 180, 150, 240, 220, 180, 150 };
    public static final int[]  gridColors = { 200, 180, 200, 180, 200, 180 };
    public static final int[]  focusColors = { 170, 140, 210, 190, 255, 240 };
}
