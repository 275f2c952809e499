/*
 * Edits one word of the puzzle grid in place using phone-keypad multi-tap. handleKey maps digit
 * keys to letters through the letters table and writes them straight into puzzle.grid at the
 * cursor cell; '0' or the cancel key erases and steps back, and game actions 2 and 5 move within
 * the word. setCursor selects the word and looks up its start cell in PuzzleData. paint draws the
 * word's cells centred with a cursor box, and it also commits a pending letter by moving forward
 * once a second passes with no key. entryState is 0 when idle, 1 after an erase or move, and 2
 * after a letter that is still waiting to be committed.
 */
package com.fenvidex.crossword.ui;

import com.fenvidex.common.CheckItem;
import com.fenvidex.common.Font;
import com.fenvidex.common.FramePainter;
import com.fenvidex.common.MenuScreen;
import com.fenvidex.crossword.data.PuzzleData;

import javax.microedition.lcdui.Graphics;

public final class GridCursor extends CheckItem {
  public PuzzleData puzzle = null;

  private int cellSize;

  private int entryState;

  /**
   * Index into acrossClues or downClues, depending on across.
   */
  private int clueNumber;

  private boolean needsRedraw = true;

  private long currentTime;

  private int repeatCount;

  /**
   * Time and key code of the last press, used to group presses within 1000 ms into one multi-tap
   * sequence.
   */
  private long lastKeyTime;

  private long lastKey;

  /**
   * First grid index of the word's start cell; across words step along this index.
   */
  private int startIndex;

  /**
   * Second grid index of the word's start cell; down words step along this index. This is separate
   * from the offset parameter of setCursor.
   */
  private int offset;

  private boolean across;

  /**
   * Position within the current word, from 0 to length - 1; moveBack and moveForward keep it in
   * that range.
   */
  public int cursor;

  public int[] highlightFrame;

  private boolean cycleWrapped;

  /**
   * Number of presses on one key before the sequence wraps back to its first letter.
   */
  public int maxRepeat;

  private static final char[][] EMPTY_GRID = new char[][] {};

  /**
   * Indexed by key code minus 48, then by press count; '\0' ends a key's letters. It starts empty,
   * so it must be replaced with a table of at least ten rows before letter keys are handled.
   */
  public char[][] letters;

  private int highlightWidth;

  /**
   * x of the last painted word area, so it can be cleared on repaint; -1 means nothing has been
   * painted yet.
   */
  private int lastX;

  //------------------------------------

  public GridCursor(PuzzleData puzzle, int width, int cellSize) {
    super(new int[] {
      0
    }, new int[] {
        1, 0
    }, 100);

    this.puzzle = puzzle;

    offset = 0;
    across = true;
    cursor = 0;

    clueNumber = 0;
    highlightWidth = 0;
    lastX = -1;

    this.width = width;
    this.cellSize = cellSize;

    highlightWidth = width;
    // The item is one cell row tall plus one pixel for the bottom outline.
    height = cellSize + 1;
    maxRepeat = 4;

    entryState = 0;

    letters = EMPTY_GRID;

    setFocusable(true);
    setAnimating(false);
  }

  //------------------------------------

  public final boolean handleKey(int i, int j) {
    boolean flag = false;

    // Multi-tap entry: pressing the same key again within a second
    // steps through the letters on that key

    currentTime = System.currentTimeMillis();
    boolean flag1 = false;
    // Example: pressing '2' three times within a second gives repeatCount 0, 1, 2. A pause longer
    // than 1000 ms restarts the count at 0.
    if (lastKey == i) {
      if (currentTime - lastKeyTime > 1000) {
        // Reset sequence
        repeatCount = 0;
        cycleWrapped = false;
      } else {
        // Advance sequence
        ++repeatCount;
      }
    } else {
      // New sequence - start with first letter
      flag1 = true;
      repeatCount = 0;
      cycleWrapped = false;
    }

    // The fifth press in a row wraps the count to 0 and sets cycleWrapped, so the else branch
    // below is taken.
    if (repeatCount >= maxRepeat) {
      // Wrap around to the start of the key's letters
      repeatCount = 0;
      cycleWrapped = true;
    }

    // Reset our tracking
    lastKeyTime = currentTime;
    lastKey = i;

    // '0' or the clear key erases the current cell
    if ((i == 48) || (i == MenuScreen.cancelKeyCode)) {
      // '.' marks an empty cell; drawAnswer skips it and shows the clue label instead.
      writeLetter('.');
      moveBack();
      flag = true;
      // Control still reaches the else branch below, which sets entryState 1 again and checks j
      // for movement.
      entryState = 1;
    }
    // Keys '2' to '9' enter letters
    if ((i >= 50) && (i <= 57)) {
      // A different letter key after a letter first moves to the next cell, which keeps the
      // previous letter; the same key stays on the cell and overwrites it.
      if (flag1 && (entryState == 2)) {
        moveForward();
        entryState = 0;
      }

      if ((repeatCount == 0) && (!cycleWrapped))
        writeLetter(letters[i - 48][0]);
      else {
        // Past the key's last letter: go back to its first one
        if (letters[i - 48][repeatCount] == '\0')
          repeatCount = 0;

        // A '\0' at this press count means the key has fewer letters, so the sequence restarts at
        // its first letter.
        writeLetter(letters[i - 48][repeatCount]);
      }

      flag = true;
      entryState = 2;
      // Animation keeps paint running, so the one-second commit in paint can fire without another
      // key press.
      setAnimating(true);
    } else {
      // Check for movement
      entryState = 1;
      // 2 and 5 match the MIDP Canvas LEFT and RIGHT game actions; other actions are not handled
      // and return false.
      switch (j) {
        case 2:
          moveBack();
          needsRedraw = true;
          flag = true;
          break;

        case 5:
          moveForward();
          needsRedraw = true;
          flag = true;
          break;

        default:
          break;
      }
    }

    if (flag) {
      needsRedraw = true;
      setDirty(true);
    }

    return flag;
  }

  //------------------------------------

  public final void paint(Graphics g) {
    // One second after the last key, a pending letter is committed by moving to the next cell, and
    // animation stops.
    currentTime = System.currentTimeMillis();
    if (currentTime - lastKeyTime > 1000) {
      // Reset sequence and move cursor to next cell
      if (entryState == 2) {
        moveForward();
        entryState = 0;
        repeatCount = 0;
        cycleWrapped = false;
        needsRedraw = true;
        setDirty(true);
        setAnimating(false);
      }
    }

    if (isDirty()) {
      setDirty(false);
      // needsRedraw is forced true, so every dirty paint redraws the whole word.
      needsRedraw = true;

      if (needsRedraw) {
        needsRedraw = false;

        if (lastX != -1) {
          // Clear background
          g.setColor(0x00CC0000);
          // Clears the previously painted area before the word is redrawn, possibly at a new
          // position or length.
          g.fillRect(lastX, y, highlightWidth, getHeight());
        }

        String s = (across) ? puzzle.acrossClues[clueNumber][2] : puzzle.downClues[clueNumber][2];
        int _len = s.length();
        // Centres the word. For example, width 176 with 5 letters of 20 pixels gives x = (176 -
        // 100) / 2 = 38.
        x = (width - _len * cellSize) / 2;

        if (across) {
          FramePainter.paintFrame(g, x, y, _len * cellSize, getHeight(), CellStyles.blankNormal);
        } else {
          FramePainter.paintFrame(g, x, y, _len * cellSize, getHeight(), CellStyles.blankDim);
        }

        // Remember the painted area so it can be cleared on the next repaint
        highlightWidth = _len * cellSize + 1;
        lastX = x;
        highlightFrame = CellStyles.blankCursor;
        // The cursor box sits one pixel inside the cursor cell's outline.
        FramePainter.paintFrame(g, x + cursor * cellSize + 1, y + 1, cellSize - 1, cellSize - 1, highlightFrame);

        // Paint the answer into the cells
        drawAnswer(g);
      }
    }
  }

  /**
   * The offset argument becomes the cursor position within the word, and the field offset gets the
   * word's start Y. The cursor is not checked against the word's length.
   */
  public final void setCursor(boolean isAcross, int index, int offset) {
    boolean flag = true;

    clueNumber = index;
    across = isAcross;
    cursor = offset;

    if (isAcross) {
      startIndex = puzzle.getAcrossX(index);
      this.offset = puzzle.getAcrossY(index);
    } else {
      startIndex = puzzle.getDownX(index);
      this.offset = puzzle.getDownY(index);
    }

    setDirty(flag);
  }

  //------------------------------------

  // Paints the cell outlines, the clue number and the letters of the current word
  private void drawAnswer(Graphics g) {
    String s = (across) ? puzzle.acrossClues[clueNumber][2] : puzzle.downClues[clueNumber][2];
    int _len = s.length();
    g.setColor(0, 0, 0);
    // Each cell outline overlaps its neighbour's by one pixel, because the cells step by cellSize.
    for (int i = 0; i < _len; i++) {
      g.drawRect(x + i * cellSize, y, cellSize, cellSize);
    }

    int ypos = 0;
    Font font = null;
    // The clue label is drawn in the first cell's corner only while that cell is empty.
    String s2 = puzzle.getCellLabel(startIndex, offset);
    char c = puzzle.grid[startIndex][offset];
    if ((s2 != null) && (c == '.')) {
      ScreenManager.fontPlain.drawString(s2, g, x + 2, y + 2);
    }

    // The vertical position always uses the title font's height, for both directions.
    ypos = (cellSize - ScreenManager.fontTitle.getHeight()) / 2 + 1;
    if (across) {
      for (int i = 0; i < _len; i++) {
        c = puzzle.grid[startIndex + i][offset];
        // The cursor cell uses a different font, but centring still uses the title font's
        // character width.
        if (cursor == i) {
          font = ScreenManager.fontSmall;
          if (c != '.') {
            font.drawChar(c, g, (cellSize - ScreenManager.fontTitle.charWidth(c)) / 2 + 1 + x + i * cellSize, y + ypos);
          }
        } else {
          font = ScreenManager.fontTitle;
          if (c != '.') {
            font.drawChar(c, g, (cellSize - ScreenManager.fontTitle.charWidth(c)) / 2 + 1 + x + i * cellSize, y + ypos);
          }
        }
      }
    } else {
      for (int i = 0; i < _len; i++) {
        // Down words step the second grid index, while across words step the first.
        c = puzzle.grid[startIndex][offset + i];
        if (cursor == i) {
          font = ScreenManager.fontCaption;
          if (c != '.') {
            font.drawChar(c, g, (cellSize - ScreenManager.fontLarge.charWidth(c)) / 2 + 1 + x + i * cellSize, y + ypos);
          }
        } else {
          font = ScreenManager.fontLarge;
          if (c != '.') {
            font.drawChar(c, g, (cellSize - ScreenManager.fontLarge.charWidth(c)) / 2 + 1 + x + i * cellSize, y + ypos);
          }
        }
      }
    }
  }

  //------------------------------------

  private void moveBack() {
    if (cursor != 0)
      cursor--;
  }

  //------------------------------------

  private void moveForward() {
    if (!isAtWordEnd())
      cursor++;
  }

  //------------------------------------

  private boolean isAtWordEnd() {
    boolean flag = false;

    String s = (across) ? puzzle.acrossClues[clueNumber][2] : puzzle.downClues[clueNumber][2];
    int _len = s.length();
    if (cursor == _len - 1) {
      flag = true;
    }

    return flag;
  }

  //------------------------------------

  private void writeLetter(char c) {
    if (across) {
      // Writes directly into the shared puzzle data, so entries are visible to every other view of
      // the puzzle.
      puzzle.grid[startIndex + cursor][offset] = c;
    } else {
      puzzle.grid[startIndex][offset + cursor] = c;
    }
  }
}
