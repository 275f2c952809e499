package com.fenvidex;

import static com.fenvidex.Emulator.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 1: the splash on white, the logo after a second, the main menu after two. */
public class StartIT {

	@Test
	public void splashThenLogoThenMainMenu() throws Exception {
		launch("memory");
		Object splash = waitFor("SplashScreen", 5000);
		assertEquals(0xFFFFFF, get(splash, "background"));
		long shown = System.currentTimeMillis();
		Object first = get(splash, "image");
		assertNotNull(first);
		while (get(splash, "image") == first && System.currentTimeMillis() - shown < 3000)
			Thread.sleep(20);
		assertSame(get(splash, "fadeImage"), get(splash, "image"));
		waitFor("MainMenuScreen", 5000);
		assertTrue(System.currentTimeMillis() - shown >= 1000);
	}
}
