/*
 * Keeps a static cache of puzzles and reads their definitions and saved play from storage.
 * getPuzzle builds a puzzle on first request through createPuzzle, which loads the resource index
 * once, cuts that puzzle's text out of the resource and restores its saved grid and progress
 * digit. save writes each cached puzzle's grid and state back into the grids and progress records,
 * together with the settings record holding the current index and data. Settings, progress and
 * saved grids are read on first use and kept in static fields.
 */
package com.fenvidex.crossword.data;

import com.fenvidex.common.MiscUtils;
import com.fenvidex.common.PersistentStore;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class deals with storing puzzle data.
 *
 * Puzzle definitions are read from a single resource: a 3 digit index size,
 * the index text (one "key=offset,length" entry per line), then the puzzle data.
 *
 * Grid states, settings and progress are kept in persistent records.
 *
 */
public final class PuzzleStore {

	public static int puzzleCount = 10; // number of puzzles to solve
	public static int gridWidth = 13; // the maximum size of any grid width
	public static int gridHeight = 13; // the maximum size of any grid height

	private static int settingsKey = 2; // index of record containing last played puzzle etc.
	private static int progressKey = settingsKey + 1; // index of data containing whether puzzles are unsolved, in progress or solved

	public static Hashtable puzzles = new Hashtable(10); // loaded crossword puzzles, keyed by index

	/**
	 * -2 means the settings record has not been read yet; -1 means it was empty.
	 */
	private static int currentIndex = -2; // index of the current puzzle
	private static String currentData = null; // data saved after the current index in the settings record

	private static String progress; // string containing 1 char "progress" flag for each puzzle

	/**
	 * Contents of record 1: all saved grids back to back, gridWidth*gridHeight characters per
	 * puzzle, placed at puzzle number times that length.
	 */
	public static String savedGrids = null;

	/**
	 * Maps each puzzle key to its 'offset,length' text; null until loadPuzzleIndex runs.
	 */
	private static Hashtable puzzleIndex = null;
	/**
	 * Bytes before the puzzle data (the 3-digit header plus the index), added to every index
	 * offset.
	 */
	private static int dataOffset = 0;

	/**
	 * Looks up 'offset,length' for the key, e.g. '1200,845', skips offset plus dataOffset bytes
	 * into a fresh stream and reads length bytes as the puzzle text. Any exception is printed and
	 * null is returned.
	 */
	private static String readPuzzleText(String key) {
		String puzzleText = null;
		String text = (String) puzzleIndex.get(key);
		int offset = Integer.parseInt(text.substring(0, text.indexOf(",")));
		int length = Integer.parseInt(text.substring(text.indexOf(",") + 1, text.length()));

		InputStream inIndex = null;
		try {
			// Open file for reading

			inIndex = "".getClass().getResourceAsStream("/puzzles/data.txt");
			byte[] data = new byte[length];

			int charsRead = 0;

			inIndex.skip(offset + dataOffset);
			// A read may return fewer bytes than asked, so it loops until the buffer is full.
			while (charsRead < data.length) {
				charsRead += inIndex.read(data, charsRead, data.length - charsRead);
			}

			puzzleText = new String(data);

		} catch (Exception e) {
			System.out.println(e);
		} finally {
			if (inIndex != null) {
				try {
					inIndex.close();
				} catch (IOException ex) {
				}
			}
		}
		return puzzleText;
	}

	/**
	 * The 3-digit header gives the index length, so '042' means a 42-byte index and a dataOffset
	 * of 45.
	 */
	private static void loadPuzzleIndex() {

		InputStream inIndex = null;

		// open file for reading
		try {
			inIndex = "".getClass().getResourceAsStream("/puzzles/data.txt");
			byte[] headerData = new byte[3];

			int charsRead = 0;
			while (charsRead < headerData.length) {
				charsRead += inIndex.read(headerData, charsRead, headerData.length - charsRead);
			}

			String header = new String(headerData);
			int indexSize = Integer.parseInt(header);
			dataOffset = indexSize + 3;

			// read index size, then indexText and assign to puzzleIndex
			byte[] indexData = new byte[indexSize];
			charsRead = 0;
			while (charsRead < indexData.length) {
				charsRead += inIndex.read(indexData, charsRead, indexData.length - charsRead);
			}

			String indexText = new String(indexData);

			int idx = 0;
			puzzleIndex = new Hashtable();

			// Each line is 'key=value'; the key is trimmed, the value runs up to the newline, and
			// a last line with no newline ends the loop.
			while (idx < indexText.length()) {
				String key;
				String text;
				int e = indexText.indexOf("=", idx);
				int n = indexText.indexOf("\n", e);
				key = indexText.substring(idx, e);
				key = key.trim();

				if (n == -1) {
					text = indexText.substring(e + 1, indexText.length());
					puzzleIndex.put(key, text);
					break;
				}
				text = indexText.substring(e + 1, n);
				puzzleIndex.put(key, text);

				idx = n + 1;
			}
		} catch (Exception e) {
			System.out.println(e);
			e.printStackTrace();
		} finally {
			if (inIndex != null) {
				try {
					inIndex.close();
				} catch (IOException ex) {
				}
			}

		}
	}

	/**
	 * Only type 1 builds a puzzle; type 0 and any other value return null. The pieces from
	 * MiscUtils.split on '|' feed the constructor, then the saved grid and progress digit for slot
	 * i are applied.
	 */
	private static CrosswordPuzzle createPuzzle(int type, String key, int i, String name) {
		CrosswordPuzzle cp = null;
		switch (type) {
			case 0:
				break;
			case 1: // Real puzzle - read from the data file
				if (puzzleIndex == null) {
					loadPuzzleIndex();
				}
				String puzzleText = readPuzzleText(key);
				String[] puzzleData = MiscUtils.split(puzzleText, '|');
				cp = new CrosswordPuzzle(puzzleData, i, key, name);
				cp.setGrid(getGridText(i));
				cp.state = getSolvedState(i);
				break;
		}

		return cp;
	}

	/**
	 * Returns the slice for slot idx from record 1, loaded once; with 13 by 13 slots, idx 2 covers
	 * characters 338 to 506. A missing or empty record gives '', which setGrid turns into a blank
	 * grid.
	 */
	private static String getGridText(int idx) {
		if (savedGrids == null) {
			savedGrids = PersistentStore.loadRecord(1);
		}
		int itemLength = gridWidth * gridHeight;
		String result;
		if (savedGrids != null && !savedGrids.equals("")) {
			result = savedGrids.substring(idx * itemLength, (idx + 1) * itemLength);
		} else {
			result = "";
		}
		return result;
	}

	/**
	 * Loads the progress record once, defaulting to one '0' per puzzle, then writes each cached
	 * puzzle's current state into it before reading the digit for idx, so a cached puzzle's live
	 * state wins over the stored one.
	 */
	public static int getSolvedState(int idx) {
		if (progress == null) {
			progress = PersistentStore.loadRecord(progressKey);
		}
		if (progress == null || progress == "") {
			progress = "";
			for (int i = 0; i < puzzleCount; i++) {
				progress += "0";
			}
		}

		CrosswordPuzzle cp = null;
		Enumeration en = puzzles.elements();
		while (en.hasMoreElements()) {
			cp = (CrosswordPuzzle) en.nextElement();
			// Puzzle 3 in progress turns '0000000000' into '0001000000'.
			progress = progress.substring(0, cp.number) + cp.state + progress.substring(cp.number + 1, progress.length());
		}

		return Integer.parseInt(progress.charAt(idx) + "");
	}

	/**
	 * Reads the settings record on first use and fills both currentIndex and currentData from it.
	 */
	public static int getCurrentIndex() {
		if (currentIndex == -2) {
			String data = PersistentStore.loadRecord(settingsKey);
			if (!data.equals("")) {
				// The record is "index,data"; only the first comma splits, so "3,a,b"
				// gives index 3 and data "a,b".
				int i = data.indexOf(',');
				currentData = data.substring(i + 1);
				currentIndex = Integer.parseInt(data.substring(0, data.indexOf(',')));
			} else {
				currentIndex = -1;
				currentData = "";
			}
		}
		return currentIndex;
	}

	/**
	 * Only changes the cached value; save writes it out.
	 */
	public static void setCurrentIndex(int v) {
		currentIndex = v;
	}

	/**
	 * Same first-use read as getCurrentIndex, triggered here by currentData being null; whichever
	 * of the two runs first fills both fields.
	 */
	public static String getCurrentData() {
		if (currentData == null) {
			String data = PersistentStore.loadRecord(settingsKey);
			if (!data.equals("")) {
				int i = data.indexOf(',');
				currentData = data.substring(i + 1);
				currentIndex = Integer.parseInt(data.substring(0, data.indexOf(',')));
			} else {
				currentIndex = -1;
				currentData = "";
			}
		}
		return currentData;
	}

	public static void setCurrentData(String v) {
		currentData = v;
	}

	/**
	 * Merges every cached puzzle into the grids and progress strings, then writes record 1 and the
	 * settings and progress records.
	 */
	public static void save() {
		CrosswordPuzzle cp = null;
		Enumeration en = puzzles.elements();

		String puzzleState = PersistentStore.loadRecord(1);
		if (puzzleState == null || puzzleState == "") {
			int itemLength = gridWidth * gridHeight;
			for (int i = 0; i < (puzzleCount * itemLength); i++) {
				puzzleState += ".";
			}
		}

		if (progress == null || progress == "") {
			progress = "";
			for (int i = 0; i < puzzleCount; i++) {
				progress += "0";
			}
		}

		while (en.hasMoreElements()) {
			StringBuffer state = new StringBuffer();
			cp = (CrosswordPuzzle) en.nextElement();
			int itemLength = gridWidth * gridHeight;
			for (int y = 0; y < cp.height; y++) {
				for (int x = 0; x < cp.width; x++) {
					state.append(cp.grid[x][y]);
				}
			}
			int start = cp.number * itemLength;

			// Replaces the slot starting at number*gridWidth*gridHeight with the grid read row by
			// row, so puzzle 1 starts at 169; the rest of the string stays as loaded.
			puzzleState = puzzleState.substring(0, start) + state + puzzleState.substring(start + state.length(), puzzleState.length());

			progress = progress.substring(0, cp.number) + cp.state + progress.substring(cp.number + 1, progress.length());
		}

		PersistentStore.saveRecord(1, puzzleState);
		// Stored as 'index,data', the form getCurrentIndex and getCurrentData parse.
		PersistentStore.saveRecord(settingsKey, currentIndex + "," + currentData);
		PersistentStore.saveRecord(progressKey, progress);
	}

	/**
	 * Builds the key and display name from type and idx, so 'Coffee Time' with 0 gives 'coffee_0'
	 * and 'Coffee #1'; any other type uses the cryptic prefix.
	 */
	public static CrosswordPuzzle getPuzzle(String type, int idx) {
		CrosswordPuzzle cp = null;
		String key;
		String name;
		if (type.equals("Coffee Time")) {
			key = "coffee_" + idx;
			name = "Coffee #" + (idx + 1);
		} else {
			key = "cryptic_" + idx;
			name = "Cryptic #" + (idx + 1);
		}

		// The cache is keyed by idx alone, so the other type at the same idx is found here; its
		// key then differs, a new puzzle is built and it takes over the cached grid array.
		cp = (CrosswordPuzzle) puzzles.get(idx + "");
		CrosswordPuzzle puzzle = null;
		if (cp == null) {
			puzzle = createPuzzle(1, key, idx, name);
		} else {
			if (!cp.key.equals(key)) {
				puzzle = createPuzzle(1, key, idx, name);
				puzzle.grid = cp.grid;
			} else {
				return cp;
			}
		}

		puzzles.put(idx + "", puzzle);
		return puzzle;
	}

	/**
	 * Drops the cached puzzles by setting the table to null.
	 */
	public static void release() {
		puzzles = null;
	}

}
