/*
 * Draws one focusable clue as a gradient bar, with the title in a narrow left column and the
 * wrapped clue text beside it, and a corner sprite over each of its four corners. The text is
 * wrapped to the width left after that column. The height follows the line count unless a caller
 * fixes it. Highlighting sets the changed flag, which paint reads to pick the active colors and
 * the alternate font. Paint draws only while the widget reports it needs a redraw, then clears
 * that flag.
 */
package com.fenvidex.crossword.ui;

import com.fenvidex.common.ImageCache;
import com.fenvidex.common.ImageFont;
import com.fenvidex.common.MiscUtils;
import com.fenvidex.common.Widget;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class ClueBox extends Widget {

    public ImageFont font = null;
    public ImageFont altFont = null;

    Vector lines = null;

    public String title;
    public String text;
    
    private int numberWidth = 0;
    public int[] activeColors;
    public int[] inactiveColors;
    public boolean showTitle;

    /**
     * These are shared by every instance: each constructor builds new sprites from the same image
     * and replaces them, flipping three so one image covers all four corners.
     */
    private static Sprite cornerTopLeft = null;
    private static Sprite cornerTopRight = null;
    private static Sprite cornerBottomLeft = null;
    private static Sprite cornerBottomRight = null;
    

    public ClueBox(boolean showTitle, int[] activeColors, int[] inactiveColors, String title, String text, ImageFont font, ImageFont altFont, int width, int height) {
        this(showTitle,activeColors,inactiveColors,title,text,font,altFont,width);
        this.height = height;
    }

    public ClueBox(boolean showTitle, int[] activeColors, int[] inactiveColors, String title, String text, ImageFont font, ImageFont altFont, int width) {
        this.showTitle = showTitle;

        // The title column is as wide as the string "00 " in the main font; for example, with
        // width 200 and a 20-pixel column, text wraps to 180 pixels.
        this.numberWidth = font.stringWidth("00 "); 
        lines = font.wrapText(text, width-numberWidth, true);
        this.activeColors = activeColors;
        this.inactiveColors = inactiveColors;
        // Height is one font height per wrapped line plus 3 pixels, so 3 lines at 12 pixels give
        // 39.
        this.height = (font.getHeight()*lines.size())+3;
        this.width = width;
        this.font = font;
        this.altFont = altFont;
        this.title = title;
        this.text = text;
        setFocusable(true);
        cornerTopLeft = new Sprite(ImageCache.loadImage("/redCornerCover.png"));
        cornerTopRight = new Sprite(ImageCache.loadImage("/redCornerCover.png"));
        cornerTopRight.setTransform(Sprite.TRANS_MIRROR);
        
        cornerBottomLeft = new Sprite(ImageCache.loadImage("/redCornerCover.png"));
        cornerBottomLeft.setTransform(Sprite.TRANS_MIRROR_ROT180);
        
        cornerBottomRight = new Sprite(ImageCache.loadImage("/redCornerCover.png"));
        cornerBottomRight.setTransform(Sprite.TRANS_ROT180);
        
        
    }

    /**
     * Never consumes a key.
     */
    public final boolean handleKey(int keyCode, int gameAction) {
        return false;
    }

    public final void paint(Graphics g) {
        if (needsRedraw()) {
            MiscUtils.drawGradientBar(g, posX,posY,width,height, isChanged() ? activeColors : inactiveColors);
            int yp = 1;
            for (int x=0;x<lines.size();x++) {
                ImageFont f = (isChanged()) ? altFont : font;
                // The title is drawn only beside the first line.
                if (x==0) {
                    f.drawString(title, g, posX+2,posY+yp);
                }
                f.drawString((String)lines.elementAt(x), g, posX+numberWidth,posY+yp);

                // Steps by the main font's height minus one even when the alternate font draws, so
                // consecutive lines overlap by one pixel.
                yp+=font.getHeight()-1;
            }

            cornerTopLeft.setPosition(posX,posY);
            cornerTopRight.setPosition(posX + width - cornerTopRight.getWidth(),posY);
            cornerBottomLeft.setPosition(posX,posY + height - cornerBottomLeft.getHeight());
            cornerBottomRight.setPosition(posX + width - cornerTopRight.getWidth() ,posY + height - cornerBottomLeft.getHeight());
            
            cornerTopLeft.paint(g);
            cornerTopRight.paint(g);
            cornerBottomLeft.paint(g);
            cornerBottomRight.paint(g);
            setNeedsRedraw(false);
        }
    }
    
    public final void setHighlighted(boolean highlighted) {
        super.setHighlighted(highlighted);
        setChanged(highlighted);
    }
    
    public final void setText(String text) {
        this.text = text;
        lines = font.wrapText(text, width-numberWidth, true);
        this.height = (font.getHeight()*lines.size())+3;
    }
    
    /**
     * Unlike setText, the given height is kept whatever the new line count.
     */
    public final void setTextAndHeight(String text, int height) {
        this.text = text;
        lines = font.wrapText(text, width-numberWidth, true);
        this.height = height;
    }
}
