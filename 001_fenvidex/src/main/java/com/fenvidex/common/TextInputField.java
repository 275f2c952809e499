package com.fenvidex.common;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
* Text input field widget.
*/
public final class TextInputField extends CheckItem {

    // Text buffer.
    private StringBuffer text;

    // Look-and-feel.
    private int focusedBackground;
    private int enabledBackground;
    private int disabledBackground;
    private int borderColor;
    private int unfocusedText;
    private int focusedText;

    public int padding;
    private int borderWidth;
    private int shadowWidth;

    /**
    * Use '*' mask in unfocused state.
    */
    public boolean masked;

    public Image cursorImage;
    public int cursorX, cursorY;

    private Font font; // The font to use.

    public int textWidth; // The width of the text string (in pixels).
    public int maxTextWidth; // Maximum allowed text width.

    // Key repeat timing.
    private long lastKeyTime;
    private long lastKey;

    /**
    * Maximum allowed number of characters.
    */
    private int maxLength;
    private int repeatCount;

    /**
    * Number of characters a key cycles through on repeated presses.
    */
    public int repeatLimit;

    private boolean repeatLocked; // Keep replacing the current character after a full cycle.
    private boolean upperCase; // Use upper case characters?

    /**
    * The position offset where to insert a character.
    */
    private int caretOffset;

    /**
    * Current text input mode.
    */
    private int inputMode;

    public char[][] upperKeyMap; // The current mapping from keys to upper case characters.
    public char[][] lowerKeyMap; // The current mapping from keys to lower case characters.

    /**
    * The text currently visible in the input field.
    */
    public String visibleText;

    /**
    * The offset of the first visible character in the text.
    */
    public int scrollOffset;

    public int lastVisibleIndex; // The index of the last visible character.

    // Mapping for the keys 0-9
    public static final char[][] emptyKeysA = {};
    public static final char[][] emptyKeysB = {};
    public static final char[][] emptyKeysC = {};
    public static final char[][] emptyKeysD = {};
    public static final char[][] emptyKeysE = {};
    public static final char[][] emptyKeysF = {};

    public static final char[][] lowerCaseKeys = {
        {},
        {},
        {'a', 'b', 'c'},
        {'d', 'e', 'f'},
        {'g', 'h', 'i'},
        {'j', 'k', 'l'},
        {'m', 'n', 'o'},
        {'p', 'q', 'r', 's'},
        {'t', 'u', 'v'},
        {'w', 'x', 'y', 'z'}
    };

    public static final char[][] upperCaseKeys = {
        {},
        {},
        {'A', 'B', 'C'},
        {'D', 'E', 'F'},
        {'G', 'H', 'I'},
        {'J', 'K', 'L'},
        {'M', 'N', 'O'},
        {'P', 'Q', 'R', 'S'},
        {'T', 'U', 'V'},
        {'W', 'X', 'Y', 'Z'},
    };

    public static final char[][] digitKeys = { {'0'}, {'1'}, {'2'},
    {'3'}, {'4'}, {'5'}, {'6'}, {'7'}, {'8'}, {'9'}
    };

    public static final char[][] numericKeys = { {'0'}, {'1'}, {'2'},
    {'3'}, {'4'}, {'5'},
    {'6'}, {'7'}, {'8'}, {'9'}
    };

    /**
    * Has this widget already been initialized?
    */
    public boolean initialized;

    /**
    * Create a text input field holding the given text.
    *
    * @param text The starting text.
    * @param inputMode The input mode (0 disables editing).
    * @param width The width, or -1 to fit the text on the first paint.
    * @param height The height, or -1 to fit the font on the first paint.
    * @param maxLength Maximum allowed number of characters.
    * @param fontIndex The font to use.
    */
    public TextInputField(String text, int inputMode, int width, int height, int maxLength, int fontIndex) {
        super(new int[] { 0 }, new int[] { 1, 0 }, 500);
        this.text = new StringBuffer(text);
        this.inputMode = inputMode;
        this.width = width;
        this.height = height;
        this.maxLength = maxLength;
        font = Font.getFont(fontIndex);
        setEnabled(true);
    }

    private void initialize() {
        // Set and resolve the font if not already set.
        if (font == null) {
            font = Font.getInstance();
        }

        // If the width not specified, set width to font width plus padding.
        if (width == -1) width = font.stringWidth(text.toString()) + 2 * padding;

        // If the height not specified, set height to font height plus some additional padding.
        if (height == -1) height = font.getHeight() + 6;

        setInputMode(inputMode);

        caretOffset = 0;
        scrollOffset = 0;

        updateVisibleText();

        if (cursorImage == null)
            cursorImage = ImageLoader.load("/inputCursor.png");

        // Calculate how wide the text field can be (in pixels).
        maxTextWidth = width - 2 * padding;

        initialized = true;
    }

    public final void paint(Graphics graphics) {
        if (needsRedraw() || isDirty()) {
            if (!initialized) initialize();

            cursorX = x + font.stringWidth(visibleText.substring(0, caretOffset)) + shadowWidth + borderWidth + padding - cursorImage.getWidth() / 4;
            cursorY = y + shadowWidth + borderWidth + font.getHeight();

            // Fill the inner rectangle, according to current state.
            graphics.setColor(isEnabled() ? (isFocused() ? focusedBackground : enabledBackground) :  disabledBackground);
            graphics.fillRect(x + borderWidth, y + borderWidth, width - 2 * borderWidth, height - 2 * borderWidth);

            // Draw the border, according to current state.
            graphics.setColor(isFocused() ? focusedText : unfocusedText);
            for (int i = 0; i < borderWidth; ++i) {
                graphics.drawRect(x + i, y + i, width - 2 * i - 1, height - 2 * i - 1);
            }

            // Draw the shadow of the border.
            graphics.setColor(borderColor);
            for (int i = 0; i < shadowWidth; ++i)
                graphics.drawRect(
                    x + borderWidth - i,
                    y + borderWidth - i,
                    width - 2 * borderWidth - 2 * i - 1,
                    height - 2 * borderWidth - 2 * i - 1
                );

            // Draw the text.
            int inset = borderWidth + shadowWidth;
            ((!isFocused() && masked) ? font : font).drawString((!isFocused() && masked) ? "******" : visibleText, graphics, x + padding + inset, y + inset + 3);

            // Draw the cursor.
            if (isFocused() && inputMode != 0 && cursorImage != null) {
                int oldClipX, oldClipY, oldClipWidth, oldClipHeight;
                oldClipX = graphics.getClipX(); oldClipY = graphics.getClipY();
                oldClipWidth = graphics.getClipWidth(); oldClipHeight = graphics.getClipHeight();
                graphics.setClip(cursorX, cursorY, cursorImage.getWidth() / 2, cursorImage.getHeight());
                graphics.drawImage(cursorImage, cursorX + -1 * (this.cursorIndex() * (cursorImage.getWidth() / 2)), cursorY, Graphics.TOP | Graphics.LEFT);
                graphics.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
            }

            // Reset the redraw flag.
            setNeedsRedraw(false);
        }
    }

    /**
    * Get the text in this text field widget.
    */
    public final String getText() {
        return text.toString();
    }

    public final void setText(String newText) {
        text = new StringBuffer(newText);
        caretOffset = 0;
        scrollOffset = 0;
        updateVisibleText();
        // Reset key repeat.
        repeatCount = 0;
        lastKeyTime = 0;
        lastKey = 0;
    }

    public final boolean onKey(int key, int action) {
        // Was the key handled?
        boolean handled = false;

        // Handle key repeat.
        long now = System.currentTimeMillis();

        if (lastKey != key) {
            repeatCount = 0;
            repeatLocked = false;
        } else if (now - lastKeyTime > 1000) {
            repeatCount = 0;
            repeatLocked = false;
        } else {
            ++repeatCount;
        }

        if (repeatCount >= repeatLimit) {
            repeatCount = 0;
            // A key of one character starts a new character on every press.
            repeatLocked = repeatLimit > 1;
        }

        lastKeyTime = now;
        lastKey = key;

        // Handle digit event.
        if (key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9) {
            if (this.inputMode == 0 || upperKeyMap[key - Canvas.KEY_NUM0].length == 0)
                return false;

            if (repeatCount == 0 && !repeatLocked) {
                if (text.length() < maxLength) {
                    char c;
                    if (upperCase)
                        c = upperKeyMap[key - Canvas.KEY_NUM0][0];
                    else
                        c = lowerKeyMap[key - Canvas.KEY_NUM0][0];

                    text.insert(scrollOffset + caretOffset, c);

                    String visibleText = text.toString().substring(scrollOffset, scrollOffset + caretOffset + 1);
                    textWidth = font.stringWidth(visibleText);

                    if (textWidth > maxTextWidth) {
                        if (scrollOffset + caretOffset == text.length() - 1)
                            ++scrollOffset;
                        else {
                            scrollOffset += this.visibleText.length() / 3;
                            caretOffset -= this.visibleText.length() / 3 - 1;
                        }

                        // Shift the text one scroll position to the right.
                        updateVisibleText();
                    } else {
                        ++caretOffset;
                    }

                    updateVisibleText();
                }
            } else {
                // Wrap around once past the last character of the key.
                if (repeatCount >= upperKeyMap[key - Canvas.KEY_NUM0].length || upperKeyMap[key - Canvas.KEY_NUM0][repeatCount] == 0) {
                    repeatCount = 0;
                }
                char c;
                if (upperCase)
                    c = upperKeyMap[key - Canvas.KEY_NUM0][repeatCount];
                else
                    c = lowerKeyMap[key - Canvas.KEY_NUM0][repeatCount];

                text.setCharAt(scrollOffset + caretOffset - 1, c);
                updateVisibleText();
            }

            // Key handled.
            handled = true;
        } else {
            // Handle any non-digit event.
            if (key == MenuScreen.cancelKeyCode || key == MenuScreen.backKeyCode)
                key = 35;

            switch (key) {
                case (35): // Backspace.
                    if (caretOffset != 0) {
                        moveCursorLeft();
                        text.deleteCharAt(scrollOffset + caretOffset);
                        updateVisibleText();
                    }
                    handled = true;
                    break;

                case (42): // * key, toggle case.
                    upperCase = !upperCase;
                    handled = true;
                    break;
            }

            switch (action) {
                case (Canvas.LEFT):
                if (scrollOffset + caretOffset > 0) {
                    moveCursorLeft();
                }
                handled = true;
                break;

                case (Canvas.RIGHT):
                if (scrollOffset + caretOffset < text.length()) {
                    moveCursorRight();
                }
                handled = true;
                break;
            }
        }

        // Verify that the offset is sane.
        if (caretOffset > visibleText.length()) {
            moveCursorRight();
            --caretOffset;
        }

        // Update the visual location of the cursor on screen.
        cursorX = (caretOffset != 0 ? x + font.stringWidth(visibleText.substring(0, caretOffset)) : x) + shadowWidth + borderWidth + padding - cursorImage.getWidth() / 4;
        setNeedsRedraw(true);

        return handled;

    }

    private void moveCursorLeft() {
        if (caretOffset == 0) {
            --scrollOffset;
            updateVisibleText();
        } else --caretOffset;
    }

    private void moveCursorRight() {
        if (caretOffset > lastVisibleIndex) {
            scrollOffset += this.visibleText.length() / 3;
            caretOffset -= this.visibleText.length() / 3 - 1;
            updateVisibleText();
        } else ++caretOffset;
    }

    private void updateVisibleText() {
        visibleText = font.wrapText(text.toString(), width - 2 * padding, scrollOffset);
        lastVisibleIndex = visibleText.length() - 1;
    }

    /**
    * Is this field currently in an editable state?
    */
    public final boolean isEnabled() {
        if (inputMode == 0) return false;
        return super.isEnabled();
    }

    /**
    * Mark this field as focused / unfocused.
    *
    * @param state {@code true} to focus the field; {@code false} otherwise.
    */
    public final void setFocused(boolean state) {
        // If in disabled state, do not change the focus state.
        if (inputMode != 0) super.setFocused(state);
        setTouched(state);
        setRedraw(state);
    }

    private void setInputMode(int inputMode) {
        this.inputMode = inputMode;
        setRedraw(true);
        switch (inputMode) {
            // Input mode 0 disables editing.
            case 0:
                setRedraw(false);
                break;

            case 2:
                this.repeatLimit = 5;
                this.upperKeyMap = emptyKeysD;
                this.lowerKeyMap = emptyKeysC;
                break;

            case 3:
                this.repeatLimit = 4;
                this.upperKeyMap = upperCaseKeys;
                this.lowerKeyMap = lowerCaseKeys;
                break;

            case 4:
                this.repeatLimit = 1;
                this.upperKeyMap = numericKeys;
                this.lowerKeyMap = digitKeys;
                break;

            case 5:
                this.repeatLimit = 4;
                this.upperKeyMap = upperCaseKeys;
                this.lowerKeyMap = upperCaseKeys;
                break;

            case 6:
                this.repeatLimit = 4;
                this.upperKeyMap = lowerCaseKeys;
                this.lowerKeyMap = lowerCaseKeys;
                break;

            case 7:
                this.repeatLimit = 5;
                this.upperKeyMap = emptyKeysF;
                this.lowerKeyMap = emptyKeysE;
                break;

            default:
                this.repeatLimit = 6;
                this.upperKeyMap = emptyKeysB;
                this.lowerKeyMap = emptyKeysA;
        }
    }

    /**
    * Get the current text mode of this editable field.
    */
    public final int getInputMode() {
        return inputMode;
    }
}
