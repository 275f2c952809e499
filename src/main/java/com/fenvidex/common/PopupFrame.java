package com.fenvidex.common;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Holds a grahpical frame that can be used as an indicator or wrapper for
 * other graphics.  If a TextField of any type is added, then the frame can
 * be used as a 'Tooltip' style graphical info chunk
 */
public final class PopupFrame extends Widget {
	String caption;

	/**
	 * Corner images, shared through the image cache
	 */
	Image topLeftCorner = null;
	Image topRightCorner = null;
	Image bottomLeftCorner = null;
	Image bottomRightCorner = null;

	/**
	 * These hold the dimensions of each corner
	 */
	public int leftCornerWidth = 0;
	public int rightCornerWidth = 0;
	public int topCornerHeight = 0;
	public int bottomCornerHeight = 0;

	/**
	 * The tiles to draw the sides
	 */
	private Sprite topEdgeSprite = null;
	private Sprite leftEdgeSprite = null;
	private Sprite rightEdgeSprite = null;
	private Sprite bottomEdgeSprite = null;
	
	private int topEdgeTileWidth;
	private int topEdgeTileHeight;
	private int leftEdgeTileWidth;
	private int leftEdgeTileHeight;
	private int rightEdgeTileWidth;
	private int rightEdgeTileHeight;
	private int bottomEdgeTileWidth;
	private int bottomEdgeTileHeight;

	/**
	 * Type of font for display
	 */
	ImageFont font = null;
	
	/**
	 * If we have any text content to show, this is its wrapper
	 */
	public TextField textBox = null;
	
	/**
	 * Extra space needed, beyond the wrapperd textField on the page
	 */
	int extraHeight = 0;
	
	/**
	 * Builds a chunk of graphics for popup frames like tooltips
	 */
	public PopupFrame() {
		// loadImage returns null for a missing resource, so the size reads below throw
		// NullPointerException if any corner image is absent.
		this.topLeftCorner = ImageCache.loadImage("/optTopLeft.png");
		this.topRightCorner = ImageCache.loadImage("/optTopRight.png");
		this.bottomLeftCorner = ImageCache.loadImage("/optBottomLeft.png");
		this.bottomRightCorner = ImageCache.loadImage("/optBottomRight.png");

		this.leftCornerWidth = this.topLeftCorner.getWidth();
		this.rightCornerWidth = this.topRightCorner.getWidth();
		// Frame heights come from the left-hand corners only. The right-hand corner heights are
		// never read.
		this.topCornerHeight = this.topLeftCorner.getHeight();
		this.bottomCornerHeight = this.bottomLeftCorner.getHeight();

		this.topEdgeSprite = new Sprite(ImageCache.loadImage("/optTopEdge.png"));
		this.leftEdgeSprite = new Sprite(ImageCache.loadImage("/optLeftEdge.png"));
		this.rightEdgeSprite = new Sprite(ImageCache.loadImage("/optRightEdge.png"));
		this.bottomEdgeSprite = new Sprite(ImageCache.loadImage("/optBottomEdge.png"));
		
		this.topEdgeTileWidth = this.topEdgeSprite.getWidth();
		this.topEdgeTileHeight = this.topEdgeSprite.getHeight();
		this.leftEdgeTileWidth = this.leftEdgeSprite.getWidth();
		this.leftEdgeTileHeight = this.leftEdgeSprite.getHeight();
		this.rightEdgeTileWidth = this.rightEdgeSprite.getWidth();
		this.rightEdgeTileHeight = this.rightEdgeSprite.getHeight();
		this.bottomEdgeTileWidth = this.bottomEdgeSprite.getWidth();
		this.bottomEdgeTileHeight = this.bottomEdgeSprite.getHeight();
	}

	/**
	 * Configures this popup frame, adding dimensions and some text content.
	 * @param title
	 * @param text
	 * @param w
	 * @param h
	 * @param f
	 * @param fontIndex
	 */
	public final void setup(String title, String text, int w, int h, ImageFont f, int fontIndex) {
		this.caption = title;
		this.width = w;
		this.font = f;
		if (text != null) {
			if (h == -1) {
				// h == -1 lets the text box size its own height to the wrapped text. The inner
				// width leaves room for both side edges, e.g. w 120 with 4-pixel edges gives 112.
				this.textBox = new TextField(text, w - this.leftEdgeTileWidth - this.rightEdgeTileWidth, fontIndex, false);
			} else {
				this.textBox = new TextField(text, 0, w - this.leftEdgeTileWidth - this.rightEdgeTileWidth,
						h - this.topEdgeTileHeight - this.bottomEdgeTileHeight, fontIndex, false);
			}
			// Reuses the current extraHeight, so extra space set by an earlier setExtraHeight
			// call survives a new setup.
			this.setExtraHeight(this.extraHeight);
			this.textBox.setPosition(posX + leftEdgeTileWidth, posY + topEdgeTileHeight);
			// Same colour as the interior fill in paint, so the text box blends into the frame.
			this.textBox.backColor = 0xF7FFC1;
		} else {
			this.textBox = null;
			// With no text, h is used directly as the frame height.
			this.height = h;
		}
	}
	
	/**
	 * Allows you to eat up some extra space on the vertical, to accomodate other
	 * graphical elements held in conjunction with the text display
	 * @param extraSpace
	 */
	public final void setExtraHeight(int extraSpace) {
		this.extraHeight = extraSpace;
		// Needs the text box that setup creates when text is given. Height is text height plus top
		// and bottom edge heights plus extra, e.g. 40 + 6 + 6 + 10 = 62.
		this.height = this.textBox.getHeight() + this.topEdgeTileHeight + 
			this.bottomEdgeTileHeight + extraSpace;
	}

	/**
	 * Sets the position of this widget, and any sub-contents
	 */
	public final void setPosition(int x, int y) {
		posX = x;
		posY = y;
		if (this.textBox != null) {
			// The text box is inset by the left edge width and top edge height, and must move
			// whenever the frame moves.
			this.textBox.setPosition(x + this.leftEdgeTileWidth, y + this.topEdgeTileHeight);
		}
	}

	/**
	 * Paints this awesome frame, and all internal contents
	 */
	public final void paint(Graphics g) {
		// Fill the interior in pale yellow
		g.setColor(0xf7, 0xff, 0xc1);
		// The interior is filled before the edges so the edge tiles and corners are drawn over it.
		g.fillRect(posX + this.leftCornerWidth, posY + this.topCornerHeight,
					this.width - this.leftCornerWidth - this.rightCornerWidth +1,
					height - this.topCornerHeight - this.bottomCornerHeight + 1);
		this.drawEdges(g);
		if (this.caption != null) {
			// The caption is centred between the side edges and vertically within the top edge
			// band. font must be set whenever a caption is given.
			int x = posX + leftEdgeTileWidth + ((width - leftEdgeTileWidth - rightEdgeTileWidth - font.stringWidth(caption)) / 2);
			int y = posY + (this.topEdgeTileHeight - font.getHeight()) / 2;
			font.drawString(caption, g, x, y);
		}
		if (this.textBox != null) {
			// The fill above has just covered the text box, so it is forced to repaint every time
			// the frame paints.
			this.textBox.setNeedsRedraw(true);
			this.textBox.paint(g);
		}
	}
	
	/**
	 * Handle keyed input that is directed at this popup frame
	 */
	public final boolean handleKey(int keyCode, int gameAction) {
		return false;
	}
	
	/**
	 * Draws the center and edges for the UI frame
	 */
	private void drawEdges(Graphics g) {
		// Each edge loop narrows the clip, so the caller's clip is saved here and restored at the
		// end.
		int clipX, clipY, clipW, clipH;
		clipX = g.getClipX();
		clipY = g.getClipY();
		clipW = g.getClipWidth();
		clipH = g.getClipHeight();

		// Draws the corners here
		g.drawImage(this.topLeftCorner, posX, posY, Graphics.TOP | Graphics.LEFT);
		// Right corners are placed by the right edge tile width and bottom corners by the bottom
		// edge tile height, not by the corner sizes.
		g.drawImage(this.topRightCorner, posX + width - rightEdgeTileWidth, posY, Graphics.TOP | Graphics.LEFT);
		g.drawImage(this.bottomLeftCorner, posX, posY + height - bottomEdgeTileHeight, Graphics.TOP | Graphics.LEFT);
		g.drawImage(this.bottomRightCorner, posX + width - rightEdgeTileWidth, posY + height - bottomEdgeTileHeight, Graphics.TOP | Graphics.LEFT);
		
		// Floor division, so the loop's <= draws one extra tile to cover the remainder, and the
		// clip trims it. For example, a span of 50 with 8-pixel tiles gives 6, drawing 7 tiles.
		int numTiles = (width - this.leftCornerWidth - this.rightCornerWidth ) / this.topEdgeTileWidth;
		int x = posX + this.leftCornerWidth;
		g.setClip(x, posY, width - this.leftCornerWidth - this.rightCornerWidth + 1, this.topEdgeTileHeight);
		for (int i = 0; i <= numTiles; i++) {
			this.topEdgeSprite.setTransform(Sprite.TRANS_NONE);
			this.topEdgeSprite.setPosition(x + i * this.topEdgeTileWidth, posY);
			this.topEdgeSprite.paint(g);
		}
		
		g.setClip(x, posY + height - this.bottomEdgeTileHeight + 1, width - this.leftCornerWidth - this.rightCornerWidth + 1, this.bottomEdgeTileHeight);
		for (int i = 0; i <= numTiles; i++) {
			this.bottomEdgeSprite.setTransform(Sprite.TRANS_NONE);
			this.bottomEdgeSprite.setPosition(x + i * this.bottomEdgeTileWidth, posY + height - this.bottomEdgeTileHeight);
			this.bottomEdgeSprite.paint(g);
		}

		// Same scheme vertically: one extra tile, trimmed by the clip.
		int numLeftTiles = (height - this.topCornerHeight - this.bottomCornerHeight) / this.leftEdgeTileHeight;
		int y = posY + this.topCornerHeight;
		g.setClip(posX, y, this.leftEdgeTileWidth, height - this.topCornerHeight - this.bottomCornerHeight + 1);
		for (int i = 0; i <= numLeftTiles; i++) {
			this.leftEdgeSprite.setTransform(Sprite.TRANS_NONE);
			this.leftEdgeSprite.setPosition(posX, y + i * this.leftEdgeTileHeight);
			this.leftEdgeSprite.paint(g);
		}
		g.setClip(posX + width - this.rightEdgeTileWidth + 1, y, this.rightEdgeTileWidth, height - this.topCornerHeight - this.bottomCornerHeight + 1);
		for (int i = 0; i <= numLeftTiles; i++) {
			this.rightEdgeSprite.setTransform(Sprite.TRANS_NONE);
			this.rightEdgeSprite.setPosition(posX + width - this.rightEdgeTileWidth, y + i * this.rightEdgeTileHeight);
			this.rightEdgeSprite.paint(g);
		}
		// Restores the caller's clip.
		g.setClip(clipX, clipY, clipW, clipH);
	}
}
