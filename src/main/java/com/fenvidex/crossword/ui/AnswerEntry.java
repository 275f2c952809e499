package com.fenvidex.crossword.ui;

import com.fenvidex.common.FrameAnimation;
import com.fenvidex.common.ImageFont;
import com.fenvidex.common.MiscUtils;
import com.fenvidex.common.SoftkeyMenu;
import com.fenvidex.common.TextInput;
import com.fenvidex.crossword.data.CrosswordPuzzle;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Manages and draws the row of letters use to enter the answer to a clue into
 * the puzzle grid.
 */
public final class AnswerEntry extends FrameAnimation {
    private int cellSize;
    int[] cellColor;

    /**
     * Current cell state: 0 ready, 1 after clearing or moving, 2 while a
     * letter is being typed into the current cell.
     */
    private int entryState = 0;

    /** Stuff used for drawing this component. */
    private int clueIndex = 0;
    private boolean across = true;
    private boolean redraw = true;

    /** Used to manage number key presses. */
    private long lastKeyTime;
    private long currentTime;
    private long lastKey;
    private int letterIndex;

    /** Position of the cell cursor within the current word. */
    public int cursor = 0;
    /** Puzzle data. */
    public CrosswordPuzzle puzzle = null;
    private int startY = 0;
    private int startX;
    char[][] letters;

    /**
     * How many taps on the same number key before the letter cycle starts
     * over.
     */
    int cycleLength;
    private boolean cycling;

    /**
     * Used to highlight to region on the global grid where this row corresponds
     * to.
     */
    private int highlightWidth = 0;
    private int highlightX = -1;

    public AnswerEntry(CrosswordPuzzle pPuzzle, int pWidth, int pCellSize) {
        super(new int[] { 0 }, new int[] { 1, 0 }, 100);
        puzzle = pPuzzle;
        this.width = pWidth;
        cellSize = pCellSize;
        highlightWidth = pWidth;
        this.height = pCellSize + 1;
        cycleLength = 4;
        letters = TextInput.upperKeypad;
        setFocusable(true);
        // The list keeps the highlight, so the entry is marked changed: the animation tick
        // that ends a letter after 1 s then runs while setAnimationEnabled(true).
        setChanged(true);
        setAnimationEnabled(false);
    }

    public boolean handleKey(int keyCode, int gameAction) {
        currentTime = System.currentTimeMillis();
        boolean handled = false;
        boolean fresh = false;
        if (lastKey != keyCode) {
            letterIndex = 0;
            cycling = false;
            fresh = true;
        } else if (currentTime - lastKeyTime > 1000) {
            letterIndex = 0;
            cycling = false;
        } else {
            letterIndex++;
        }
        if (letterIndex >= cycleLength) {
            letterIndex = 0;
            cycling = true;
        }
        lastKeyTime = currentTime;
        lastKey = keyCode;

        // Handle back and clear keys (such as '0'):
        if (keyCode == Canvas.KEY_NUM0 || keyCode == SoftkeyMenu.clearKeyCode) {
            setLetter('.');
            moveBack();
            entryState = 1;
            handled = true;
        }
        // Handle letter keys:
        if (keyCode >= Canvas.KEY_NUM2 && keyCode <= Canvas.KEY_NUM9) {
            if (fresh && entryState == 2) {
                moveForward();
                entryState = 0;
            }
            if (letterIndex == 0 && !cycling) {
                setLetter(letters[keyCode - Canvas.KEY_NUM0][0]);
            } else {
                if (letters[keyCode - Canvas.KEY_NUM0][letterIndex] == 0)
                    letterIndex = 0;
                setLetter(letters[keyCode - Canvas.KEY_NUM0][letterIndex]);
            }
            entryState = 2;
            setAnimationEnabled(true);
            handled = true;
        } else {
            entryState = 1;
            switch (gameAction) {
            case Canvas.RIGHT:
                redraw = true;
                moveForward();
                handled = true;
                break;
            case Canvas.LEFT:
                redraw = true;
                moveBack();
                handled = true;
                break;
            }
        }

        if (handled) {
            redraw = true;
            setNeedsRedraw(true);
        }
        return handled;
    }

    public void paint(Graphics g) {
        currentTime = System.currentTimeMillis();
        if (currentTime - lastKeyTime > 1000 && entryState == 2) {
            moveForward();
            entryState = 0;
            letterIndex = 0;
            cycling = false;
            redraw = true;
            this.setNeedsRedraw(true);
            setAnimationEnabled(false);
        }
        if (this.needsRedraw()) {

            this.setNeedsRedraw(false);
            this.redraw = true;

            if (redraw) {
                redraw = false;
                if (highlightX != -1) {
                    // Paint the area on the board indicating what the current
                    // row
                    // relates to.
                    g.setColor(0xcc0000);
                    g.fillRect(highlightX, posY, highlightWidth, getHeight());
                }

                int length = (across ? puzzle.acrossClues : puzzle.downClues)[clueIndex][2]
                        .length();
                posX = (width - length * cellSize) / 2;

                if (across) {
                    MiscUtils.drawGradientBar(
                            g, posX, posY, length * cellSize, getHeight(),
                            Palette.emptyColors);
                } else {
                    MiscUtils.drawGradientBar(
                            g, posX, posY, length * cellSize, getHeight(),
                            Palette.clueColors);
                }

                highlightWidth = length * cellSize + 1;
                highlightX = posX;

                // Paint the icons:
                cellColor = Palette.focusColors;
                MiscUtils.drawGradientBar(g, posX + cursor * cellSize + 1,
                        posY + 1, cellSize - 1, cellSize - 1, cellColor);

                drawLetters(g);
            }
        }
    }

    /**
     * Called by the CrosswordScreen object to indicate which clue is currently
     * highlighted.
     */
    public void setWord(boolean pAcross, int pIndex, int pCursor) {
        this.clueIndex = pIndex;
        this.across = pAcross;
        this.cursor = pCursor;

        if (pAcross) {
            startX = puzzle.getAcrossX(pIndex);
            startY = puzzle.getAcrossY(pIndex);
        } else {
            startX = puzzle.getDownX(pIndex);
            startY = puzzle.getDownY(pIndex);
        }

        setNeedsRedraw(true);
    }

    /** Draw the letters inside the icon row */
    private void drawLetters(Graphics g) {
        // First, draw the icon row - each the same size as the global grid:
        int length = (across ? puzzle.acrossClues : puzzle.downClues)[clueIndex][2]
                .length();
        g.setColor(0, 0, 0);
        for (int i = 0; i < length; i++) {
            g.drawRect(posX + i * cellSize, posY, cellSize, cellSize);
        }

        // Draw the arrow cell indicating the starting numbers
        String cellNo = puzzle.getCellNumber(startX, startY);
        char cellValue = puzzle.grid[startX][startY];
        if (cellNo != null) {
            if (cellValue == '.') {
                ScreenManager.smallFont.drawString(cellNo, g, posX + 2, posY + 2);
            }
        }

        ImageFont font = null;
        int padding = 0;

        // Centre letters vertically:
        int offsetY = (cellSize - ScreenManager.largeFont.getHeight()) / 2 + 1;

        // Draw the characters:
        char cellChar;
        if (across) {
            for (int i = 0; i < length; i++) {
                cellChar = puzzle.grid[startX + i][startY];
                if (cursor == i) {
                    if (cellChar == '.')
                        continue;
                    font = ScreenManager.hintFont;
                    padding = (cellSize - ScreenManager.largeFont
                            .charWidth(cellChar)) / 2 + 1;
                } else {
                    if (cellChar == '.')
                        continue;
                    font = ScreenManager.largeFont;
                    padding = (cellSize - ScreenManager.largeFont
                            .charWidth(cellChar)) / 2 + 1;
                }
                font.drawChar(cellChar, g, padding + posX + i * cellSize, posY
                        + offsetY);
            }
        } else {
            for (int i = 0; i < length; i++) {
                cellChar = puzzle.grid[startX][startY + i];
                if (cursor == i) {
                    if (cellChar == '.')
                        continue;
                    font = ScreenManager.clueFont;
                    padding = (cellSize - ScreenManager.headerFont
                            .charWidth(cellChar)) / 2 + 1;
                } else {
                    if (cellChar == '.')
                        continue;
                    font = ScreenManager.headerFont;
                    padding = (cellSize - ScreenManager.headerFont
                            .charWidth(cellChar)) / 2 + 1;
                }
                font.drawChar(cellChar, g, padding + posX + i * cellSize, posY
                        + offsetY);
            }
        }
    }

    private void moveBack() {
        if (cursor != 0) {
            cursor--;
        }
    }

    private void moveForward() {
        if (!isAtWordEnd()) {
            cursor++;
        }
    }

    /**
     * Whether the cell cursor is at the end of the current word (helps prevent
     * us overflowing the word).
     */
    private boolean isAtWordEnd() {
        int length = (across ? puzzle.acrossClues : puzzle.downClues)[clueIndex][2]
                .length();
        if (cursor == length - 1) {
            return true;
        } else {
            return false;
        }
    }

    private void setLetter(char pLetter) {
        if (across) {
            puzzle.grid[startX + cursor][startY] = pLetter;
        } else {
            puzzle.grid[startX][startY + cursor] = pLetter;
        }
    }
}
