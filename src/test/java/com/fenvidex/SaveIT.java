package com.fenvidex;

import static com.fenvidex.Emulator.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Save and Exit writes the record store and ends the MIDlet, and a later run on
 * the same file record store shows the saved letters, the status icons and Resume.
 */
public class SaveIT {

	@Test
	public void saveAndExitThenALaterRunResumes() throws Exception {
		File home = Files.createTempDirectory("crossword").toFile();
		System.setProperty("user.home", home.getPath());
		Object menu = start("file");
		Object game = PlayIT.openPuzzle(4, 0);
		key(FIRE); // the first-time message
		key(RIGHT);
		typeKeys("44.");
		PlayIT.option(game, "Main Menu");
		waitFor("MainMenuScreen", 2000);

		call(menu, "selectCell", 5); // Save and Exit
		key(FIRE);
		assertTrue(PlayIT.overlayUp());
		key(FIRE); // No
		assertFalse(PlayIT.overlayUp());
		assertSame(menu, scene());
		key(FIRE);
		key(LEFT);
		Object midlet = MIDletBridge.getCurrentMIDlet();
		key(FIRE); // Yes
		Thread.sleep(500);
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());

		menu = start("file");
		assertSame(call(type("common.ImageCache"), "loadImage", "/ico-h-2.png"), get(get(menu, "resumeItem"), "backgroundImage"));
		key(FIRE);
		Object[] buttons = MenuIT.buttonsOf(waitFor("PuzzleSelectScreen", 2000));
		assertEquals(Integer.valueOf(1), get(buttons[4], "status"));
		assertEquals(Integer.valueOf(0), get(buttons[3], "status"));
		key(LEFT_SOFT);
		waitFor("MainMenuScreen", 2000);
		key(RIGHT);
		key(FIRE);
		game = waitFor("GameScreen", 2000);
		assertEquals("coffee_4", get(get(game, "puzzle"), "key"));
		assertEquals('H', PlayIT.cell(game, 1, 0));
	}
}
