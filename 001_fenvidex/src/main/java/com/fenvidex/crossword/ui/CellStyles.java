/*
 * Holds shared static int arrays passed as style arguments: two one-element arrays given to
 * Checkbox buttons, and six empty arrays, several of which go to FramePainter and ClueView.
 */
package com.fenvidex.crossword.ui;

public final class CellStyles {
  public static final int[] zeroFrame = { 0 };

  public static final int[] oneFrame = { 1 };

  public static final int[] blankNormal = new int[0];

  public static final int[] blankInverted = new int[0];

  public static final int[] blankDim = new int[0];

  public static final int[] blankHighlight = new int[0];

  public static final int[] blankGrey = new int[0];

  public static final int[] blankCursor = new int[0];
}
