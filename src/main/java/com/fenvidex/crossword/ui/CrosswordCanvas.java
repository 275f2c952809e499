package com.fenvidex.crossword.ui;

import com.fenvidex.common.FrameAnimation;
import com.fenvidex.common.ImageFont;
import com.fenvidex.common.MiscUtils;
import com.fenvidex.common.SoftkeyMenu;
import com.fenvidex.common.TextInput;
import com.fenvidex.crossword.data.CrosswordPuzzle;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class CrosswordCanvas extends FrameAnimation {
	long lastTime;
	private int keyState = 0;
	boolean redraw = false;
	private int repeatCount;
	private long lastKeyTime;
	private long lastKey;
	private boolean repeating;
	int repeatLimit;
	char[][] letters;
	public int clueIndex;
	/// Size of each cell (square) in the grid
	protected int cellSize;
	/// At what X co-ordinate the puzzle grid starts
	public int originX;
	/// At what Y co-ordinate the puzzle grid starts
	private int originY;
	/// X and Y co-ordinates of the cursor in the grid
	public int cursorX, cursorY = 0;
	public boolean across = true;
	int[] cursorColors;
	GameScreen owner;
	/// The puzzle shown in the grid
	private CrosswordPuzzle puzzle;

	/**
	 * Construct a new crossword canvas from a puzzle and a GameScreen object
	 * 
	 * @param owner
	 * @param puzzle
	 */
	public CrosswordCanvas(GameScreen owner, CrosswordPuzzle puzzle) {
		super(new int[]
		{ 0 }, new int[]
		{ 1, 0 }, 100L);
		this.owner = owner;
		this.puzzle = puzzle;
		repeatLimit = 4;
		letters = TextInput.upperKeypad;
		enabled = true;
		cursorX = puzzle.firstCellX;
		cursorY = puzzle.firstCellY;
		if (hasDown()) {
			across = false;
		}
		if (hasAcross()) {
			across = true;
		}
		setAnimationEnabled(false);
	}

	/**
	 * Set the puzzle
	 * 
	 * @param p
	 */
	public final void setPuzzle(CrosswordPuzzle p) {
		puzzle = p;

	}

	/**
	 * Lay out the board (determine the cell size and origin)
	 */
	public final void layoutBoard() {
		int scaleX = width / puzzle.width;
		int scaleY = height / puzzle.height;
		cellSize = scaleX > scaleY ? scaleY : scaleX;
		originX = (width - cellSize * puzzle.height) / 2;
		originY = (height - puzzle.height * cellSize) / 2;
		originX = 0;
		originY = 0;
		width = cellSize * puzzle.width;
		height = cellSize * puzzle.height;
		width++;
		height++;
	}

	public final void paint(Graphics g) {
		originX = posX;
		originY = posY;
		lastTime = System.currentTimeMillis();
		if (this.lastTime - this.lastKeyTime > 1000) {
			if (keyState == 2)
			{
				nextCell();
				keyState = 0;
				repeatCount = 0;
				repeating = false;
				redraw = true;
				setNeedsRedraw(true);
				setAnimationEnabled(false);
			}
		}
		if (this.needsRedraw() || redraw == true) {
			setNeedsRedraw(false);
			redraw = false;
			paintBlocks(g);
			paintHighlight(g);
			paintGrid(g);
			paintCursor(g);
			paintNumbers(g);
			paintLetters(g);
			owner.setHint(puzzle.title);
			owner.clueDisplay.setNeedsRedraw(true);
			owner.clueDisplay.paint(g);
		}
	}

	/**
	 * Color the black boxes one color
	 * 
	 * @param g
	 */
	private void paintBlocks(Graphics g) {
		int boxWidth = puzzle.width * cellSize - 1;
		int boxHeight = cellSize - 1;
		// fill in the grid with the main grid background color
		for (int y = 0; y < puzzle.height; y++) {
			MiscUtils.drawGradientBar(g, originX + 1, originY + y * cellSize + 1, boxWidth, boxHeight, Palette.emptyColors);
		}
		g.setColor(0, 0, 0);

		// fill in the block cells in black
		for (int y = 0; y < puzzle.height; y++) {
			for (int x = 0; x < puzzle.width; x++) {
				if (puzzle.solution.charAt(x + y * puzzle.height) == '.') {
					g.fillRect(originX + x * cellSize, originY + y * cellSize, cellSize + 1, cellSize + 1);
				}
			}
		}
	}

	/**
	 * Paint the grid lines
	 * 
	 * @param g
	 */
	private void paintGrid(Graphics g) {
		g.setColor(0, 0, 0);
		for (int y = 0; y <= puzzle.height; y++) {
			g.drawLine(originX, originY + y * cellSize, originX + cellSize * puzzle.width - 1, originY + y * cellSize);
		}
		for (int x = 0; x <= puzzle.width; x++) {
			g.drawLine(originX + x * cellSize, originY, originX + x * cellSize, originY + cellSize * puzzle.height - 1);
		}
	}

	/**
	 * Paint all the numbers on the grid that correspond to clue references.
	 * 
	 * @param g
	 */
	private void paintNumbers(Graphics g) {
		for (int y = 0; y < puzzle.height; y++) {
			for (int x = 0; x < puzzle.width; x++) {
				String number = puzzle.getCellNumber(x, y);
				char cell = puzzle.grid[x][y];
				if (number != null && cell == '.') {
					ScreenManager.smallFont.drawString(number, g, originX + x * cellSize + 2, originY + y * cellSize + 2);
				}
			}
		}
	}

	/**
	 * Paint the cursor
	 * 
	 * @param g
	 */
	private void paintCursor(Graphics g) {
		cursorColors = Palette.cellColors;
		MiscUtils.drawGradientBar(g, originX + cursorX * cellSize + 1, originY + cursorY * cellSize + 1, cellSize - 1, cellSize - 1, cursorColors);
	}

	/**
	 * Handle a key press: letter entry on the number keys, cursor movement on game actions.
	 */
	public final boolean handleKey(int keyCode, int gameAction) {
		boolean handled = false;
		lastTime = System.currentTimeMillis();
		boolean newKey = false;
		

		if (lastKey == keyCode) {
			if (lastTime - lastKeyTime > 1000) {
				repeatCount = 0;
				repeating = false;
			} else {
				repeatCount++;
			}
		} else {
			newKey = true;
			repeatCount = 0;
			repeating = false;
		}

		if (repeatCount >= repeatLimit) {
			repeatCount = 0;
			repeating = true;
		}

		lastKeyTime = lastTime;
		lastKey = keyCode;

		if (keyCode == Canvas.KEY_NUM0 || keyCode == SoftkeyMenu.clearKeyCode) {
			putChar('.');
			prevCell();
			keyState = 1;
			redraw = true;
			handled = true;
		}

		if (keyCode >= Canvas.KEY_NUM2 && keyCode <= Canvas.KEY_NUM9) {
			if (newKey && keyState == 2)
			{
				nextCell();
				keyState = 0;
			}
			if (repeatCount == 0 && repeating == false)
				putChar(letters[keyCode - Canvas.KEY_NUM0][0]);
			else {
				if (letters[keyCode - Canvas.KEY_NUM0][repeatCount] == '\0')
					repeatCount = 0;
				putChar(letters[keyCode - Canvas.KEY_NUM0][repeatCount]);
			}
			keyState = 2;
			setAnimationEnabled(true);
			if (puzzle.isComplete())
				owner.showAnswerCheck();
			redraw = true;
			handled = true;
		} else {
			keyState = 1;
			switch (gameAction) {
				case Canvas.UP:
					if (isBlockAbove()) {
						moveUp();
						setNeedsRedraw(true);
					} else if (hasDown() == false) {
						moveUp();
					} else if (across == false) {
						moveUp();
						redraw = true;
					}
					if (across) setNeedsRedraw(true);
					across = false;
					if (hasDown() == false) across = true;
					handled = true;
					break;
				case Canvas.DOWN:
					if (isBlockBelow()) {
						moveDown();
						setNeedsRedraw(true);
					} else if (across == false) {
						moveDown();
						redraw = true;
					}
					if (across) setNeedsRedraw(true);
					across = false;
					if (hasDown() == false) across = true;
					handled = true;
					break;
				case Canvas.LEFT:
					if (isBlockLeft()) {
						moveLeft();
						setNeedsRedraw(true);
					} else if (across) {
						moveLeft();
						redraw = true;
					}
					if (across == false) setNeedsRedraw(true);
					across = true;

					if (hasAcross() == false) across = false;
					handled = true;
					break;

				case Canvas.RIGHT:
					if (isBlockRight()) {
						moveRight();
						setNeedsRedraw(true);
					} else if (across) {
						moveRight();
						redraw = true;
					}
					if (across == false) setNeedsRedraw(true);
					across = true;
					if (hasAcross() == false) {
						across = false;
						if (across == false) setNeedsRedraw(true);
					}
					handled = true;
					break;

				case Canvas.FIRE:
					if (across) {
						if (hasDown()) across = false;
						else {
							handled = true;
							break;
						}
					} else {
						if (hasAcross()) across = true;
						else {
							handled = true;
							break;
						}
					}
					setNeedsRedraw(true);
					handled = true;
					break;
			}
		}
		if (handled) {
			owner.selectClue(across, puzzle.getClueIndex(across, cursorX, cursorY));
			setNeedsRedraw(true);
		}
		return handled;
	}

	/**
	 * Paint the letters on the board
	 * 
	 * @param g
	 */
	private void paintLetters(Graphics g) {
		int fontVOffset = (cellSize - ScreenManager.gridFont.getHeight()) / 2 + 1;
		ImageFont font;
		for (int y = 0; y < puzzle.height; y++) {
			for (int x = 0; x < puzzle.width; x++) {
				char c = puzzle.grid[x][y];
				if (c != '.') {
					int fontHOffset;
					if (across) {
						fontHOffset = (cellSize - ScreenManager.gridFont.charWidth(c)) / 2 + 1;
						if (cursorX == x && cursorY == y) {
							font = ScreenManager.gridFont;
						} else
							font = ScreenManager.gridFont;
					} else {
						fontHOffset = (cellSize - ScreenManager.gridFont.charWidth(c)) / 2 + 1;
						font = ScreenManager.gridFont;
					}

					font.drawChar(c, g, fontHOffset + originX + x * cellSize, fontVOffset + originY + y * cellSize);
				}
			}
		}
	}

	private void paintHighlight(Graphics g) {
		int length;
		{
			clueIndex = puzzle.getClueIndex(across, cursorX, cursorY);
	
			if (across) {
				length = puzzle.acrossClues[clueIndex][2].length();
				int startX = puzzle.getAcrossX(clueIndex);
				MiscUtils.drawGradientBar(g, originX + 1 + startX * cellSize, originY + 1 + cursorY * cellSize, cellSize * length - 1, cellSize - 1, Palette.focusColors);
			} else {
				length = puzzle.downClues[clueIndex][2].length();
				int startY = puzzle.getDownY(clueIndex);
				for (int i = 0; i < length; i++) {
					MiscUtils.drawGradientBar(g, originX + 1 + (cursorX) * cellSize, originY + 1 + (startY + i) * cellSize, cellSize - 1, cellSize - 1, Palette.highlightColors);
				}
			}
		}
	}

	/**
	 * Put char at cursorX, cursorY
	 * 
	 * @param c
	 */
	private void putChar(char c) {
		puzzle.grid[cursorX][cursorY] = c;
		puzzle.state = 1;
	}

	/**
	 * Is the next cell in the current direction a block?
	 * 
	 * @return
	 */
	private boolean isNextCellBlocked() {
		boolean blocked = false;
		int x, y;

		if (across) {
			x = findRight(cursorX + 1, cursorY);
			// the cell on the right is a block
			if (x != cursorX + 1)
				blocked = true;
		} else {
			y = findDown(cursorX, cursorY + 1);
			// the cell below is a block
			if (y != cursorY + 1)
				blocked = true;
		}
		return blocked;
	}

	/**
	 * Is the previous cell in the current direction a block?
	 * 
	 * @return
	 */
	private boolean isPrevCellBlocked() {
		boolean blocked = false;
		int x, y;

		if (across) {
			x = findLeft(cursorX - 1, cursorY);
			// the cell on the left is a block
			if (x != cursorX - 1)
				blocked = true;
		} else {
			y = findUp(cursorX, cursorY - 1);
			// the cell above is a block
			if (y != cursorY - 1)
				blocked = true;
		}
		return blocked;
	}

	/**
	 * Move the cursor to the next cell in the current orientation, unless that cell is a block
	 * 
	 */
	private void nextCell() {
		if (!isNextCellBlocked()) {
			// move along the current orientation
			if (across)
				moveRight();
			else
				moveDown();
		}
	}

	/**
	 * Move the cursor to the previous cell in the current orientation, unless that cell is a block
	 * 
	 */
	private void prevCell() {
		if (!isPrevCellBlocked()) {
			// move back along the current orientation
			if (across)
				moveLeft();
			else
				moveUp();
		}
	}

	private void moveUp() {
		int y;
		if ((y = findUp(cursorX, cursorY - 1)) != -1)
			cursorY = y;
	}

	private void moveDown() {
		int y;
		if ((y = findDown(cursorX, cursorY + 1)) != -1)
			cursorY = y;
	}

	private void moveLeft() {
		int x;
		if ((x = findLeft(cursorX - 1, cursorY)) != -1)
			cursorX = x;
	}

	private void moveRight() {
		int x;
		if ((x = findRight(cursorX + 1, cursorY)) != -1)
			cursorX = x;
	}

	private int findUp(int x, int y) {
		if (puzzle.getSolutionChar(x, y) != '.')
			return y;
		if (y < 0)
			return -1;
		return findUp(x, y - 1);
	}

	private int findDown(int x, int y) {
		if (puzzle.getSolutionChar(x, y) != '.')
			return y;
		if (y >= puzzle.height)
			return -1;
		return findDown(x, y + 1);
	}

	private int findRight(int x, int y) {
		if (puzzle.getSolutionChar(x, y) != '.')
			return x;
		if (x >= puzzle.width)
			return -1;
		return findRight(x + 1, y);
	}

	private int findLeft(int x, int y) {
		if (puzzle.getSolutionChar(x, y) != '.')
			return x;
		if (x < 0)
			return -1;
		return findLeft(x - 1, y);
	}

	/**
	 * Is there a word across at cursorX, cursorY?
	 * 
	 * @return
	 */
	private boolean hasAcross() {
		if (puzzle.cellClueIndex[cursorX][cursorY][0] != -1)
			return true;
		return false;
	}

	/**
	 * Is there a word down at cursorX, cursorY?
	 * 
	 * @return
	 */
	private boolean hasDown() {
		if (puzzle.cellClueIndex[cursorX][cursorY][1] != -1)
			return true;
		return false;
	}

	/**
	 * Is the cell left of the cursor a block?
	 * 
	 * @return
	 */
	private boolean isBlockLeft() {
		if (cursorX - 1 < 0)
			return false;
		if (puzzle.getSolutionChar(cursorX - 1, cursorY) != '.')
			return false;
		return true;
	}

	/**
	 * Is the cell right of the cursor a block?
	 * 
	 * @return
	 */
	private boolean isBlockRight() {
		if (cursorX + 1 >= puzzle.width)
			return false;
		if (puzzle.getSolutionChar(cursorX + 1, cursorY) != '.')
			return false;
		return true;
	}

	private boolean isBlockAbove() {
		if (cursorY - 1 < 0)
			return false;
		if (puzzle.getSolutionChar(cursorX, cursorY - 1) != '.')
			return false;
		return true;
	}

	private boolean isBlockBelow() {
		if (cursorY + 1 >= puzzle.height)
			return false;
		if (puzzle.getSolutionChar(cursorX, cursorY + 1) != '.')
			return false;
		return true;
	}

	/**
	 * Place the cursor in the given clue, charIndex cells from its start. If charIndex is 0,
	 * the cursor is placed on the first character position.
	 * 
	 * @param across
	 *            true for an across clue, false for a down clue
	 * @param clueIndex
	 * @param charIndex
	 */
	public final void placeCursor(boolean across, int clueIndex, int charIndex) {
		this.clueIndex = clueIndex;
		this.across = across;
		if (across) {
			int x = charIndex + puzzle.getAcrossX(clueIndex);
			cursorY = puzzle.getAcrossY(clueIndex);
			if (x != -1 && x != 0)
				cursorX = x;
			else
				cursorX = puzzle.getAcrossX(clueIndex);
		} else {
			cursorX = puzzle.getDownX(clueIndex);
			int y = charIndex + puzzle.getDownY(clueIndex);
			if (y != -1 && y != 0)
				cursorY = y;
			else
				cursorY = puzzle.getDownY(clueIndex);
		}
	}
}
