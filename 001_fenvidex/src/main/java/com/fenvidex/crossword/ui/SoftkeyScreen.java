/*
 * Gives screens a bottom caption and softkey boxes that they draw themselves. There is a single
 * left label, and on the right either a single label, a collapsed Options entry, or an expanded
 * list of options stacked upward from the bottom edge. paintTitle sets the inherited screenWidth
 * and screenHeight, which paintSoftkeys then reads without recomputing them.
 */
package com.fenvidex.crossword.ui;

import com.fenvidex.common.MenuScreen;

import javax.microedition.lcdui.Graphics;

/**
 * <p>
 * Base class for screens that draw their own left/right softkey labels.
 * </p>
 */
public abstract class SoftkeyScreen extends MenuScreen {

  /**
   * When this is "1", paintSoftkeys draws nothing, matching ScreenManager attaching commands in
   * the same mode.
   */
  private String softkeyMode = "${midpSoftkeys}";

  public void dismiss() {
  }

  /**
   * Paints the bottom text centred near the bottom edge on a rounded background.
   */

  public final void paintTitle(final Graphics g) {
    // Same rule as ScreenManager's layout getters: the height is parsed from strForcedHeight only
    // when it differs from its initial text.
    final String strForcedHeight = "${canvas.forcedheight}";

    // get canvas size
    if (!strForcedHeight.equals("${canvas.forcedheight}"))
      screenHeight = Integer.parseInt(strForcedHeight);
    else
      screenHeight = screen.getHeight();

    screenWidth = screen.getWidth();

    final int height = MenuScreen.font.getHeight() + 3;
    if (getBottomText() != null) {

      g.setColor(0xFFA0A0);
      final int TextWidth = MenuScreen.font.stringWidth(getBottomText());
      final int TextHeight = MenuScreen.font.getHeight();

      // The rounded box is three text heights tall from screenHeight - height, so it runs past the
      // bottom edge. With a 12-pixel font, height is 15 and the box spans 36 pixels from
      // screenHeight - 15. The other branch drops the box and the text by one more pixel.
      if (MenuScreen.font.style == 1) {
        g.fillRoundRect((screenWidth - TextWidth) / 2 - 2, screenHeight - height, TextWidth + 4,
            TextHeight * 3, TextHeight, TextHeight);
        MenuScreen.font.drawString(getBottomText(), g, (screenWidth - TextWidth) / 2, screenHeight
            - height + 1);
      } else {
        g.fillRoundRect((screenWidth - TextWidth) / 2 - 2, screenHeight - height + 2 - 1,
            TextWidth + 4, TextHeight * 3, TextHeight, TextHeight);
        MenuScreen.font.drawString(getBottomText(), g, (screenWidth - TextWidth) / 2, screenHeight
            - height + 2);
      }

    }

  }

  @Override
  public final void paintSoftkeys(final Graphics g) {
    // Draw softkey labels

    if (this.softkeyMode.equals("1"))
      return;

    // While the overlay is showing but inactive, only a cancel label is drawn
    if (screen.overlay != null && !screen.overlay.isActive()) {
      g.setClip(0, 0, screenWidth, screenHeight);

      g.setColor(0xFFFFFF);
      g.fillRect(
          (screenWidth - (MenuScreen.font.stringWidth("Cancel ") + 2 * 3)),
          (screenHeight - (MenuScreen.font.getHeight() + 3)),
          (MenuScreen.font.stringWidth("Cancel ") + 2 * 3) + 1,
          (MenuScreen.font.getHeight() + 3) + 2);

      g.setColor(0x000000);
      MenuScreen.font.drawString("Cancel ", g, (screenWidth - (MenuScreen.font.stringWidth("Cancel ") + 3)), screenHeight
          - MenuScreen.font.getHeight());

      g.drawRect((screenWidth - (MenuScreen.font.stringWidth("Cancel ") + 2 * 3)),
          (screenHeight - (MenuScreen.font.getHeight() + 3)),
          (MenuScreen.font.stringWidth("Cancel ") + 2 * 3) + 1,
          (MenuScreen.font.getHeight() + 3) + 2);

      return;
    }

    // Cleared only on this path; the overlay branch above returns without touching it.
    commandsDirty = false;

    int startoffset = 0;
    final int height = MenuScreen.font.getHeight() + 3;

    g.setClip(0, 0, screenWidth, screenHeight);

    // A left label is drawn only when exactly one is set; a kind 3 viewport moves it 3 pixels in
    // from the edge.
    if (leftLabels != null && leftLabels.length == 1) {
      startoffset = 0;
      if (viewport != null && viewport.kind == 3)
        startoffset = 3;

      g.setColor(0xFFFFFF);
      g.fillRect(startoffset, (screenHeight - height), (MenuScreen.font.stringWidth(leftLabels[0]) + 3 + 4), height);

      g.setColor(0x000000);
      MenuScreen.font.drawString(leftLabels[0], g, startoffset + 3, (screenHeight - height) + 2);

      g.drawRect(startoffset, (screenHeight - height), (MenuScreen.font.stringWidth(leftLabels[0]) + 3 + 4), height);

    }

    if (rightLabels != null) {
      startoffset = (screenWidth - (MenuScreen.font.stringWidth(rightLabels[0]) + 3 + 3));
      int borderwidth = 6;
      // A kind 3 viewport shifts the right box 5 pixels further left and widens the option menu
      // border from 6 to 11.
      if (viewport != null && viewport.kind == 3) {
        startoffset = (screenWidth - (MenuScreen.font.stringWidth(rightLabels[0]) + 3 + 3 + 5));
        borderwidth = 11;
      }

      if (rightLabels.length == 1) {
        g.setColor(0xFFFFFF);
        g
            .fillRect(startoffset, (screenHeight - height), (MenuScreen.font.stringWidth(rightLabels[0]) + 3 + 4),
                height);

        g.setColor(0x000000);
        MenuScreen.font.drawString(rightLabels[0], g, startoffset + 3, (screenHeight - height) + 2);

        g.drawRect(startoffset, (screenHeight - height), (MenuScreen.font.stringWidth(rightLabels[0]) + 3 + 4),
            height);

        return;
      }
      // softMenuMode -1 is the collapsed state: a first label of "Cancel " is renamed "Options" in
      // place, and only that first label is drawn.
      if (this.softMenuMode == -1) {
        if (rightLabels[0] == "Cancel ")
          rightLabels[0] = "Options";

        if (viewport != null && viewport.kind == 3)
          startoffset = (screenWidth - (MenuScreen.font.stringWidth(rightLabels[0]) + 3 + 3 + 5));

        g.setColor(0xFFFFFF);
        g
            .fillRect(startoffset, (screenHeight - height), (MenuScreen.font.stringWidth(rightLabels[0]) + 3 + 4),
                height);

        g.setColor(0x000000);
        MenuScreen.font.drawString(rightLabels[0], g, startoffset + 3, (screenHeight - height) + 2);

        g.drawRect(startoffset, (screenHeight - height), (MenuScreen.font.stringWidth(rightLabels[0]) + 3 + 4),
            height);

        return;
      }

      // softMenuMode 1 draws every label as a row, with row i starting (height + 3) * i above the
      // bottom, so the first label is lowest; the row whose index equals optionIndex is
      // highlighted. Example: a widest label of 50 with borderwidth 6 gives menuWidth 56, and with
      // height 15 the second row starts 36 pixels above the bottom. Any other mode draws nothing
      // on the right when there are several labels.
      if (softMenuMode == 1)
      {
        menuWidth = -1;
        for (int i = 0; i < rightLabels.length; i++)
          if (menuWidth < MenuScreen.font.stringWidth(rightLabels[i]))
            menuWidth = MenuScreen.font.stringWidth(rightLabels[i]);

        menuWidth += borderwidth;

        if (menuWidth < MenuScreen.font.stringWidth("Options") + borderwidth)
          menuWidth = MenuScreen.font.stringWidth("Options") + borderwidth;

        for (int i = 1; i <= rightLabels.length; i++) {
          if (optionIndex + 1 == i)
            g.setColor(255, 120, 120);
          else
            g.setColor(255, 255, 255);

          g.fillRect((screenWidth - menuWidth), (screenHeight - (height + 3) * i), menuWidth - (borderwidth - 6),
              height + 3);

          g.setColor(0x000000);
          // Renaming "Options" to "Cancel " here, and back again in the collapsed branch, lets one
          // array switch between the two states.
          if (rightLabels[i - 1] == "Options")
            rightLabels[i - 1] = "Cancel ";

          MenuScreen.font.drawString(rightLabels[i - 1], g, (screenWidth - (menuWidth - 3)),
              (screenHeight - (height + 3) * i) + 3);

          g.drawRect((screenWidth - menuWidth), (screenHeight - (height + 3) * i), menuWidth - (borderwidth - 6),
              height + 3);

        }

      }

    }

  }

}
