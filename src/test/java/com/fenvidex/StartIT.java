/*
 * Runs the MIDlet in the emulator and checks its start sequence and then its lifecycle.
 * NAME_ASCENDING ordering makes a_ run before b_, so b_ relies on the MIDlet that a_ launched with
 * the "memory" store and on the main menu it reached.
 */
package com.fenvidex;

import static com.fenvidex.Emulator.*;
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** The start, then the lifecycle (pause, resume, destroy), on the same MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartIT {

	@Test
	public void a_splashThenLogoThenMainMenu() throws Exception {
		launch("memory");
		Object splash = waitFor("SplashScreen", 5000);
		assertEquals(0xFFFFFF, get(splash, "background"));
		long shown = System.currentTimeMillis();
		Object first = get(splash, "image");
		assertNotNull(first);
		// Polls every 20 ms until the splash swaps its first image, giving up after 3 seconds so
		// the assertSame below fails instead of hanging.
		while (get(splash, "image") == first && System.currentTimeMillis() - shown < 3000)
			Thread.sleep(20);
		assertSame(get(splash, "fadeImage"), get(splash, "image"));
		waitFor("MainMenuScreen", 5000);
		assertTrue(System.currentTimeMillis() - shown >= 1000);
	}

	@Test
	public void b_pauseStopsTheLoopStartResumesItAndDestroySaves() throws Exception {
		Object menu = waitFor("MainMenuScreen", 10000);
		Object canvas = get(type("common.GameCanvas"), "instance");
		MIDletBridge.getMIDletAccess().pauseApp();
		Thread.sleep(300);
		assertEquals(Boolean.FALSE, get(canvas, "running"));
		MIDletBridge.getMIDletAccess().startApp();
		Thread.sleep(300);
		assertEquals(Boolean.TRUE, get(canvas, "running"));
		assertSame(menu, scene());

		Class store = type("common.PersistentStore");
		// Record 3 is checked empty first, so the later value can only come from destroyApp(true)
		// writing it.
		assertEquals("", call(store, "loadRecord", 3));
		MIDletBridge.getMIDletAccess().destroyApp(true);
		assertEquals("0000000000", call(store, "loadRecord", 3));
		assertEquals("-1,", call(store, "loadRecord", 2));
	}
}
