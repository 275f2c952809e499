/*
 * Drives the main menu of one emulated MIDlet by key presses and checks its screens by reading
 * their fields through the Emulator helpers. The tests run in name order and share the menu scene
 * fetched once at class start. Each test must therefore end back on the main menu, so the next one
 * can start from it. selected and buttonsOf are also used by PlayIT and SaveIT.
 */
package com.fenvidex;

import static com.fenvidex.Emulator.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The main menu and the screens it opens, on a new record store: the menu grid, New game, the
 * puzzle type menu, Resume game, Tutorial, Help and About. Each test starts and ends on the main
 * menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuIT {

	/**
	 * Fetched once; the later assertSame checks pass only while the MIDlet keeps returning to this
	 * same scene object.
	 */
	static Object menu;

	@BeforeClass
	public static void startEmulator() throws Exception {
		// A memory record store begins empty, which the Resume test needs: no current puzzle and a
		// grey icon.
		menu = start("memory");
	}

	static Object selected(Object screen) throws Exception {
		// Indexes the screen's items Vector by its selectedIndex; both are looked up by field
		// name, so a rename in the game breaks every caller.
		return ((java.util.Vector) get(screen, "items")).elementAt(((Integer) get(screen, "selectedIndex")).intValue());
	}

	static int num(Object o, String field) throws Exception {
		return ((Integer) get(o, field)).intValue();
	}

	@Test
	public void a_mainMenuMovesOverTheGridAndNamesTheItem() throws Exception {
		Object[][] cells = (Object[][]) get(menu, "cells");
		// The row gap is the second row's top less the first row's bottom: rows at 40 and 90 with
		// height 44 give 6.
		int gap = num(cells[1][0], "posY") - num(cells[0][0], "posY") - num(cells[0][0], "height");
		assertEquals("the header sits one row gap into the panel", num(get(menu, "theme"), "offsetY") + gap, num(get(menu, "header"), "posY"));
		assertEquals("New game", get(selected(menu), "label"));
		key(RIGHT);
		assertEquals("Resume game", get(get(menu, "detail"), "text"));
		key(DOWN);
		assertEquals("Help", get(selected(menu), "label"));
		assertEquals("Help", get(get(menu, "detail"), "text"));
		// From Help the column goes on to the bottom row, and the next press wraps to the top,
		// landing on Resume game again.
		key(DOWN);
		key(DOWN);
		assertEquals("Resume game", get(selected(menu), "label"));
		// LEFT returns to New game, so FIRE opens the puzzle list.
		key(LEFT);
		key(FIRE);
		waitFor("PuzzleSelectScreen", 2000);
		key(LEFT_SOFT);
		waitFor("MainMenuScreen", 2000);
	}

	@Test
	public void b_resumeWithNothingStoredIsGreyAndDoesNothing() throws Exception {
		// -1 is the store's index when no puzzle has been chosen.
		assertEquals(Integer.valueOf(-1), call(type("crossword.data.PuzzleStore"), "getCurrentIndex"));
		// assertSame needs ImageCache to hand back one instance per path.
		assertSame(call(type("common.ImageCache"), "loadImage", "/ico-h-2-grey.png"), get(get(menu, "resumeItem"), "backgroundImage"));
		key(RIGHT);
		key(FIRE);
		Thread.sleep(300);
		assertSame(menu, scene());
		// Puts the selection back on New game for the next test.
		key(LEFT);
	}

	static Object[] buttonsOf(Object select) throws Exception {
		return (Object[]) get(select, "puzzleButtons");
	}

	@Test
	public void c_newGameListsTenPuzzlesWithStatusAndWrapsRound() throws Exception {
		key(FIRE);
		Object select = waitFor("PuzzleSelectScreen", 2000);
		Object list = get(select, "puzzleList");
		assertSame(buttonsOf(select)[0], get(list, "selectedItem"));
		Object[] buttons = buttonsOf(select);
		assertEquals(10, buttons.length);
		assertEquals("Puzzle 10", get(buttons[9], "text"));
		assertEquals(Integer.valueOf(0), get(buttons[0], "status"));
		key(UP);
		assertSame(buttons[9], get(list, "selectedItem"));
		key(DOWN);
		assertSame(buttons[0], get(list, "selectedItem"));
		// The empty Widget array is wrapped in Object[] so varargs passes it as the single
		// argument to setItems; an empty list must leave nothing selected.
		call(list, "setItems", new Object[] { java.lang.reflect.Array.newInstance(type("common.Widget"), 0) });
		assertNull(get(list, "selectedItem"));
		call(list, "setItems", new Object[] { buttons });
		key(LEFT_SOFT);
		waitFor("MainMenuScreen", 2000);
	}

	@Test
	public void d_puzzleTypeOpensTheChosenClueSetWithBackAndMainMenu() throws Exception {
		key(FIRE);
		Object select = waitFor("PuzzleSelectScreen", 2000);
		PlayIT.selectPuzzle(select, 2);
		key(FIRE);
		Object types = waitFor("PuzzleTypeMenu", 2000);
		assertEquals(Integer.valueOf(2), call(type("crossword.data.PuzzleStore"), "getCurrentIndex"));
		key(LEFT_SOFT);
		assertSame(select, waitFor("PuzzleSelectScreen", 2000));
		key(FIRE);
		// The puzzle type menu object is reused, not rebuilt, across visits.
		assertSame(types, waitFor("PuzzleTypeMenu", 2000));
		key(RIGHT_SOFT);
		waitFor("MainMenuScreen", 2000);
		key(FIRE);
		waitFor("PuzzleSelectScreen", 2000);
		key(FIRE);
		assertSame(types, waitFor("PuzzleTypeMenu", 2000));
		// DOWN moves from the first clue set to the second, which opens the cryptic clues.
		key(DOWN);
		key(FIRE);
		Object game = waitFor("GameScreen", 2000);
		assertEquals("cryptic_2", get(get(game, "puzzle"), "key"));
		if (PlayIT.overlayUp())
			key(FIRE); // the first-time message
		PlayIT.option(game, "Main Menu");
		waitFor("MainMenuScreen", 2000);
	}

	/** Opens the main menu item at that index, scrolls its text down and goes back. */
	static Object scrollsAndGoesBack(int item, String screenName) throws Exception {
		call(menu, "selectCell", item);
		key(FIRE);
		Object screen = waitFor(screenName, 2000);
		Object text = ((java.util.Vector) get(screen, "items")).elementAt(0);
		keys(DOWN, 3);
		assertTrue(((Integer) get(text, "scrollTop")).intValue() > 0);
		key(UP);
		key(LEFT_SOFT);
		waitFor("MainMenuScreen", 2000);
		return text;
	}

	@Test
	public void e_tutorialScrolls() throws Exception {
		// Menu cell 2 opens HelpScreen, whose text starts with the tutorial heading.
		assertTrue(get(scrollsAndGoesBack(2, "HelpScreen"), "internalBuffer").toString().startsWith("Solving Crosswords"));
	}

	@Test
	public void f_helpScrolls() throws Exception {
		assertTrue(get(scrollsAndGoesBack(3, "InstructionsScreen"), "internalBuffer").toString().startsWith("Instructions"));
	}

	@Test
	public void g_aboutShowsTheSuiteVersionAndVendor() throws Exception {
		call(menu, "selectCell", 4);
		key(FIRE);
		Object about = waitFor("AboutScreen", 2000);
		String text = get(get(about, "aboutBox"), "internalBuffer").toString();
		assertTrue(text, text.indexOf("Version: 1.0.0.") != -1);
		assertTrue(text, text.indexOf("Vendor name: Fenvidex.") != -1);
		assertTrue(text, text.indexOf("Game Size: unknown") == -1);
		// the clear key rubs out none of the read-only text
		key(RIGHT);
		key(CLEAR);
		assertEquals(text, get(get(about, "aboutBox"), "internalBuffer").toString());
		key(LEFT_SOFT);
		waitFor("MainMenuScreen", 2000);
	}
}
