package com.fenvidex.common;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A text input box with multi-tap keypad entry.
 * 
 * It uses the ImageFont's string widths to lay out the text and the text
 * cursor. The layout is calculated in initLayout on the first paint.
 */

public final class TextInput extends FrameAnimation {

	/** The contents of the text input. */
	private StringBuffer text;
	
	private int selectedFill;
	private int highlightFill;
	private int idleFill;
	private int borderColor;
	private int outlineColor;
	private int highlightBorderColor;

	private int borderWidth;
	private int shadowWidth;
	private ImageFont font;

	/** Used for multi-tap */
	private int repeatCount;
	private long lastKeyTime;
	private long lastKey;
	private boolean multiTapPending;
	private boolean upperCase;
	private int cursorOffset;
	private int inputMode;
	public boolean masked;
	public Image cursorImage;
	
	/* Cursor image position on the caret */
	int cursorX;
	int cursorY;
	
	private int maxLength;
	String displayText;
	
	int scrollOffset;
	int lastVisibleIndex;
	int visibleWidth;
	int textWidth;
	int padding;
	int cycleCount;
	char[][] upperKeyMap;
	char[][] lowerKeyMap;
	boolean layoutReady;

	public static final char[][] fallbackAltChars = new char[][] { { ' ', '0', '\0', '\0', '\0', '\0' },// 0
			{ '.', ',', '?', '!', '\'', '1' },// 1
			{ 'a', 'b', 'c', '2', '\0', '\0' },// 2
			{ 'd', 'e', 'f', '3', '\0', '\0' },// 3
			{ 'g', 'h', 'i', '4', '\0', '\0' },// 4
			{ 'j', 'k', 'l', '5', '\0', '\0' },// 5
			{ 'm', 'n', 'o', '6', '\0', '\0' },// 6
			{ 'p', 'q', 'r', 's', '7', '\0' },// 7
			{ 't', 'u', 'v', '8', '\0', '\0' },// 8
			{ 'w', 'x', 'y', 'z', '9', '\0' }, };
	
	public static final char[][] fallbackChars = new char[][] { { ' ', '0', '\0', '\0', '\0', '\0' },// 0
			{ '.', ',', '?', '!', '\'', '1' },// 1
			{ 'A', 'B', 'C', '2', '\0', '\0' },// 2
			{ 'D', 'E', 'F', '3', '\0', '\0' },// 3
			{ 'G', 'H', 'I', '4', '\0', '\0' },// 4
			{ 'J', 'K', 'L', '5', '\0', '\0' },// 5
			{ 'M', 'N', 'O', '6', '\0', '\0' },// 6
			{ 'P', 'Q', 'R', 'S', '7', '\0' },// 7
			{ 'T', 'U', 'V', '8', '\0', '\0' },// 8
			{ 'W', 'X', 'Y', 'Z', '9', '\0' }, };
	
	public static final char[][] lowerAlnumKeypad = new char[][] { { ' ', '0', '\0', '\0', '\0' },// 0
			{ '1', '\0', '\0', '\0', '\0' },// 1
			{ 'a', 'b', 'c', '2', '\0' },// 2
			{ 'd', 'e', 'f', '3', '\0' },// 3
			{ 'g', 'h', 'i', '4', '\0' },// 4
			{ 'j', 'k', 'l', '5', '\0' },// 5
			{ 'm', 'n', 'o', '6', '\0' },// 6
			{ 'p', 'q', 'r', 's', '7' },// 7
			{ 't', 'u', 'v', '8', '\0' },// 8
			{ 'w', 'x', 'y', 'z', '9' }, };
	
	public static final char[][] upperAlnumKeypad = new char[][] { { ' ', '0', '\0', '\0', '\0' },// 0
			{ '1', '\0', '\0', '\0', '\0' },// 1
			{ 'A', 'B', 'C', '2', '\0' },// 2
			{ 'D', 'E', 'F', '3', '\0' },// 3
			{ 'G', 'H', 'I', '4', '\0' },// 4
			{ 'J', 'K', 'L', '5', '\0' },// 5
			{ 'M', 'N', 'O', '6', '\0' },// 6
			{ 'P', 'Q', 'R', 'S', '7' },// 7
			{ 'T', 'U', 'V', '8', '\0' },// 8
			{ 'W', 'X', 'Y', 'Z', '9' }, };
	
	public static final char[][] lowerEmailKeypad = new char[][] { { '0', '\0', '\0', '\0', '\0' },// 0
			{ '.', '@', '-', '_', '1' },// 1
			{ 'a', 'b', 'c', '2', '\0' },// 2
			{ 'd', 'e', 'f', '3', '\0' },// 3
			{ 'g', 'h', 'i', '4', '\0' },// 4
			{ 'j', 'k', 'l', '5', '\0' },// 5
			{ 'm', 'n', 'o', '6', '\0' },// 6
			{ 'p', 'q', 'r', 's', '7' },// 7
			{ 't', 'u', 'v', '8', '\0' },// 8
			{ 'w', 'x', 'y', 'z', '9' }, };
	
	public static final char[][] upperEmailKeypad = new char[][] { { '0', '\0', '\0', '\0', '\0' },// 0
			{ '.', '@', '-', '_', '1' },// 1
			{ 'A', 'B', 'C', '2', '\0' },// 2
			{ 'D', 'E', 'F', '3', '\0' },// 3
			{ 'G', 'H', 'I', '4', '\0' },// 4
			{ 'J', 'K', 'L', '5', '\0' },// 5
			{ 'M', 'N', 'O', '6', '\0' },// 6
			{ 'P', 'Q', 'R', 'S', '7' },// 7
			{ 'T', 'U', 'V', '8', '\0' },// 8
			{ 'W', 'X', 'Y', 'Z', '9' }, };
	
	public static final char[][] lowerKeypad = new char[][] { {},
			{},
			{ 'a', 'b', 'c', '\0' },// 2
			{ 'd', 'e', 'f', '\0' },// 3
			{ 'g', 'h', 'i', '\0' },// 4
			{ 'j', 'k', 'l', '\0' },// 5
			{ 'm', 'n', 'o', '\0' },// 6
			{ 'p', 'q', 'r', 's' },// 7
			{ 't', 'u', 'v', '\0' },// 8
			{ 'w', 'x', 'y', 'z' }, };

	public static final char[][] upperKeypad = new char[][] { {},
			{},
			{ 'A', 'B', 'C', '\0' },// 2
			{ 'D', 'E', 'F', '\0' },// 3
			{ 'G', 'H', 'I', '\0' },// 4
			{ 'J', 'K', 'L', '\0' },// 5
			{ 'M', 'N', 'O', '\0' },// 6
			{ 'P', 'Q', 'R', 'S' },// 7
			{ 'T', 'U', 'V', '\0' },// 8
			{ 'W', 'X', 'Y', 'Z' }, };

	public static final char[][] digitKeys = new char[][] { { '0' }, { '1' },
			{ '2' }, { '3' }, { '4' }, { '5' }, { '6' }, { '7' }, { '8' },
			{ '9' }, };

	public static final char[][] numericKeys = new char[][] { { '0' }, { '1' },
			{ '2' }, { '3' }, { '4' }, { '5' }, { '6' }, { '7' }, { '8' },
			{ '9' }, };

	/**
	 * Creates an input holding the given text. A width or height of -1 sizes
	 * the box to the text on the first paint.
	 * 
	 * @param s
	 *            The starting text
	 * @param mode
	 *            The input mode (0 = read only, 2 = letters, digits and space, 3 = upper/lower case letters,
	 *            4 = digits, 5 = upper case, 6 = lower case, 7 = letters, digits and ".@-_", other =
	 *            letters, digits and punctuation)
	 * @param w
	 * @param h
	 * @param maxChars
	 *            The most characters the input takes
	 * @param fontIndex
	 */
	public TextInput(String s, int mode, int w, int h, int maxChars, int fontIndex) {
		super(new int[] { 0 }, new int[] { 1, 0 }, 500);
		text = new StringBuffer(s);
		inputMode = mode;
		width = w;
		height = h;
		maxLength = maxChars;
		font = ImageFont.getFont(fontIndex);
		padding = 2;
		borderWidth = 1;
		shadowWidth = 1;
		idleFill = 0xffffff;
		selectedFill = 0xffffff;
		highlightFill = 0xffffa0;
		borderColor = 0x808080;
		highlightBorderColor = 0x0000ff;
		outlineColor = 0xc0c0c0;
		upperCase = true;
		setFocusable(true);
	}

	/**
	 * Sets up the layout: loads the font, sizes the box to the text if no
	 * size was given, applies the input mode and loads the cursor image.
	 */
	private void initLayout() {
		if (font == null)
			font = ImageFont.getFont();

		/* Size the box to fit the text if no size was set */
		if (width == -1)
			width = font.stringWidth(text.toString()) + (padding * 2);

		if (height == -1)
			height = font.getHeight() + 6;

		setInputMode(inputMode);
		cursorOffset = 0;
		scrollOffset = 0;
		refreshText();

		if (cursorImage == null)
			cursorImage = ImageCache.loadImage("/inputCursor.png");

		visibleWidth = width - (padding * 2);
		layoutReady = true;
	}

	/* Interface methods */

	/**
	 * Draws the box interior, the border and outline, the text, and then the
	 * animated cursor as required.
	 */
	public final void paint(Graphics g) {
		if (needsRedraw() || isPaused()) {
			
			if(!layoutReady)
				initLayout();
			
			cursorX = posX + font.stringWidth(displayText.substring(0, cursorOffset)) + shadowWidth + borderWidth + padding - (cursorImage.getWidth() / 4);
			cursorY = posY + shadowWidth + borderWidth + font.getHeight();

			int interior = idleFill;
			
			if(isFocusable()) {
				if(isHighlighted())
					interior = highlightFill;
				
				else
					interior = selectedFill;
			} 
			
			g.setColor(interior);
			g.fillRect(posX + borderWidth, posY + borderWidth, width
					- (2 * borderWidth), height - (2 * borderWidth));
			
			int border = isHighlighted() ? highlightBorderColor : borderColor;

			/* First, we fill the border. */
			g.setColor(border);
			for (int i = 0; i < borderWidth; i++) {
				g.drawRect(posX + i, posY + i, width - (i * 2) - 1, height
						- (i * 2) - 1);
			}

			/* Then, we fill the outline, if any. */
			g.setColor(outlineColor);
			for (int i = 0; i < shadowWidth; i++) {
				g
						.drawRect(posX + borderWidth + (i), posY + borderWidth
								+ (i), width - (2 * borderWidth) - (i * 2) - 1,
								height - (2 * borderWidth) - (i * 2) - 1);
			}

			/* Then, draw the text. */
			String t = displayText;

			if (!isHighlighted() && masked) {
				t = "******";
			}

			
			font.drawString(t, g, posX + padding + (shadowWidth + borderWidth), posY
					+ (shadowWidth + borderWidth) + 3);
			
			if(isHighlighted() && inputMode != 0 && cursorImage != null) {
					
				int oldClipX = g.getClipX();
				int oldClipY = g.getClipY();
				int oldClipWidth = g.getClipWidth();
				int oldClipHeight = g.getClipHeight();
				
				/* Draw the caret; the image holds two frames side by side */
				g.setClip(cursorX, cursorY, cursorImage.getWidth()
						/ 2, cursorImage.getHeight());
				g.drawImage(cursorImage, cursorX + (-1 * (currentFrame() * (cursorImage.getWidth() / 2))),
						cursorY, Graphics.TOP | Graphics.LEFT);

				/* Restore clipping */
				g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
			}

			/* Drawn; no redraw needed until something changes. */
			setNeedsRedraw(false);
		}
	}

	/* Public methods */

	/**
	 * Returns the current text in the input.
	 */
	public final String getText() {
		return text.toString();
	}

	/**
	 * Sets the text in the input.
	 */
	public final void setText(String s) {
		text = new StringBuffer(s);
		cursorOffset = 0;
		scrollOffset = 0;
		refreshText();

		repeatCount = 0;
		lastKeyTime = 0l;
		lastKey = 0l;

	}

	/**
	 * Called when a key is pressed. We return 'true' if we have captured the
	 * event, and 'false' if the widget let it go by.
	 */
	public final boolean handleKey(int keyCode, int gameAction) {

		boolean handled = false;

		long time = System.currentTimeMillis();

		if (lastKey != keyCode) {
			repeatCount = 0;
			multiTapPending = false;
		} else {
			long elapsedTime = time - lastKeyTime;

			if (elapsedTime > 1000) {
				repeatCount = 0;
				multiTapPending = false;
			} else {
				repeatCount++;
			}
		}

		if (repeatCount >= cycleCount) {
			repeatCount = 0;
			multiTapPending = cycleCount > 1;
		}

		lastKeyTime = time;
		lastKey = keyCode;

		/* Number keys '0' to '9' */
		if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {

			if (inputMode == 0 || upperKeyMap[keyCode - Canvas.KEY_NUM0].length == 0)
				return false;

			/* First press - insert the key's first character at the cursor */
			if (repeatCount == 0 && !multiTapPending) {
				if (text.length() < maxLength) {
					char[][] keyMap = upperCase ? upperKeyMap : lowerKeyMap;
					char ch = keyMap[keyCode - Canvas.KEY_NUM0][0];

					text.insert(scrollOffset + cursorOffset, ch);
					String cursorStr = text.toString().substring(scrollOffset,
							scrollOffset + cursorOffset + 1);

					textWidth = font.stringWidth(cursorStr);
					if (textWidth > visibleWidth) {
						if (scrollOffset + cursorOffset == text.length() - 1)
							scrollOffset++;

						else {
							scrollOffset += (displayText.length() / 3);
							cursorOffset -= ((displayText.length() / 3) - 1);
						}
						refreshText();
					} else {
						cursorOffset++;
					}

					refreshText();
				} else
					lastKey = 0;
			} else {
				/* Handle multi-tap. */


				/* Wrap around at the end of the key's characters. */
				if (upperKeyMap[keyCode - Canvas.KEY_NUM0][repeatCount] == 0)
					repeatCount = 0;

				if (upperCase) {
					text.setCharAt(scrollOffset + cursorOffset - 1, upperKeyMap[keyCode
							- Canvas.KEY_NUM0][repeatCount]);
				} else {
					text.setCharAt(scrollOffset + cursorOffset - 1, lowerKeyMap[keyCode
							- Canvas.KEY_NUM0][repeatCount]);
				}

				refreshText();
			}

			handled = true;
		} else {

			if (keyCode == SoftkeyMenu.clearKeyCode
					|| keyCode == SoftkeyMenu.backKeyCode) {
				keyCode = Canvas.KEY_POUND;
			}

			switch (keyCode) {
			/* '*' key */
			case Canvas.KEY_STAR:
				/* Toggle upper/lower case */
				upperCase = !upperCase;
				handled = true;
				break;

			/* '#' key - backspace */
			case Canvas.KEY_POUND:
				
				if (cursorOffset != 0) {
					moveLeft();
					text.deleteCharAt(scrollOffset + cursorOffset);
					refreshText();
				}
				handled = true;
				break;
				
			}

			switch (gameAction) {
			/* Left */
			case Canvas.LEFT:
				if (scrollOffset + cursorOffset > 0) {
					moveLeft();
				}

				handled = true;
				break;
			/* Right */
			case Canvas.RIGHT:

				if (scrollOffset + cursorOffset < text.length()) {
					moveRight();
				}

				handled = true;
				break;
			}
		}

		if (cursorOffset > displayText.length()) {
			moveRight();
			cursorOffset--;
		}

		cursorX = (cursorOffset == 0 ? posX : posX
				+ font.stringWidth(displayText.substring(0, cursorOffset)))
				+ shadowWidth + borderWidth + padding
				- (cursorImage.getWidth() / 4);

		setNeedsRedraw(true);

		return handled;
	}

	private void moveLeft() {
		if (cursorOffset == 0) {
			scrollOffset--;
			refreshText();
			return;
		}

		cursorOffset--;
	}

	private void moveRight() {
		if (cursorOffset > lastVisibleIndex) {
			scrollOffset += (displayText.length() / 3);
			cursorOffset -= ((displayText.length() / 3) - 1);
			refreshText();
			return;
		}

		cursorOffset++;
	}

	private void refreshText() {
		displayText = font.truncate(text.toString(), width - (padding * 2),
				scrollOffset);
		lastVisibleIndex = displayText.length() - 1;
	}
	
	public final boolean isFocusable() {
		
		if(inputMode == 0)
			return false;
		
		return super.isFocusable();
	}
	
	public final void setHighlighted(boolean isHighlighted) {
		
		if(inputMode != 0)
			super.setHighlighted(isHighlighted);
		
		setChanged(isHighlighted);
		setAnimationEnabled(isHighlighted);
	}

	private void setInputMode(int num) {
		inputMode = num;
		setAnimationEnabled(true);

		switch (inputMode) {
		case 2:
			cycleCount = 5;
			upperKeyMap = upperAlnumKeypad;
			lowerKeyMap = lowerAlnumKeypad;
			break;

		case 7:
			cycleCount = 5;
			upperKeyMap = upperEmailKeypad;
			lowerKeyMap = lowerEmailKeypad;
			break;

		/* No input */
		case 0:
			setAnimationEnabled(false);
			break;

		case 4:
			cycleCount = 1;
			upperKeyMap = numericKeys;
			lowerKeyMap = digitKeys;
			break;

		case 3:
			cycleCount = 4;
			upperKeyMap = upperKeypad;
			lowerKeyMap = lowerKeypad;
			break;

		case 5:
			cycleCount = 4;
			upperKeyMap = upperKeypad;
			lowerKeyMap = upperKeypad;
			break;

		case 6:
			cycleCount = 4;
			upperKeyMap = lowerKeypad;
			lowerKeyMap = lowerKeypad;
			break;

		default:
			cycleCount = 6;
			upperKeyMap = fallbackChars;
			lowerKeyMap = fallbackAltChars;
			break;
		}
	}

	public final int getInputMode() {
		return inputMode;
	}
}
