/*
 * Parses one puzzle's text pieces into a square solution grid and tables of across and down clues,
 * then numbers the grid and holds the player's entries for checking. The constructor cuts the grid
 * from the first piece and reads triples of clue number, clue text and answer from the rest. It
 * then calls numberCells, which walks the grid row by row and, through assignClue, records where
 * each answer starts and which clue covers each cell. setGrid must run before the reveal, clear
 * and check methods, since each of them reads or writes grid; these methods also update state.
 */
package com.fenvidex.crossword.data;

import java.util.Hashtable;
import java.util.Vector;

/**
 * This class represents a crossword puzzle.
 *
 * It contains crossword data such as key, title, number and state.
 *
 * It also contains the data stored within the grid.
 *
 */
public final class CrosswordPuzzle {

	public int number = 0;
	public String key = "";
	public String title = "";
	/**
	 * Each row holds the clue number as text, the clue text and the answer with spaces removed, in
	 * the order the pieces give them.
	 */
	public String[][] downClues;
	public String[][] acrossClues;

	public int firstCellX; // x position of first numbered cell e.g. 1
	/**
	 * Stays -1 when no cell in the grid starts a word.
	 */
	public int firstCellY = -1; // y position of first numbered cell e.g. 1
	public boolean firstAcross; // does the first numbered cell have "across" clue
	public int width = 15; // grid width
	public int height = 15; // grid height

	public String solution; // the solution of the puzzle
	/**
	 * [x][y][0] is the row in acrossClues whose answer covers the cell and [x][y][1] the row in
	 * downClues; -1 means no answer in that direction.
	 */
	public int[][][] cellClueIndex;

	// this hashtable contains clue numbers (String) indexed by "x-y" coord of
	// cell
	// it contains the "first" cell of an "across" and a "down" clue
	public Hashtable cellNumbers = new Hashtable();

	/**
	 * Entry i holds the start cell of acrossClues[i] or downClues[i], filled in by assignClue
	 * while the grid is numbered.
	 */
	private int[] acrossX; // x position of clues "across" start
	private int[] acrossY; // y position of clues "across" start
	private int[] downX; // x position of clues "down" start
	private int[] downY; // y position of clues "down" start
	public char[][] grid; // stores the grid of characters as entered by the user
	public int state = 0; // 0 - unsolved; 1 - in progress; 2 - solved

	public CrosswordPuzzle(String[] data, int number, String key, String title) {
		this.key = key;
		this.title = title;
		this.number = number;
		// The first row has one more character before its newline, so the grid size is the newline
		// position minus one; a 13-cell row has its newline at 14. The grid is taken to be square.
		int size = data[0].indexOf('\n') - 1;
		this.width = size;
		this.height = size;

		// EXTRACT THE SOLUTION GRID
		StringBuffer solutionRows = new StringBuffer();

		for (int i = 0; i < size; i++) {
			// Each row spans size+2 characters and only the first size are kept; with size 13, row
			// 1 is characters 15 to 27.
			solutionRows.append(data[0].substring(i * (size + 2), (i + 1) * (size + 2) - 2));
		}

		solution = solutionRows.toString();

		Vector vAcross = new Vector(); // store the clues and solutions in vectors
		Vector vDown = new Vector();
		boolean across = true;
		// Pieces overlap: data[i] ends with a clue number on its last line, data[i+1] is the clue
		// text, and data[i+2] starts with the answer line and ends with the next clue number, so
		// it serves as data[i] on the next pass. Stopping two short keeps data[i+2] in range.
		for (int i = 0; i < data.length - 2; i += 2) {
			// "across" clues come first, until a "Down" heading is found
			// at this point just store the clue and answer

			int start = data[i].lastIndexOf('\n') + 1;
			int end = data[i].length();

			String clueNumber = data[i].substring(start, end);
			String clue = data[i + 1];
			String solution;
			int index = data[i + 2].indexOf('\n');
			solution = data[i + 2].substring(0, index);
			if (solution.indexOf(' ') != -1) {
				solution = stripSpaces(solution);
			}
			// Cuts the character just before the newline after spaces are gone, so 'ICE CREAM'
			// plus that character becomes 'ICECREAM'.
			solution = solution.substring(0, solution.length() - 1);
			if (across) {
				vAcross.addElement(clueNumber);
				vAcross.addElement(clue);
				vAcross.addElement(solution);
			} else {
				vDown.addElement(clueNumber);
				vDown.addElement(clue);
				vDown.addElement(solution);
			}

			// The heading is tested after the clue is stored, so the clue whose trailing piece
			// holds 'Down' still goes to the across list and only later clues go to vDown.
			if (data[i + 2].indexOf("Down") != -1) {
				across = false;
			}
		}

		// Now create arrays for easier access
		acrossClues = new String[vAcross.size() / 3][3];
		// Every three vector entries, number then clue then answer, become one row.
		for (int i = 0; i < vAcross.size() / 3; i++) {
			acrossClues[i][0] = (String) vAcross.elementAt(3 * i);
			acrossClues[i][1] = (String) vAcross.elementAt(3 * i + 1);
			acrossClues[i][2] = (String) vAcross.elementAt(3 * i + 2);
		}

		downClues = new String[vDown.size() / 3][3];
		for (int i = 0; i < vDown.size() / 3; i++) {
			downClues[i][0] = (String) vDown.elementAt(3 * i);
			downClues[i][1] = (String) vDown.elementAt(3 * i + 1);
			downClues[i][2] = (String) vDown.elementAt(3 * i + 2);
		}

		acrossX = new int[acrossClues.length];
		acrossY = new int[acrossClues.length];
		downX = new int[downClues.length];
		downY = new int[downClues.length];
		// Both slots of each cell start at -1 until numberCells assigns clues.
		cellClueIndex = new int[width][height][2];

		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				cellClueIndex[x][y][0] = -1;
				cellClueIndex[x][y][1] = -1;
			}
		}

		// Must come after the arrays above are created, because assignClue writes into them.
		this.numberCells();
	}

	/**
	 * Called with the number just given to cell (x, y); for each direction in which the cell
	 * starts a word (block or edge before it, open cell after it), finds the clue row with that
	 * number, stores its start and marks the answer's cells with that row index. If no row has the
	 * number, row 0 is used.
	 */
	private void assignClue(int x, int y, int clueNumber) {

		if (getSolutionChar(x - 1, y) == '.' && getSolutionChar(x + 1, y) != '.') {
			int clueIndex = 0;
			for (int i = 0; i < acrossClues.length; i++) {
				String n = acrossClues[i][0];
				if (n.equals(clueNumber + "")) {
					clueIndex = i;
					acrossX[i] = x;
					acrossY[i] = y;
				}
			}

			// Marks the answer's length of cells to the right; a 5-letter answer starting at x=2
			// marks x=2 to 6.
			for (int i = 0; i < acrossClues[clueIndex][2].length(); i++) {
				cellClueIndex[x + i][y][0] = clueIndex;
			}
		}

		if (getSolutionChar(x, y - 1) == '.' && getSolutionChar(x, y + 1) != '.') {
			int clueIndex = 0;
			for (int i = 0; i < downClues.length; i++) {
				String n = downClues[i][0];
				if (n.equals(clueNumber + "")) {
					clueIndex = i;
					downX[i] = x;
					downY[i] = y;
				}
			}

			for (int i = 0; i < downClues[clueIndex][2].length(); i++) {
				cellClueIndex[x][y + i][1] = clueIndex;
			}
		}

	}

	/**
	 * Numbers word starts in reading order: a cell gets the next number once even if it starts
	 * both an across and a down word, and assignClue then handles both directions.
	 */
	private void numberCells() {
		int n = 0;

		char c;
		for (int y = 0; y < height; y++) {

			for (int x = 0; x < width; x++) {
				c = getSolutionChar(x, y);
				if (c != '.') {
					// first check for "across" then "down"
					if (getSolutionChar(x - 1, y) == '.' && getSolutionChar(x + 1, y) != '.') {
						n++;
						cellNumbers.put(x + "-" + y, n + "");
						assignClue(x, y, n);
						// Number 1 is the first word start in reading order; its direction counts
						// as across whenever it starts an across word, even if it also starts a
						// down one.
						if (n == 1) {
							firstCellX = x;
							firstCellY = y;
							firstAcross = true;
						}
					} else if (getSolutionChar(x, y - 1) == '.' && getSolutionChar(x, y + 1) != '.') {
						n++;
						cellNumbers.put(x + "-" + y, n + "");
						assignClue(x, y, n);
						if (n == 1) {
							firstCellX = x;
							firstCellY = y;
							firstAcross = false;
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the clue number shown in the cell as text, or null when the cell starts no word.
	 */
	public final String getCellNumber(int x, int y) {
		return (String) cellNumbers.get(x + "-" + y);
	}

	/***
	 *
	 * @param x
	 * @param y
	 * @return character at specified coords in the solution grid
	 */
	public final char getSolutionChar(int x, int y) {
		// Coordinates outside the grid read as blocks ('.'), so word-start tests at the edges need
		// no special case.
		if (x < 0 || y < 0 || x > width - 1 || y > height - 1) {
			return '.';
		}
		// Rows are stored one after another with a stride of height, which equals width because
		// the constructor sets both to one size; on a 13-cell grid (4, 2) is character 30.
		return solution.charAt(x + y * height);
	}

	public final int getAcrossX(int n) {
		return acrossX[n];
	}

	public final int getAcrossY(int n) {
		return acrossY[n];
	}

	public final int getDownX(int n) {
		return downX[n];
	}

	public final int getDownY(int n) {
		return downY[n];
	}

	/**
	 * Removes spaces one at a time from the end, e.g. 'A B C' gives 'ABC'; text without spaces
	 * comes back as it is.
	 */
	private static String stripSpaces(String in) {
		String result = in;
		int idx = 0;
		while (idx != -1) {
			idx = result.lastIndexOf(' ');
			if (idx != -1) {
				result = result.substring(0, idx) + result.substring(idx + 1);
			}

		}
		return result;
	}

	/***
	 *
	 * @param text
	 *            a string containing blanks for unentered letters or one
	 *            character per cell.
	 */
	public final void setGrid(String text) {
		// Every cell starts empty ('.'), so an empty text leaves a blank grid.
		grid = new char[width][height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				grid[x][y] = '.';
			}
		}

		if (text.equals("")) {
			return;
		}

		char c;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Reads the text row by row with stride height, so it must hold at least
				// width*height characters; a '.' in it leaves the cell empty.
				c = text.charAt(x + y * height);
				if (c != '.') {
					grid[x][y] = c;
				}
			}
		}
	}

	/**
	 * Finds the clue covering the cell in the chosen direction and copies one letter, offset by
	 * the distance from the answer's start column (across) or start row (down); an across answer
	 * starting at x=3 gives letter 2 for cell x=5. Goes through setCell, so state becomes in
	 * progress.
	 */
	public final void revealLetter(boolean across, int x, int y) {
		int index = 0;
		String solution = null;
		int pos = 0;
		int start = 0;
		if (across) {
			index = cellClueIndex[x][y][0];
			start = getAcrossX(index);
			solution = acrossClues[index][2];
			pos = x;
		} else {
			index = cellClueIndex[x][y][1];
			start = getDownY(index);
			solution = downClues[index][2];
			pos = y;
		}

		setCell(solution.charAt(pos - start), x, y);
	}

	/**
	 * Writes the whole answer of the clue covering the cell in the chosen direction, leaving state
	 * unchanged.
	 */
	public final void revealClue(boolean across, int x, int y) {
		if (across) {
			int index = cellClueIndex[x][y][0];
			int start = getAcrossX(index);
			String solution = acrossClues[index][2];
			for (int i = 0; i < solution.length(); i++) {
				grid[start + i][y] = solution.charAt(i);
			}
		} else {
			int index = cellClueIndex[x][y][1];
			int start = getDownY(index);
			String solution = downClues[index][2];
			for (int i = 0; i < solution.length(); i++) {
				grid[x][start + i] = solution.charAt(i);
			}
		}
	}

	/**
	 * Writes every across answer, then every down answer, at its recorded start and marks the
	 * puzzle solved.
	 */
	public final void revealAll() {
		for (int i = 0; i < acrossClues.length; i++) {
			int x = getAcrossX(i);
			int y = getAcrossY(i);
			String solution = acrossClues[i][2];
			for (int j = 0; j < solution.length(); j++) {
				grid[x + j][y] = solution.charAt(j);
			}
		}

		for (int i = 0; i < downClues.length; i++) {
			int x = getDownX(i);
			int y = getDownY(i);
			String solution = downClues[i][2];
			for (int j = 0; j < solution.length(); j++) {
				grid[x][y + j] = solution.charAt(j);
			}
		}
		state = 2;
	}

	/**
	 * Empties every cell and resets state to unsolved.
	 */
	public final void clearGrid() {
		for (int x = 0; x < grid.length; x++) {
			for (int y = 0; y < grid[x].length; y++) {
				grid[x][y] = '.';
			}
		}
		state = 0;
	}

	private void setCell(char ch, int x, int y) {
		state = 1;
		grid[x][y] = ch;
	}

	/**
	 * First fails if any open cell is still empty, then compares every across and down answer with
	 * the letters read from its start cell; unlike getStatusMessage it never changes state.
	 */
	public final boolean isComplete() {

		char guess;
		char solution;

		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				guess = grid[x][y];
				solution = this.solution.charAt(x + (y * height));
				if (guess == '.' && solution != '.') {
					return false;
				}
			}
		}

		StringBuffer answer;
		for (int i = 0; i < acrossClues.length; i++) {
			String s = acrossClues[i][2];
			int x = getAcrossX(i);
			int y = getAcrossY(i);
			answer = new StringBuffer();
			for (int j = 0; j < s.length(); j++) {
				answer.append(grid[x + j][y]);
			}
			if (!answer.toString().equals(s)) {
				return false;
			}
		}

		for (int i = 0; i < downClues.length; i++) {
			String s = downClues[i][2];
			int x = getDownX(i);
			int y = getDownY(i);
			answer = new StringBuffer();
			for (int j = 0; j < s.length(); j++) {
				answer.append(grid[x][y + j]);
			}
			if (!answer.toString().equals(s)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Counts answers whose grid letters match and picks a message; branches are tested in order,
	 * so a puzzle with no clues counts as all correct and zero correct is handled before the
	 * division below.
	 */
	public final String getStatusMessage() {
		String message = "";

		int clues = acrossClues.length + downClues.length;
		int correct = 0;

		StringBuffer answer;
		for (int i = 0; i < acrossClues.length; i++) {
			String s = acrossClues[i][2];
			int x = getAcrossX(i);
			int y = getAcrossY(i);
			answer = new StringBuffer();
			for (int j = 0; j < s.length(); j++) {
				answer.append(grid[x + j][y]);
			}

			if (answer.toString().equals(s)) {
				correct++;
			}
		}

		for (int i = 0; i < downClues.length; i++) {
			String s = downClues[i][2];
			int x = getDownX(i);
			int y = getDownY(i);

			answer = new StringBuffer();
			for (int j = 0; j < s.length(); j++) {
				answer.append(grid[x][y + j]);
			}

			if (answer.toString().equals(s)) {
				correct++;
			}
		}
		if (correct == clues) {
			message = "Ta daaaa!\n\nYou've done it! I knew you could.\n\nHave a cup of tea and a digestive...or a Rich Tea.";
			// Getting every answer right here also marks the puzzle solved.
			state = 2;
		} else if (correct == 0) {
			message = "You have none right.\n\nNot a sausage.\n\nYou probably didn't mean to press that :-)";
		} else if (correct == clues - 1) {
			message = "So close! You only have to solve one more clue to complete the puzzle.";
		} else if (correct == 1) {
			message = "You have one correct answer. There's a way to go yet...";
		} else if (clues / correct < 2) {
			message = "You're doing well - over halfway now. You have " + correct
					+ " correct. Only " + (clues - correct) + " clues left to solve.";
		} else {
			message = "You have " + correct + " correct, but there are still " + (clues - correct) + " clues to solve.";
		}
		return message;
	}

	/**
	 * Returns the row in acrossClues or downClues for the cell, or -1 when no answer in that
	 * direction covers it.
	 */
	public final int getClueIndex(boolean across, int x, int y) {
		if (across) {
			return cellClueIndex[x][y][0];
		} else {
			return cellClueIndex[x][y][1];
		}
	}
}
