/*
 * Plays puzzles in one emulated MIDlet, driving the game screen by keys and reading its grid,
 * cursor, overlay and store through reflection. openPuzzle first returns to the main menu through
 * ScreenManager, then walks New game, the puzzle list and the clue-set menu. That way a test
 * starts from a known screen, whatever the last one left. Tests run in name order on one shared
 * record store, so the first-time message may not show in later games, and they check overlayUp
 * before dismissing it. openPuzzle, selectPuzzle, option and cell also serve MenuIT and SaveIT.
 */
package com.fenvidex;

import static com.fenvidex.Emulator.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * One running MIDlet: play, the options menu, the clue list and resume. Each test
 * starts from the main menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayIT {

	@BeforeClass
	public static void startEmulator() throws Exception {
		// An empty memory store shared by all tests, so progress made in one test stays in place
		// for the next.
		start("memory");
	}

	/** Main menu, New game, the puzzle of that index, then the clue set of that index. */
	static Object openPuzzle(int puzzle, int type) throws Exception {
		// The null is wrapped in Object[] so varargs passes one null argument instead of a null
		// argument array; showMainMenu then resets from whatever screen the last test left.
		Object manager = call(type("crossword.ui.ScreenManager"), "getInstance", new Object[] { null });
		call(manager, "showMainMenu");
		waitFor("MainMenuScreen", 2000);
		key(FIRE);
		selectPuzzle(waitFor("PuzzleSelectScreen", 2000), puzzle);
		key(FIRE);
		Object types = waitFor("PuzzleTypeMenu", 2000);
		// coffeeItem is clue set 0, and the menu keeps its last selection, so DOWN is pressed only
		// when the lit item is the wrong set. Wanting set 1 while coffeeItem is lit gives true !=
		// false, so one press.
		if ((MenuIT.selected(types) == get(types, "coffeeItem")) != (type == 0))
			key(DOWN);
		key(FIRE);
		return waitFor("GameScreen", 2000);
	}

	/** Scrolls the puzzle list from wherever it stands to that puzzle. */
	static void selectPuzzle(Object select, int puzzle) throws Exception {
		int at = ((Integer) call(get(select, "puzzleList"), "selectedIndex")).intValue();
		// DOWN wraps over ten puzzles, so going from index 7 to index 2 takes (2 - 7 + 10) % 10 =
		// 5 presses, through 8, 9, 0 and 1.
		keys(DOWN, (puzzle - at + 10) % 10);
	}

	static Object overlay() throws Exception {
		return get(get(type("common.GameCanvas"), "instance"), "overlay");
	}

	static boolean overlayUp() throws Exception {
		return ((Boolean) call(overlay(), "isVisible")).booleanValue();
	}

	/** The cursor as "x,y" and the direction of its word. */
	static String at(Object grid) throws Exception {
		return get(grid, "cursorX") + "," + get(grid, "cursorY") + (((Boolean) get(grid, "across")).booleanValue() ? " across" : " down");
	}

	static char cell(Object game, int x, int y) throws Exception {
		// The grid is indexed [x][y] and holds '.' for an empty white cell.
		return ((char[][]) get(get(game, "puzzle"), "grid"))[x][y];
	}

	/** Opens Options and picks the entry of that label: UP steps from the bottom row. */
	static void option(Object game, String label) throws Exception {
		String[] labels = (String[]) get(game, "rightLabels");
		key(RIGHT_SOFT);
		// Presses UP once for each entry listed before the wanted label, so rightLabels runs from
		// the bottom row up; a label it lacks runs past the array end.
		for (int i = 0; !labels[i].equals(label); i++)
			key(UP);
		key(FIRE);
	}

	@Test
	public void a_playTypesLettersByMultiTapAndMovesOverWhiteCells() throws Exception {
		Object game = openPuzzle(0, 0);
		assertTrue("first-time message", overlayUp());
		// This DOWN only closes the message: the cursor is still on 0,0 across afterwards.
		key(DOWN);
		assertFalse(overlayUp());

		// coffee_0 in data.txt: rows TABLE, O.R.V, TWICE, A.N.N, LIGHT; it opens on 1 across
		Object grid = get(game, "grid");
		assertEquals("0,0 across", at(grid));
		// Two taps of key 2 inside the multi-tap time-out give the key's second letter.
		typeKeys("22");
		assertEquals('B', cell(game, 0, 0));
		typeKeys("2222");
		assertEquals("the key's letters wrap round", 'C', cell(game, 0, 0));
		// The '.' pause commits the letter before the next keys, and CLEAR then leaves cell 0,0
		// empty.
		typeKeys(".0");
		key(CLEAR);
		assertEquals('.', cell(game, 0, 0));
		assertEquals("Dining furniture (5)", get(get(game, "clueDisplay"), "text"));

		key(DOWN);
		assertEquals("a press across a word only turns the cursor", "0,0 down", at(grid));
		assertEquals("Sum of everything (5)", get(get(game, "clueDisplay"), "text"));
		key(DOWN);
		assertEquals("0,1 down", at(grid));
		key(RIGHT);
		assertEquals("the black cell at 1,1 is skipped", "2,1 down", at(grid));
		key(UP);
		key(UP);
		assertEquals("the top edge stops the cursor", "2,0 down", at(grid));
	}

	static String message() throws Exception {
		return get(get(get(overlay(), "panel"), "textBox"), "internalBuffer").toString();
	}

	@Test
	public void b_optionsCheckRevealSolveClearAndSwitchClues() throws Exception {
		Object game = openPuzzle(1, 0);
		if (overlayUp())
			key(FIRE); // the first-time message when this test runs alone
		Object puzzle = get(game, "puzzle"), grid = get(game, "grid");
		int x = ((Integer) get(grid, "cursorX")).intValue(), y = ((Integer) get(grid, "cursorY")).intValue();

		option(game, "Check answers");
		assertTrue(overlayUp());
		assertEquals("You have none right.\n\nNot a sausage.\n\nYou probably didn't mean to press that :-)", message());
		key(FIRE);
		assertFalse(overlayUp());

		option(game, "Reveal letter");
		assertEquals(call(puzzle, "getSolutionChar", x, y), cell(game, x, y));
		option(game, "Reveal word");
		String[] first = ((String[][]) get(puzzle, "acrossClues"))[0];
		for (int i = 0; i < first[2].length(); i++)
			assertEquals(first[2].charAt(i), cell(game, x + i, y));

		// Solve asks a question; LEFT moves the lit button and FIRE confirms.
		option(game, "Solve puzzle");
		key(LEFT);
		key(FIRE);
		assertTrue(((Boolean) call(puzzle, "isComplete")).booleanValue());
		option(game, "Check answers"); // a message after a question leaves out its button row
		assertEquals(get(get(overlay(), "panel"), "height"), get(overlay(), "height"));
		key(FIRE);

		option(game, "Clear puzzle");
		key(LEFT);
		key(FIRE);
		assertEquals('.', cell(game, x, y));

		// Key 9 followed by a pause writes W into the start cell, so the switch can be seen to
		// keep entered letters.
		typeKeys("9.");
		option(game, "Switch clues");
		Object cryptic = get(game, "puzzle");
		assertEquals("cryptic_1", get(cryptic, "key"));
		assertEquals(get(puzzle, "solution"), get(cryptic, "solution"));
		assertEquals('W', cell(game, x, y));
		String[][] crypticAcross = (String[][]) get(cryptic, "acrossClues");
		assertEquals(crypticAcross[0][1], get(get(game, "clueDisplay"), "text"));

		option(game, "Help");
		waitFor("InstructionsScreen", 2000);
		key(LEFT_SOFT);
		assertSame(game, waitFor("GameScreen", 2000));
		option(game, "Save and Exit");
		assertTrue(overlayUp());
		key(FIRE); // No is lit first
		assertFalse(overlayUp());
		assertSame(game, scene());
		option(game, "Main Menu");
		waitFor("MainMenuScreen", 2000);
	}

	@Test
	public void c_cluesListSwitchesDirectionTypesIntoTheGridAndReturnsAtTheClue() throws Exception {
		Object game = openPuzzle(2, 0);
		if (overlayUp())
			key(FIRE);
		Object puzzle = get(game, "puzzle"), grid = get(game, "grid");
		key(LEFT_SOFT);
		Object clues = waitFor("CrosswordScreen", 2000);
		Object[] across = (Object[]) get(game, "acrossClues"), down = (Object[]) get(game, "downClues");
		assertSame(across[0], get(get(clues, "list"), "selectedItem"));

		key(RIGHT_SOFT);
		assertEquals(Boolean.FALSE, get(clues, "across"));
		assertSame(down[0], get(get(clues, "list"), "selectedItem"));
		key(DOWN);
		assertSame(down[1], get(get(clues, "list"), "selectedItem"));

		// Typing in the clue list writes into the grid at the start of down clue 1.
		typeKeys("22.");
		int x = ((Integer) call(puzzle, "getDownX", 1)).intValue(), y = ((Integer) call(puzzle, "getDownY", 1)).intValue();
		assertEquals('B', cell(game, x, y));

		key(LEFT_SOFT);
		assertSame(game, waitFor("GameScreen", 2000));
		assertEquals(Boolean.FALSE, get(grid, "across"));
		assertEquals(x, ((Integer) get(grid, "cursorX")).intValue());
		// The cursor comes back one row below the clue's start, the cell after the letter typed in
		// the list.
		assertEquals(y + 1, ((Integer) get(grid, "cursorY")).intValue());
		assertEquals(((String[][]) get(puzzle, "downClues"))[1][1], get(get(game, "clueDisplay"), "text"));
	}

	@Test
	public void d_resumeReopensTheLastPuzzleAtItsCursor() throws Exception {
		Object game = openPuzzle(3, 1);
		if (overlayUp())
			key(FIRE);
		Object grid = get(game, "grid");
		key(RIGHT);
		key(RIGHT);
		typeKeys("3");
		Object x = get(grid, "cursorX"), y = get(grid, "cursorY");
		option(game, "Main Menu");
		Object menu = waitFor("MainMenuScreen", 2000);
		assertSame(call(type("common.ImageCache"), "loadImage", "/ico-h-2.png"), get(get(menu, "resumeItem"), "backgroundImage"));
		key(RIGHT);
		key(FIRE);
		// Resume brings back the same GameScreen object, with its cursor where it was left.
		assertSame(game, waitFor("GameScreen", 2000));
		assertEquals("cryptic_3", get(get(game, "puzzle"), "key"));
		assertEquals(x, get(grid, "cursorX"));
		assertEquals(y, get(grid, "cursorY"));
	}
}
