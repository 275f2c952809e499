/*
 * A Checkbox that also paints one of three status icons at its right edge, chosen by statusIndex
 * 0, 1 or 2. The icons are loaded once into static fields shared by all instances.
 */
package com.fenvidex.crossword.ui;

import com.fenvidex.common.Checkbox;
import com.fenvidex.common.Font;
import com.fenvidex.common.ImageLoader;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PuzzleStatusItem extends Checkbox {
  public static Image notStartedIcon = null;

  public static Image startedIcon = null;

  public static Image completeIcon = null;

  public int statusIndex = 0;

  //------------------------------------

  public PuzzleStatusItem(Image image, Font font, long l, String s, String s1, int ai[],
      int ai1[]) {
    super(image, font, l, s, s1, ai, ai1);
    // The first instance loads each icon, and later instances reuse them.
    if (notStartedIcon == null)
      notStartedIcon = ImageLoader.load("/xwordNotStarted.png");
    if (startedIcon == null)
      startedIcon = ImageLoader.load("/xwordStarted.png");
    if (completeIcon == null)
      completeIcon = ImageLoader.load("/xwordComplete.png");
  }

  //------------------------------------

  public final void paint(Graphics g) {
    super.paint(g);
    // Each icon sits 10 pixels in from the right edge and is centred vertically; anchor 20 is
    // TOP|LEFT. For example, width 160 with a 16-pixel icon gives x + 134. Other statusIndex
    // values draw no icon.
    if (statusIndex == 0)
      g.drawImage(notStartedIcon, x + (getWidth() - notStartedIcon.getWidth()) - 10, y
          + (getHeight() - notStartedIcon.getHeight()) / 2, 20);
    else if (statusIndex == 1)
      g.drawImage(startedIcon, x + (getWidth() - startedIcon.getWidth()) - 10, y
          + (getHeight() - startedIcon.getHeight()) / 2, 20);
    else if (statusIndex == 2)
      g.drawImage(completeIcon, x + (getWidth() - completeIcon.getWidth()) - 10, y
          + (getHeight() - completeIcon.getHeight()) / 2, 20);
  }
}
