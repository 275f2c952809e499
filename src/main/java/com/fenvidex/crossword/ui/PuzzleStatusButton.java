/*
 * Puzzle-select button that draws a status icon inside its right edge after the normal label. The
 * three icons are static and loaded only while still null, so every button shares one copy of
 * each.
 */
package com.fenvidex.crossword.ui;

import com.fenvidex.common.ImageCache;
import com.fenvidex.common.ImageFont;
import com.fenvidex.common.WrappedLabel;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * status 0, 1 and 2 select the not-started, started and complete icons; any other value draws no
 * icon.
 */
public final class PuzzleStatusButton extends WrappedLabel {

    public int status = 0;
    static Image notStartedIcon = null;
    static Image startedIcon = null;
    static Image completeIcon = null;

    public PuzzleStatusButton(Image pBkg, ImageFont pFont, long pFrameDelay,
            String pLabel, String pText, int[] pPrimaryFrames, int[] pAltFrames) {
        super(pBkg, pFont, pFrameDelay, pLabel, pText, pPrimaryFrames, pAltFrames);
        // Static image fields are filled by the first button built, and later buttons reuse them.
        if (notStartedIcon == null)
            notStartedIcon = ImageCache.loadImage("/xwordNotStarted.png");
        if (startedIcon == null)
            startedIcon = ImageCache.loadImage("/xwordStarted.png");
        if (completeIcon == null)
            completeIcon = ImageCache.loadImage("/xwordComplete.png");
    }

    public void paint(Graphics g) {
        super.paint(g);
        // Draw the icon for this puzzle's status:
        if (status == 0) {
            // The icon sits 10 pixels in from the right edge and is centred vertically: a 40-pixel
            // button with a 16-pixel icon places it at posY + 12.
            g.drawImage(
                    notStartedIcon,
                    posX + getWidth() - notStartedIcon.getWidth() - 10,
                    posY + (getHeight() - notStartedIcon.getHeight()) / 2,
                    Graphics.LEFT | Graphics.TOP);
        } else if (status == 1) {
            g.drawImage(
                    startedIcon,
                    posX + getWidth() - startedIcon.getWidth() - 10,
                    posY + (getHeight() - startedIcon.getHeight()) / 2,
                    Graphics.LEFT | Graphics.TOP);
        } else if (status == 2) {
            g.drawImage(
                    completeIcon,
                    posX + getWidth() - completeIcon.getWidth() - 10,
                    posY + (getHeight() - completeIcon.getHeight()) / 2,
                    Graphics.LEFT | Graphics.TOP);
        }
    }
}
