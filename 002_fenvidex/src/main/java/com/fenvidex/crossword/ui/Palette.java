package com.fenvidex.crossword.ui;

/** Colour arrays shared by the crossword screens and widgets. */
public final class Palette {
    public static final int[] zeroArray = new int[] { 0 };
    public static final int[] oneArray = new int[] { 1 };

    public static final int[]  emptyColors = {};
    public static final int[]  cellColors = {};
    public static final int[]  clueColors = {};
    public static final int[]  cursorColors = {};
    public static final int[]  gridColors = {};
    public static final int[]  focusColors = {};
}
