package com.fenvidex.common;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextField extends FrameAnimation {
	/**
	 * Color of the field background when focused and not focused
	 */
	public int backColor = 0xffffff;
	public int highlightColor = 0xffffa0;

	/**
	 * Holds the entire contents of the text
	 */
	private StringBuffer internalBuffer = new StringBuffer();

	/**
	 * Optional image to show the location of next character
	 */
	public Image cursorImage = null;

	/**
	 * We store the font we're going to be drawing with here
	 */
	private ImageFont font;

	// The number of repeats of this key (when pressing quickly)
	private int cycleIndex;

	// The timing of the last key, in millis
	private long lastTime;

	// A record of the previous key pressed
	private long lastKey;

	// Set when the key's cycle wrapped, so its next quick press still replaces the last char
	private boolean multiTapPending;

	// Character case, TRUE = uppercase
	private boolean upperCase = false;

	/**
	 * The maximum input characters for the textfield
	 */
	private int maxChars;

	// Max length field
	private int fieldLength = 6000;
	private int mode;

	int keyCycleLength;
	char[][] upperKeyMap;
	char[][] lowerKeyMap;

	/**
	 * The number of break'ed lines due to wrapping
	 */
	private int lineCount;

	/**
	 * Index of the first visible line
	 */
	private int scrollTop = 0;
	private int wrapMode;
	public int scrollbarColor;
	public int scrollbarThumbColor;
	private int scrollbarWidth;
	private int paddingRight;
	private int thumbHeight;
	private int visibleLineCount;
	private int cursorIndex;
	private int cursorX;
	private int cursorY;
	private int cursorColumn;
	private int lineIndex;
	private Vector wrappedLines;

	/**
	 * Whether to draw a border around this widget
	 */
	private boolean shouldDrawBorder = true;

	/**
	 * Basic TEXTBOX constructor, with default font height...
	 * 
	 * @param text
	 *            The default contents of the text field
	 * @param w
	 * @param fontIndex
	 * @param drawBorder
	 */
	public TextField(String text, int w, int fontIndex, boolean drawBorder) {
		this(text, 0, w, ImageFont.getWrappedHeight(text, w - 2 - 3, true, fontIndex) + 4, fontIndex);
		shouldDrawBorder = drawBorder;
	}

	/**
	 * Textbox constructor with an explicit height
	 * 
	 * @param text
	 *            The default contents of the text field
	 * @param editorMode
	 *            The operating mode, which affects key submision, or other display behavior
	 * @param w
	 * @param h
	 * @param fontIndex
	 * @param drawBorder
	 */
	public TextField(String text, int editorMode, int w, int h, int fontIndex, boolean drawBorder) {
		this(text, editorMode, w, h, fontIndex);
		shouldDrawBorder = drawBorder;
	}

	/**
	 * 
	 * @param defaultText
	 * @param editorMode
	 *            The operating mode, which affects key submision, or other display behavior
	 * @param w
	 * @param h
	 * @param fontIndex
	 */
	public TextField(String defaultText, int editorMode, int w, int h, int fontIndex) {
		super(new int[] { 0 }, new int[] { 1, 0 }, 500);
		setMode(editorMode);
		this.maxChars = (editorMode == 0 ? this.fieldLength : this.fieldLength - 1000);

		// Looks up the font for the given index
		this.font = ImageFont.getFont(fontIndex);

		// Limit the contents when creating a line, so cursor lands within
		// boundaries.
		if (defaultText.length() > maxChars) {
			this.internalBuffer = new StringBuffer(defaultText.substring(0, maxChars - 1));
		} else {
			this.internalBuffer = new StringBuffer(defaultText);
		}

		this.width = w;
		this.height = h;

		// Let's start focusable and at the beginning...
		this.cursorIndex = 0;
		this.setFocusable(true);

		// if no font was found, then we'll drop back to the "default"
		// built-in font
		if (this.font == null) {
			this.font = ImageFont.getFont();
		}

		this.wrapMode = 1; // scroll by page
		this.scrollbarWidth = 2;
		this.paddingRight = this.scrollbarWidth + 3;
		this.scrollbarColor = 0xFFFFA0;
		this.scrollbarThumbColor = 0x0000FF;
		this.wrappedLines = this.font.wrapText(this.internalBuffer.toString(), this.width - this.paddingRight, true);
		this.lineCount = this.wrappedLines.size();
		this.cursorColumn = 0;
		this.visibleLineCount = (height - 2) / this.font.getHeight();
		this.thumbHeight = (height * this.visibleLineCount) / this.lineCount;
		this.lineIndex = 0;
	}

	/**
	 * Paints the contents of the field, and the border if drawBorder is TRUE
	 */
	public final void paint(Graphics g) {
		if (needsRedraw() || isPaused()) {
			int clipX, clipY, clipW, clipH;
			clipX = g.getClipX();
			clipY = g.getClipY();
			clipW = g.getClipWidth();
			clipH = g.getClipHeight();
			g.clipRect(posX, posY, width, height);
			g.setColor(this.isHighlighted() ? this.highlightColor : this.backColor);
			g.fillRect(posX, posY, width, height);
			if (shouldDrawBorder) {
				if (this.isChanged()) {
					g.setColor(0xFF, 0x0, 0x0);
				} else {
					g.setColor(0x80, 0x80, 0x80);
				}
				g.drawRect(posX, posY, width - 1, height - 1);
			}
			if (needsScrollbar(lineCount)) {
				drawScrollbar(g, lineCount, lineIndex);
			}
			drawLines(g);
			if (isHighlighted() && mode != 0 && cursorImage != null) {
				drawCursor(g);
			}
			g.setClip(clipX, clipY, clipW, clipH);
			setNeedsRedraw(false);
		}
	}

	/**
	 * Paints the complete current chunk of wrapped lines onto the screen, correct offsets are handled here.
	 * 
	 * @param g
	 */
	private void drawLines(Graphics g) {
		for (int i = 0; i < visibleLineCount; i++) {
			if (this.scrollTop + i >= this.wrappedLines.size()) {
				break;
			}
			String line = (String) this.wrappedLines.elementAt(this.scrollTop + i);
			this.font.drawString(line, g, posX + 3, posY + 3 + i * this.font.getHeight());
		}
	}

	/**
	 * Places and renders the cursor indicator image into position ready to show the next key landing zone
	 * 
	 * @param g
	 */
	private void drawCursor(Graphics g) {
		int clipX, clipY, clipW, clipH;
		String line = (String) this.wrappedLines.elementAt(this.lineIndex);
		String sub = line.substring(0, this.cursorColumn);
		this.cursorX = posX + this.font.stringWidth(sub);
		this.cursorY = posY + ((this.lineIndex + 1) - this.scrollTop) * this.font.getHeight() + 1;
		clipX = g.getClipX();
		clipY = g.getClipY();
		clipW = g.getClipWidth();
		clipH = g.getClipHeight();
		g.setClip(this.cursorX, this.cursorY, this.cursorImage.getWidth() / 2, this.cursorImage.getHeight());
		g.drawImage(this.cursorImage, this.cursorX + (currentFrame() * (this.cursorImage.getWidth() / 2) * -1), this.cursorY, Graphics.TOP | Graphics.LEFT);
		g.setClip(clipX, clipY, clipW, clipH);
	}

	/**
	 * Handles the keypress, controls for the virtual keypad are mostly used for this. Some limited support for
	 * left-right arrow keys, which slide through the entered text.
	 */
	public final boolean handleKey(int keyCode, int gameAction) {
		boolean keyHandled = false;
		long currentTime = System.currentTimeMillis();
		if (lastKey != keyCode) {
			cycleIndex = 0;
			multiTapPending = false;
		} else {
			if ((currentTime - lastTime) > 1000) {
				cycleIndex = 0;
				multiTapPending = false;
			} else {
				cycleIndex++;
			}
		}
		if (cycleIndex >= keyCycleLength) {
			cycleIndex = 0;
			multiTapPending = keyCycleLength > 1;
		}
		lastTime = currentTime;
		lastKey = keyCode;

		// Catch the standard digital input keys
		if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
			if (this.mode == 0 || upperKeyMap[keyCode - Canvas.KEY_NUM0].length == 0) {
				return false;
			}
			if (cycleIndex == 0 && !multiTapPending) {
				if (internalBuffer.length() < maxChars) {
					if (upperCase) {
						internalBuffer.insert(cursorIndex, upperKeyMap[keyCode - Canvas.KEY_NUM0][0]);
					} else {
						internalBuffer.insert(cursorIndex, lowerKeyMap[keyCode - Canvas.KEY_NUM0][0]);
					}
					cursorIndex++;
					this.rewrap();
				} else {
					lastKey = 0;
				}
			} else {
				if (upperKeyMap[keyCode - Canvas.KEY_NUM0][cycleIndex] == '\u0000') {
					cycleIndex = 0;
				}
				if (upperCase) {
					internalBuffer.setCharAt(cursorIndex - 1, upperKeyMap[keyCode - Canvas.KEY_NUM0][cycleIndex]);
				} else {
					internalBuffer.setCharAt(cursorIndex - 1, lowerKeyMap[keyCode - Canvas.KEY_NUM0][cycleIndex]);
				}
				this.rewrap();
			}
			keyHandled = true;
		} else {
			if (keyCode == SoftkeyMenu.clearKeyCode || keyCode == SoftkeyMenu.backKeyCode) {
				keyCode = Canvas.KEY_POUND;
			}
			// Catch the attached function keys, like back space, etc.
			switch (keyCode) {
				case Canvas.KEY_STAR:
					// '*'
					upperCase = !upperCase;
					keyHandled = true;
					break;

				case Canvas.KEY_POUND:
					if (cursorIndex != 0 && this.mode != 0) {
						cursorIndex--;
						internalBuffer.deleteCharAt(cursorIndex);
						this.rewrap();
					}
					keyHandled = true;
					break;
			}
			// Catch left-right, up-down movement keys for scolling/selecting
			switch (gameAction) {
				case Canvas.UP:
					if (this.mode == 0) {
						// Rotate through the scrolled text
						if (this.wrapMode == 0) {
							// rotate up
							if (this.lineIndex > 0) {
								this.lineIndex--;
								this.scrollTo(this.lineIndex);
							}
						} else {
							// page up, only if we're beyond the scrolltop offset
							// place the lineIndex on the lowest item in the prior page
							if (this.lineIndex >= this.visibleLineCount) {
								this.lineIndex -= this.visibleLineCount;
								this.scrollTo(this.lineIndex);
							}
						}
					} else {
						if (this.lineIndex > 0) {
							String line = (String) this.wrappedLines.elementAt(this.lineIndex);
							String sub = line.substring(0, this.cursorColumn);
							// The pixel position of the cursor on this line
							int curPixelPos = this.font.stringWidth(sub);
							this.lineIndex--;
							this.placeCursor(curPixelPos);
							if (this.lineIndex < this.scrollTop) {
								this.scrollTo(this.lineIndex);
							}
						}
					}
					keyHandled = true;
					break;

				case Canvas.DOWN:
					if (this.mode == 0) {
						// Rotate through the scrolled text
						if (this.wrapMode == 0) {
							// rotate down
							if ((this.lineIndex + this.visibleLineCount) < this.lineCount) {
								this.lineIndex++;
								this.scrollTo(this.lineIndex);
							}
						} else {
							// page down, only if there are enough lines
							if ((this.lineIndex + this.visibleLineCount) < this.lineCount) {
								// place the lineIndex on the lowest item in the upcoming page
								this.lineIndex += this.visibleLineCount;
								this.scrollTo(this.lineIndex);
							}
						}
					} else {
						if (this.lineIndex < (this.lineCount - 1)) {
							String line = (String) this.wrappedLines.elementAt(this.lineIndex);
							String sub = line.substring(0, this.cursorColumn);
							// The pixel position of the cursor on this line
							int curPixelPos = this.font.stringWidth(sub);
							this.lineIndex++;
							this.placeCursor(curPixelPos);
							if (this.lineIndex >= (this.scrollTop + this.visibleLineCount)) {
								this.scrollTo((this.lineIndex - this.visibleLineCount) + 1);
							}
						}
					}
					keyHandled = true;
					break;

				case Canvas.LEFT:
					// left
					this.cursorIndex--;
					if (cursorIndex < 0) {
						cursorIndex = 0;
					}
					this.cursorColumn--;
					if (cursorColumn < 0) {
						this.lineIndex--;
						if (this.lineIndex < 0) {
							this.lineIndex = 0;
							this.cursorColumn = 0;
						} else {
							String line = (String) this.wrappedLines.elementAt(this.lineIndex);
							// the end of this line is where the next one starts
							this.cursorIndex++;
							this.cursorColumn = line.length();
						}
						// If we went past the number of pagesize lines, we need to SUBTRACT one
						if (this.lineIndex < this.scrollTop) {
							this.scrollTo(this.lineIndex);
						}
					}
					keyHandled = true;
					break;

				case Canvas.RIGHT:
					// right
					this.cursorIndex++;
					if (cursorIndex > internalBuffer.length()) {
						cursorIndex = internalBuffer.length();
					}
					this.cursorColumn++;
					String line = (String) this.wrappedLines.elementAt(this.lineIndex);
					if (cursorColumn > line.length()) {
						this.lineIndex++;
						if (this.lineIndex > (this.lineCount - 1)) {
							this.lineIndex = this.lineCount - 1;
							this.cursorColumn = line.length();
						} else {
							// the start of this line is where the last one ends
							this.cursorIndex--;
							this.cursorColumn = 0;
						}
						// If we went past the number of pagesize lines, we need to ADD one
						if (this.lineIndex >= (this.scrollTop + this.visibleLineCount)) {
							this.scrollTo(this.lineIndex - this.visibleLineCount + 1);
						}
					}
					keyHandled = true;
					break;

				case Canvas.FIRE:
					// fire
					keyHandled = false;
					break;
			}
		}
		setNeedsRedraw(true);
		return keyHandled;
	}

	public final boolean isFocusable() {
		return super.isFocusable();
	}

	public final void setHighlighted(boolean highlighted) {
		super.setHighlighted(highlighted);
		this.setAnimationEnabled(highlighted);
		setNeedsRedraw(true);
	}

	/**
	 * Sets the line index within the text at which we should begin to show, clamped to the last line
	 * 
	 * @param lineIndex
	 */
	private void scrollTo(int lineIndex) {
		this.scrollTop = lineIndex > (this.lineCount - 1) ? (this.lineCount - 1) : lineIndex;
	}

	/**
	 * Re-calcs the number and offsets of the wrapped lines, anytime the content of the text changes somehow
	 */
	private void rewrap() {
		this.wrappedLines = this.font.wrapText(this.internalBuffer.toString(), this.width - this.paddingRight, true);
		this.lineCount = this.wrappedLines.size();
		this.thumbHeight = (this.height * this.visibleLineCount) / this.lineCount;
		this.lineIndex = 0;
		int index = 0;
		for (int i = 0; i < this.wrappedLines.size(); i++) {
			String line = (String) this.wrappedLines.elementAt(i);
			index += line.length();
			if (index >= this.cursorIndex) {
				int start = index - line.length();
				this.cursorColumn = this.cursorIndex - start;
				break;
			} else {
				this.lineIndex++;
			}
		}
	}

	/**
	 * Assists in moving the cursor either up or down a row, useful for those using standard keys to locate the
	 * display within the wrapped text
	 * 
	 * @param pixelWidth
	 */
	private void placeCursor(int pixelWidth) {
		this.cursorIndex = 0;
		for (int i = 0; i < this.lineIndex; i++) {
			String preLine = (String) this.wrappedLines.elementAt(i);
			this.cursorIndex += preLine.length();
		}
		String line = (String) this.wrappedLines.elementAt(this.lineIndex);
		this.cursorColumn = font.fitCharCount(line, pixelWidth);
		this.cursorIndex += this.cursorColumn;
	}

	/**
	 * Sets the editing character maps to utilize specific or default-numeric mapping
	 * 
	 * @param mode
	 */
	private void setMode(int mode) {
		this.mode = mode;
		this.setAnimationEnabled(true);
		switch (mode) {
			case 0:
				this.setAnimationEnabled(false);
				return;

			case 1:
			default:
				this.keyCycleLength = 6;
				this.upperKeyMap = TextInput.fallbackChars;
				this.lowerKeyMap = TextInput.fallbackAltChars;
				break;

			case 2:
				this.keyCycleLength = 5;
				this.upperKeyMap = TextInput.upperAlnumKeypad;
				this.lowerKeyMap = TextInput.lowerAlnumKeypad;
				break;

			case 3:
				this.keyCycleLength = 4;
				this.upperKeyMap = TextInput.upperKeypad;
				this.lowerKeyMap = TextInput.lowerKeypad;
				break;

			case 4:
				this.keyCycleLength = 1;
				this.upperKeyMap = TextInput.numericKeys;
				this.lowerKeyMap = TextInput.digitKeys;
				break;

			case 5:
				this.keyCycleLength = 4;
				this.upperKeyMap = TextInput.upperKeypad;
				this.lowerKeyMap = TextInput.upperKeypad;
				break;

			case 6:
				this.keyCycleLength = 4;
				this.upperKeyMap = TextInput.lowerKeypad;
				this.lowerKeyMap = TextInput.lowerKeypad;
				break;
		}
	}

	/**
	 * Draws the scrollbar on the right side of the text. A simple slider only, a track and a thumb.
	 * 
	 * @param g
	 */
	private void drawScrollbar(Graphics g, int totalLines, int currentLine) {
		g.setColor(this.scrollbarColor);
		g.fillRect(posX + this.width - this.paddingRight, posY + 1, this.scrollbarWidth, height - 2);
		g.setColor(this.scrollbarThumbColor);
		g.fillRect(posX + this.width - this.scrollbarWidth - 2, posY + (height - this.thumbHeight) * currentLine / totalLines, this.scrollbarWidth,
				this.thumbHeight);
	}

	private boolean needsScrollbar(int totalLines) {
		if (this.visibleLineCount < totalLines) {
			return true;
		} else {
			return false;
		}
	}
}
