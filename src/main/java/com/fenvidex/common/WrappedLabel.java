package com.fenvidex.common;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class WrappedLabel extends FrameAnimation {

	/**
	 * The string to wrap and display
	 */
	public String text = "";
	
	/**
	 * Holds wrapped lines, and when text is centered, the #lines is used
	 * to eat up some extra space.
	 */
	Vector lines;

	/**
	 * The font used to draw the text
	 */
	private ImageFont font;

	/**
	 * Any image, but this is automatically divided and assumed to have 2 frames:
	 *  +---------------+---------------+
	 *  |   Deselected  |   Selected    |
	 *  |     State     |    State      |
	 *  +---------------+---------------+
	 */
	private Image backgroundImage;

	/**
	 * The inset index, used to position the text into the rect after the image has been clipped (which may
	 * then push the text out)
	 */
	private int textX = 0;
	/**
	 * The Y-index, used to assist text relative placement in the background image pane
	 */
	private int textY = 0;

	/**
	 * An optional overlay used to highlight the selected state of the button
	 */
	private Image overlayImage = null;

	/**
	 * The X-index of the top-left corner of the overlay (so we DON'T have to center it each paint)
	 */
	private int overlayX;
	/**
	 * The Y-index of the top-left corner of the overlay (so we DON'T have to center it each paint)
	 */
	private int overlayY = 0;
	
	private int lineCount;

	/**
	 * This variant takes half the image width as the label width, one frame per half
	 * @param image
	 * @param font
	 * @param frameDelay
	 * @param label
	 * @param text
	 * @param frameAniOne
	 * @param frameAniTwo
	 */
	public WrappedLabel(Image image, ImageFont font, long frameDelay, String label, String text, int[] frameAniOne, int[] frameAniTwo) {
		// The image holds two frames side by side, so one frame is half its width.
		this(image, font, image.getWidth() / 2, image.getHeight(), frameDelay, label, text, frameAniOne, frameAniTwo);
	}

	/**
	 * This constructor takes an explicit width and height. This is the
	 * basic start when creating a larger, multi-view compound label.
	 * 
	 * @param image
	 * @param font
	 * @param w
	 * @param h
	 * @param frameDelay
	 * @param label
	 * @param text
	 * @param frameAniOne
	 * @param frameAniTwo
	 */
	public WrappedLabel(Image image, ImageFont font, int w, int h, long frameDelay, String label, String text, int[] frameAniOne, int[] frameAniTwo) {
		super(frameAniOne, frameAniTwo, frameDelay);
		this.setAnimationFrames(frameAniOne, frameAniTwo);
		this.label = label;
		this.text = text;
		// Lines are wrapped only here. Assigning text later does not update lines or lineCount in
		// this class.
		this.lines = font.wrapText(this.text, w, true);
		this.lineCount = this.lines.size();
		
		// Must be set before centerText below, which reads this.font.
		this.font = font;
		this.backgroundImage = image;
		this.setWidth(w);
		this.setHeight(h);
		this.setFocusable(true);
		this.centerText();
		this.setNeedsRedraw(true);
		this.setAnimationEnabled(false);
	}
	
	/**
	 * Centers the text of the label into place
	 */
	public final void centerText() {
		// For example, width 80 and text width 50 give textX 15.
		this.textX = (this.width - font.stringWidth(this.text)) / 2;
		this.textY = (this.height - font.getHeight()) / 2 + 1;
	}
	
	/**
	 * Processes any redraw requirements, and then paints the
	 * corresponding graphics
	 * @param g
	 */
	public void paint(Graphics g) {
		if (needsRedraw()) {
			// The flag is cleared first, so each redraw request paints once.
			this.setNeedsRedraw(false);
			int clipX, clipY, clipW, clipH;
			clipX = g.getClipX();
			clipY = g.getClipY();
			clipW = g.getClipWidth();
			clipH = g.getClipHeight();
			g.clipRect(this.getX(), this.getY(), this.getWidth(), this.getHeight());
			// The strip is shifted left by frame index times width so the clip shows one frame,
			// e.g. frame 1 at width 60 draws at x - 60.
			g.drawImage(this.backgroundImage, this.getX() + (currentFrame() * this.getWidth() * -1), this.getY(), Graphics.TOP | Graphics.LEFT);
			if (text != null && font != null) {
				if (lineCount > 1) {
					// The block of lines is centred vertically. Lines step by font height minus
					// one, and textX is recomputed per line, so afterwards it holds the last
					// line's offset.
					textY = (this.height - (lineCount * font.getHeight())) / 2 + 1;
					int lineY = 0;
					for (int i = 0; i < lineCount; i++) {
						String line = (String) lines.elementAt(i);
						this.textX = (this.width - font.stringWidth(line)) / 2;
						font.drawString(line, g, this.getX() + this.textX, this.getY() + this.textY + lineY);
						lineY += this.font.getHeight()-1;
					}
				} else {
					font.drawString(this.text, g, this.getX() + this.textX, this.getY() + this.textY);
				}
			}
			if (this.isChanged()) {
				if (this.overlayImage != null) {
					g.drawImage(this.overlayImage, this.overlayX, this.overlayY, Graphics.TOP | Graphics.LEFT);
				}
			}
			// Restores the caller's clip.
			g.setClip(clipX, clipY, clipW, clipH);
		}
	}
	
	/**
	 * This method is stubbed out, Label types cannot handle keyed input
	 */
	public final boolean handleKey(int keyCode, int gameAction) {
		return false;
	}
}
