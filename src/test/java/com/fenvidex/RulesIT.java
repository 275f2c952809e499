/*
 * Checks the puzzle model, the store, font wrapping and multi-tap entry by calling the game's
 * classes directly rather than through keys. The MIDlet is started only so that type can reach its
 * class loader, through which PuzzleStore also reads its data. Puzzles come from the store's
 * shared cache, so tests clear or reveal a grid before asserting on it. The save test empties the
 * store's cached fields to force a reload.
 */
package com.fenvidex;

import static com.fenvidex.Emulator.*;
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the game rests on, run on the game's own classes inside the emulator (PuzzleStore
 * reads its data through the MIDlet class loader): the puzzle data, numbering, checking and
 * reveals, the store's save and load, and multi-tap entry.
 */
public class RulesIT {

	static Class store;

	@BeforeClass
	public static void startEmulator() throws Exception {
		start("memory");
		store = type("crossword.data.PuzzleStore");
	}

	/**
	 * Clue sets are named "Coffee Time" and "Cryptic"; indexes run 0 to 9.
	 */
	static Object puzzle(String type, int i) throws Exception {
		return call(store, "getPuzzle", type, i);
	}

	/**
	 * Each clue row holds the number at [0], the clue text at [1] and the answer at [2], as the
	 * assertions below use them.
	 */
	static String[][] clues(Object puzzle, boolean across) throws Exception {
		return (String[][]) get(puzzle, across ? "acrossClues" : "downClues");
	}

	static int at(Object puzzle, String method, int i) throws Exception {
		return ((Integer) call(puzzle, method, i)).intValue();
	}

	static char[][] grid(Object puzzle) throws Exception {
		return (char[][]) get(puzzle, "grid");
	}

	@Test
	public void everyPuzzleLoadsNumbersItsCluesAndSolvesAndBothSetsShareTheGrid() throws Exception {
		for (int i = 0; i < 10; i++) {
			Object coffee = puzzle("Coffee Time", i);
			String solution = (String) get(coffee, "solution");
			String[][][] coffeeClues = { clues(coffee, true), clues(coffee, false) };
			Object cryptic = puzzle("Cryptic", i);
			assertEquals("cryptic_" + i, get(cryptic, "key"));
			assertEquals(solution, get(cryptic, "solution"));
			for (int d = 0; d < 2; d++) {
				String[][] c = clues(cryptic, d == 0);
				assertEquals(coffeeClues[d].length, c.length);
				for (int n = 0; n < c.length; n++) {
					assertEquals(coffeeClues[d][n][0], c[n][0]);
					assertEquals(coffeeClues[d][n][2], c[n][2]);
					// The two sets share numbers and answers, but never a clue text.
					assertFalse(coffeeClues[d][n][1].equals(c[n][1]));
					String start = d == 0 ? "Across" : "Down";
					// Builds getAcrossX/getAcrossY or getDownX/getDownY, so the number in each
					// clue's start cell must equal the clue's number.
					assertEquals(c[n][0], call(cryptic, "getCellNumber", at(cryptic, "get" + start + "X", n), at(cryptic, "get" + start + "Y", n)));
				}
			}
			call(cryptic, "revealAll");
			assertEquals(Boolean.TRUE, call(cryptic, "isComplete"));
			call(cryptic, "clearGrid");
			assertEquals(Boolean.FALSE, call(cryptic, "isComplete"));
		}
	}

	@Test
	public void statusMessageCountsTheCorrectAnswers() throws Exception {
		Object p = puzzle("Coffee Time", 1); // 5x5: three across and three down
		// clearGrid comes first, since this cached puzzle may hold letters from another test.
		call(p, "clearGrid");
		assertTrue(((String) call(p, "getStatusMessage")).startsWith("You have none right"));
		call(p, "revealClue", true, 0, 0);
		assertTrue(((String) call(p, "getStatusMessage")).startsWith("You have one correct answer"));
		call(p, "revealClue", true, 0, 2);
		// Two right out of six clues leaves 4 to solve.
		assertEquals("You have 2 correct, but there are still 4 clues to solve.", call(p, "getStatusMessage"));
		call(p, "revealClue", false, 0, 0);
		call(p, "revealClue", false, 2, 0);
		assertTrue(((String) call(p, "getStatusMessage")).startsWith("You're doing well - over halfway now. You have 4"));
		call(p, "revealAll");
		// Column 1, row 0 lies inside the first across answer but in no down answer, so exactly
		// one clue turns wrong.
		grid(p)[1][0] = 'Q'; // a cell of the first across answer alone
		assertTrue(((String) call(p, "getStatusMessage")).startsWith("So close!"));
		assertEquals(Boolean.FALSE, call(p, "isComplete"));
		call(p, "revealLetter", true, 1, 0);
		// Completing by reveal sets state 1; only the status message that reports the finished
		// grid moves it to 2.
		assertEquals(Integer.valueOf(1), get(p, "state"));
		assertTrue(((String) call(p, "getStatusMessage")).startsWith("Ta daaaa!"));
		assertEquals(Integer.valueOf(2), get(p, "state"));
	}

	@Test
	public void revealsFollowTheDirectionOfTheWord() throws Exception {
		Object p = puzzle("Coffee Time", 3); // 7x7
		call(p, "clearGrid");
		String down = clues(p, false)[1][2]; // the down answer in column 2
		call(p, "revealLetter", false, 2, 4);
		assertEquals(down.charAt(4), grid(p)[2][4]);
		// Only the asked cell is revealed; the one above it stays empty.
		assertEquals('.', grid(p)[2][3]);
		call(p, "revealClue", false, 2, 4);
		for (int y = 0; y < down.length(); y++)
			assertEquals(down.charAt(y), grid(p)[2][y]);
		assertEquals('.', grid(p)[3][4]);
		call(p, "clearGrid");
	}

	@Test
	public void saveKeepsEachPuzzlesGridAndProgressInItsOwnSlot() throws Exception {
		Object eight = puzzle("Coffee Time", 8), nine = puzzle("Cryptic", 9);
		call(eight, "clearGrid");
		call(nine, "revealAll");
		grid(eight)[6][6] = 'X';
		set(eight, "state", 1);
		call(store, "setCurrentIndex", 9);
		call(store, "setCurrentData", "Cryptic");
		// Saves puzzle 8 with its X and state 1, puzzle 9 solved, and the current index and clue
		// set.
		call(store, "save");

		// drop what is held in memory, as a new run starts
		set(store, "puzzles", new Hashtable());
		set(store, "savedGrids", null);
		set(store, "progress", null);
		set(store, "currentIndex", -2);
		set(store, "currentData", null);

		// With the cached fields cleared, each getter here has to read back from the record store.
		assertEquals(Integer.valueOf(9), call(store, "getCurrentIndex"));
		assertEquals("Cryptic", call(store, "getCurrentData"));
		assertEquals(Integer.valueOf(1), call(store, "getSolvedState", 8));
		assertEquals(Integer.valueOf(2), call(store, "getSolvedState", 9));
		assertEquals(Integer.valueOf(0), call(store, "getSolvedState", 7));
		Object reloaded = puzzle("Coffee Time", 8);
		assertEquals('X', grid(reloaded)[6][6]);
		assertEquals('.', grid(reloaded)[0][0]);
		assertEquals(Boolean.TRUE, call(puzzle("Cryptic", 9), "isComplete"));
	}

	@Test
	public void fontsMeasureTheTildeAndBreakLinesAtTags() throws Exception {
		Class fonts = type("common.ImageFont");
		assertTrue(((Integer) call(call(fonts, "getFont", 1), "stringWidth", "~")).intValue() > 0); // the small screens' symbol font
		Object font = call(fonts, "getFont", 0);
		// wrapText returns a Vector, and assertEquals compares it with a List element by element.
		// A newline and <br> each break a line, while spaces stay joined within 200 px.
		assertEquals(Arrays.asList("a", "b", "c d"), call(font, "wrapText", "a\nb<br>c d", 200, true));
		assertEquals(Arrays.asList("a b", "c"), call(font, "wrapText", "a b<br>c", 200, true));
		assertEquals(Arrays.asList("x", "", "y"), call(font, "wrapText", "x<p>y", 200, true));
	}

	@Test
	public void multiTapCyclesThroughTheLettersOfAKeyAndWraps() throws Exception {
		Object p = puzzle("Coffee Time", 0);
		call(p, "clearGrid");
		Object entry = type("crossword.ui.AnswerEntry").getConstructors()[0].newInstance(p, 240, 20);
		call(entry, "setWord", true, 0, 0);
		String[] presses = { "7", "77", "777", "7777", "77777", "2222", "99999" };
		char[] letters = { 'P', 'Q', 'R', 'S', 'P', 'A', 'W' };
		for (int i = 0; i < presses.length; i++) {
			call(entry, "handleKey", 0, 0); // another key ends the last letter
			for (int k = 0; k < presses[i].length(); k++)
				call(entry, "handleKey", (int) presses[i].charAt(k), 0);
			// Four taps of 7 give S and a fifth wraps to P; each round's letter lands on cell 0,0.
			assertEquals(presses[i], letters[i], grid(p)[0][0]);
		}
	}
}
