/*
 * Runs the crossword app as a MIDlet and registers itself in AppState. startApp hands off to
 * AppState.controller. The first start() call runs init once, shows the splash through
 * ScreenManager and preloads puzzles; later calls resume the game canvas. pauseApp pauses that
 * canvas, and destroyApp closes the puzzle store, stops the canvas, resets the screen manager and
 * shuts AppState down, in that order.
 */
package com.fenvidex;

import app.AppState;

import com.fenvidex.common.Config;
import com.fenvidex.crossword.data.PuzzleStore;
import com.fenvidex.crossword.ui.ScreenManager;

import javax.microedition.midlet.MIDlet;

public class Crossword extends MIDlet {

	private ScreenManager screen;

	public boolean started;
	
	public Crossword() {
		AppState.midlet =  this;
	}
	
	private boolean initialized;
	
	public void init() {
		started = false;
		Config.appId = "EXAMPLECO_" + "Crossword";
	}

	public void start() {	
		if(!initialized) {
			initialized = true;
			init();
		}
		
		if (!started) {

	         screen = ScreenManager.getInstance(this);

	         screen.showSplash();

	         // Preloads indices 0 to 9 of the named puzzle set before started is set, so later
	         // start() calls skip this and only resume.
	         for (int i = 0; i < 10; i++) {

	            PuzzleStore.preload("Coffee Time", i);
	         }
	         
	         started = true;
	         
		} else {
			
			ScreenManager.gameCanvas.resume();
		}
		
	}

	public void pauseApp() {

		ScreenManager.gameCanvas.pause();
	}

	public void destroyApp(boolean unconditional) {

		PuzzleStore.close();
		PuzzleStore.release();

		if (ScreenManager.gameCanvas != null) {
			ScreenManager.gameCanvas.stop();
		}

		ScreenManager.reset();

		AppState.shutdown();
	}

	public void startApp() {
		AppState.controller.onStart();
	}
}
