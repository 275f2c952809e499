package com.fenvidex.common;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A frame drawn over the visible area around a box: plain, with rounded
 * corners, with a background image, or with rounded corners and a footer
 * strip. Can draw a title centred across the box.
 */

public final class BoxFrame {

	/**
	 * Set image to load image resource into the frame, instead of relying on
	 * box sizing
	 */
	public Image image = null;

	/** Set to override default bg color. */
	public int innerColor = 0x3399FE;
	public int outerColor = 0xffffff;

	/** Location of the enclosing box. */
	public int offsetX, offsetY;

	/** Area the box encloses, for drawing the frame boundary around. */
	public int width, height;

	/** If image settings used, will check for inset when drawing inner data. */
	public int insetX = -1, insetY = -1;

	/**
	 * Need to remember visible area if we are resized, so we can redraw the
	 * background as well.
	 */
	private boolean laidOut = false;
	private int availWidth, availHeight;

	/**
	 * Added to the height of the footer strip.
	 */
	public int lineOffset = 0;

	/**
	 * Height of the footer strip.
	 */
	private int bottomOffset = 0;

	/** 0 plain, 1 rounded corners, 2 image, 3 rounded corners with footer. */
	public int style = 0;

	/** For if we have a title. */
	private String text;
	private ImageFont font;
	int textX, textY, textWidth;

	public static int leftSoftkeyX = 15;
	public static int rightSoftkeyX = 147;
	public static int softkeyY = 299;
	public static int softkeyWidth = 85;

	public static int softkeyHeight = 22;
	public static int softkeyColor = 0x3398FD;

	Sprite corner = null;

	int rightCornerX, rightCornerY, leftCornerX, leftCornerY, lowerRightX,
			lowerRightY, lowerLeftX, lowerLeftY;

	int footerRightX, footerRightY, footerLeftX, footerLeftY;

	public BoxFrame(int frameStyle, Image frameImage, int frameColor,
			int left, int top, int outerWidth, int outerHeight) {

		style = frameStyle;
		image = frameImage;
		innerColor = frameColor;
		offsetX = left;
		offsetY = top;
		width = outerWidth;
		height = outerHeight;
	}

	/**
	 * Calculates position of frame within specified area, and helpful
	 * variations, such as corners.
	 */
	public final void setSize(int w, int h) {

		availWidth = w;
		availHeight = h;

		bottomOffset = lineOffset + 4;

		if (laidOut)
			return;

		/* See if we need to inset, for an image use and resizing */
		if (image != null) {

			insetX = (w > image.getWidth() ? w : image.getWidth())
					- (w > image.getWidth() ? image.getWidth() : w);
			insetX /= 2;

			insetY = (h > image.getHeight() ? h : image.getHeight())
					- (h > image.getHeight() ? image.getHeight() : h);
			insetY /= 2;

			/* Shift the box by the inset. */
			offsetX += insetX;
			offsetY += insetY;
		}

		else if (insetX == -1) {
			insetX = 0;
			insetY = 0;
		}

		laidOut = true;

		/* Rounded corners */
		if (style == 1) {

			corner = new Sprite(ImageCache.loadImage("/cornerFilledTopRight.png"));

			rightCornerX = w - insetX - corner.getWidth();
			rightCornerY = insetY;

			leftCornerX = insetX;
			leftCornerY = insetY;

			lowerRightX = w - insetX - corner.getWidth();
			lowerRightY = (h - insetY) - corner.getHeight();

			lowerLeftX = insetX;
			lowerLeftY = (h - insetY) - corner.getHeight();
		/* Rounded corners with footer */
		} else if (style == 3) {

			corner = new Sprite(ImageCache.loadImage("/cornerFilledTopRight.png"));

			rightCornerX = w - insetX - corner.getWidth();
			rightCornerY = insetY;

			leftCornerX = insetX;
			leftCornerY = insetY;

			lowerRightX = w - insetX - corner.getWidth();
			lowerRightY = (h - (1 + bottomOffset)) - corner.getHeight();

			lowerLeftX = insetX;
			lowerLeftY = (h - (1 + bottomOffset)) - corner.getHeight();

			footerRightX = w - insetX - corner.getWidth();
			footerRightY = h - bottomOffset;

			footerLeftX = insetX;
			footerLeftY = h - bottomOffset;
		}
	}

	/**
	 * Draws corners around the drawing level limits.
	 */
	public final void paint(Graphics g) {

		/* First, fill the interior. */
		g.setColor(innerColor);

		if (style == 1) {

			g.setColor(outerColor);
			g.fillRect(0, 0, availWidth, availHeight);

			g.setColor(innerColor);

			g.fillRect(insetX, insetY, availWidth - insetX * 2, availHeight
					- insetY * 2);

			/* Now, paint the corners. */
			corner.setTransform(Sprite.TRANS_NONE);
			corner.setPosition(rightCornerX, rightCornerY);
			corner.paint(g);

			corner.setTransform(Sprite.TRANS_MIRROR);
			corner.setPosition(leftCornerX, leftCornerY);
			corner.paint(g);

			corner.setTransform(Sprite.TRANS_ROT180);
			corner.setPosition(lowerLeftX, lowerLeftY);
			corner.paint(g);

			corner.setTransform(Sprite.TRANS_MIRROR_ROT180);
			corner.setPosition(lowerRightX, lowerRightY);
			corner.paint(g);
		}

		else if (style == 3) {

			g.setColor(outerColor);
			g.fillRect(0, 0, availWidth, availHeight);

			g.setColor(innerColor);

			g.fillRect(insetX, insetY, availWidth - insetX * 2, lowerRightY
					- rightCornerY + corner.getHeight());

			/* Now, paint the corners. */
			corner.setTransform(Sprite.TRANS_NONE);
			corner.setPosition(rightCornerX, rightCornerY);
			corner.paint(g);

			corner.setTransform(Sprite.TRANS_MIRROR);
			corner.setPosition(leftCornerX, leftCornerY);
			corner.paint(g);

			corner.setTransform(Sprite.TRANS_ROT180);
			corner.setPosition(lowerLeftX, lowerLeftY);
			corner.paint(g);

			corner.setTransform(Sprite.TRANS_MIRROR_ROT180);
			corner.setPosition(lowerRightX, lowerRightY);
			corner.paint(g);

			g.setColor(innerColor);
			g.fillRect(footerLeftX, footerLeftY,
					(footerRightX - footerLeftX) + corner.getWidth(),
					bottomOffset);

			/* Now, paint the footer corners. */
			corner.setTransform(Sprite.TRANS_NONE);
			corner.setPosition(footerRightX, footerRightY);
			corner.paint(g);

			corner.setTransform(Sprite.TRANS_MIRROR);
			corner.setPosition(footerLeftX, footerLeftY);
			corner.paint(g);
		}

		else {

			/* Fill the whole visible area. */
			g.setColor(innerColor);
			g.fillRect(0, 0, availWidth, availHeight);

			if (style == 2)
				g.drawImage(image, insetX, insetY, Graphics.LEFT | Graphics.TOP);
		}

		if (text != null) {
			font.drawString(text, g, textX, textY);
		}
	}

	public final void setText(String title) {
		textX = offsetX + ((width - font.stringWidth(title)) / 2);
		text = title;
	}

	public final void drawText(String title, Graphics g) {

		if (title == null || font == null)
			return;

		setText(title);
		int boxX = offsetX + ((width - textWidth) / 2);

		g.setColor(innerColor);
		g.fillRect(boxX, textY, textWidth, font.getHeight());

		font.drawString(title, g, textX, textY);
	}
}
