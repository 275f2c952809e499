/*
 * Draws a full-screen panel in one of three styles and can centre a line of text on it. The style
 * 1 style is a coloured panel with rounded corners. The style 3 style is the same panel shortened
 * to leave room for a bar along the bottom. Any other style fills the panel with the foreground
 * colour, and style 2 also draws the image on top. layout must run before paint, because it
 * computes the insets and corner positions and creates the corner sprite. layout works out the
 * geometry only on its first call.
 */
package com.fenvidex.common;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Layout {

    // Image
    public Image image = null;

    // Color
    public int foregroundColor = 0x3399fe;
    public int backgroundColor = 0xffffff;

    public int originX;
    public int originY;

    public int boxWidth;
    public int boxHeight;

    public int insetX;
    /**
     * -1 means "not set by the caller"; layout then sets both insets to 0 when there is no image,
     * but keeps caller-set insets.
     */
    public int insetY = -1;

    /**
     * Guards layout so insets, the origin shift and corner positions are computed once; later
     * calls only refresh the panel size and footer height.
     */
    private boolean laidOut = false;

    private int panelWidth;
    private int panelHeight;

    public int footerGap = 0;
    private int footerHeight = 0;

    // Layout style: 1 rounded panel, 2 image, 3 rounded panel with footer bar.
    public int style = 0;

    private String text;

    private Font font = Font.getInstance();

    public int textX, textY;

    public int textWidth;

    public Layout(int style, Image image, int highlightColor, int originX, int originY, int boxWidth, int boxHeight) {
        this.style = style;
        this.image = image;
        this.foregroundColor = highlightColor;
        this.originX = originX;
        this.originY = originY;
        this.boxWidth = boxWidth;
        this.boxHeight = boxHeight;
    }

    public final void layout(int width, int height) {
        this.panelWidth = width;
        this.panelHeight = height;
        // Refreshed before the early return, so changing footerGap and calling layout again
        // changes the bar height paint uses, but not the corner positions already computed.
        this.footerHeight = footerGap + 4;

        if (laidOut) {
            return;
        }

        if (image != null) {
            // Half the absolute size difference, which centres the image whether it is larger or
            // smaller than the panel; e.g. width 240 and image 200 give insetX 20.
            insetX = ((width > image.getWidth() ? width : image.getWidth()) - (width > image.getWidth() ? image.getWidth() : width)) / 2;
            insetY = ((height > image.getHeight() ? height : image.getHeight()) - (height > image.getHeight() ? image.getHeight() : height)) / 2;

            // Shifts the text box origin by the same inset, so setText centres text relative to
            // the image.
            originX += insetX;
            originY += insetY;

        } else if (insetY == -1) {
            insetX = 0;
            insetY = 0;
        }

        laidOut = true;

        if (style == 1) {
            // One top-right corner image serves all four corners through sprite transforms in
            // paint; styles other than 1 and 3 leave corner null.
            corner = new Sprite(ImageLoader.load("/cornerFilledTopRight.png"));

            topRightX = width - insetX - corner.getWidth();
            topRightY = insetY;

            topLeftX = insetX;
            topLeftY = insetY;

            bottomRightX = width - insetX - corner.getWidth();
            bottomRightY = height - insetY - corner.getHeight();

            bottomLeftX = insetX;
            bottomLeftY = height - insetY - corner.getHeight();

        } else if (style == 3) {

            corner = new Sprite(ImageLoader.load("/cornerFilledTopRight.png"));

            topRightX = width - insetX - corner.getWidth();
            topRightY = insetY;

            topLeftX = insetX;
            topLeftY = insetY;

            bottomRightX = width - insetX - corner.getWidth();
            // The bottom corners sit 1 + footerHeight above the bottom edge; with footerGap 0 and
            // height 320 that is 320 - 5 - corner height, leaving a one-pixel gap above the bar.
            bottomRightY = height - (1 + footerHeight) - corner.getHeight();

            bottomLeftX = insetX;
            bottomLeftY = height - (1 + footerHeight) - corner.getHeight();

            barRightX = width - insetX - corner.getWidth();
            // The bar corners sit at the top edge of the footer strip, which is footerHeight rows
            // tall.
            barRightY = height - footerHeight;

            barLeftX = insetX;
            barLeftY = height - footerHeight;
        }
    }

    /**
    * Paint the layout object.
    *
    * @param graphics The graphics object to paint onto.
    */
    public final void paint(Graphics graphics) {
        graphics.setColor(foregroundColor);

        if (style == 1) {
            graphics.setColor(backgroundColor);
            graphics.fillRect(0, 0, panelWidth, panelHeight);

            graphics.setColor(foregroundColor);
            graphics.fillRect(insetX, insetY, panelWidth - 2 * insetX, panelHeight - 2 * insetY);

            // Each setPosition follows its setTransform because in MIDP setTransform may move the
            // sprite to keep its reference pixel fixed. Positioning afterwards places the
            // transformed image's top-left at the computed corner.
            corner.setTransform(Sprite.TRANS_NONE);
            corner.setPosition(topRightX, topRightY);
            corner.paint(graphics);

            corner.setTransform(Sprite.TRANS_MIRROR);
            corner.setPosition(topLeftX, topLeftY);
            corner.paint(graphics);

            corner.setTransform(Sprite.TRANS_ROT180);
            corner.setPosition(bottomLeftX, bottomLeftY);
            corner.paint(graphics);

            corner.setTransform(Sprite.TRANS_MIRROR_ROT180);
            corner.setPosition(bottomRightX, bottomRightY);
            corner.paint(graphics);

        } else if (style == 3) {
            // background
            graphics.setColor(backgroundColor);
            graphics.fillRect(0, 0, panelWidth, panelHeight);

            graphics.setColor(foregroundColor);
            // The height runs from the top corner's top to the bottom corner's bottom, so the
            // panel ends just above the one-pixel gap before the bar.
            graphics.fillRect(insetX, insetY, panelWidth - 2 * insetX, (bottomRightY - topRightY) + corner.getHeight());

            // corners
            corner.setTransform(Sprite.TRANS_NONE);
            corner.setPosition(topRightX, topRightY);
            corner.paint(graphics);

            corner.setTransform(Sprite.TRANS_MIRROR);
            corner.setPosition(topLeftX, topLeftY);
            corner.paint(graphics);

            corner.setTransform(Sprite.TRANS_ROT180);
            corner.setPosition(bottomLeftX, bottomLeftY);
            corner.paint(graphics);

            corner.setTransform(Sprite.TRANS_MIRROR_ROT180);
            corner.setPosition(bottomRightX, bottomRightY);
            corner.paint(graphics);

            // bar
            graphics.setColor(foregroundColor);
            // barRightX - barLeftX + corner width equals the full panel width less both insets;
            // only the bar's top corners are rounded.
            graphics.fillRect(barLeftX, barLeftY, (barRightX - barLeftX) + corner.getWidth(), footerHeight);

            corner.setTransform(Sprite.TRANS_NONE);
            corner.setPosition(barRightX, barRightY);
            corner.paint(graphics);

            corner.setTransform(Sprite.TRANS_MIRROR);
            corner.setPosition(barLeftX, barLeftY);
            corner.paint(graphics);
        } else {
            graphics.setColor(foregroundColor);
            graphics.fillRect(0, 0, panelWidth, panelHeight);

            if (style == 2) {
                // Drawn at the insets, so a smaller image is centred on the foreground fill.
                graphics.drawImage(image, insetX, insetY, Graphics.LEFT | Graphics.TOP);
            }
        }

        // If necessary, draw the text.
        if (text != null) {
            // Text is drawn last so it lies over every style; textY is never computed here and
            // must be set by the caller.
            font.drawString(text, graphics, textX, textY);
        }
    }

    /**
    * Set the text to display inside the layout object.
    */
    public final void setText(String text) {
        // Modify the x position of text.
        this.textX = originX + ((boxWidth - font.stringWidth(text)) / 2);
        this.text = text;
    }

    /**
    * Draw a caption centred in the layout over a filled background.
    *
    * @param caption The string to display in the center of the layout object.
    * @param graphics The graphics object to draw onto.
    */
    public final void drawText(String caption, Graphics graphics) {
        if (caption != null && font != null) {
            setText(caption);

            // The background strip is centred using the textWidth field, which setText does not
            // update, while the caption itself is drawn at textX.
            int x = originX + ((boxWidth - textWidth) / 2);

            graphics.setColor(foregroundColor);
            graphics.fillRect(x, textY, textWidth, font.getHeight());

            font.drawString(caption, graphics, textX, textY);
        }
    }

    public static int leftSoftkeyX = 15;
    public static int rightSoftkeyX = 147;
    public static int softkeyY = 299;

    public static int softkeyWidth = 85;
    public static int softkeyHeight = 22;

    public static int softkeyColor = 0x3398fd;

    /**
     * Shared by all corner draws; paint for styles 1 and 3 relies on layout having created it.
     */
    public Sprite corner = null;

    /**
     * Top-left pixel positions of each corner sprite, filled by layout for styles 1 and 3.
     */
    public int topRightX, topRightY;
    public int topLeftX, topLeftY;
    public int bottomRightX, bottomRightY;
    public int bottomLeftX, bottomLeftY;

    public int barRightX, barRightY;
    public int barLeftX, barLeftY;

}
