package com.fenvidex;

import com.fenvidex.common.PersistentStore;
import com.fenvidex.crossword.data.PuzzleStore;
import com.fenvidex.crossword.ui.ScreenManager;

import javax.microedition.midlet.MIDlet;

public class Crossword extends MIDlet {
	
	private ScreenManager screen;
	/**
	 * startApp is called again after every pauseApp; this flag limits setup to the first call, and
	 * later calls only restart the display.
	 */
	public boolean started = false;

	public Crossword() 
	{
		// Name of the persistent store where game data is saved. 
		
		PersistentStore.storeName = "FENVIDEX_Crossword";
	}
	
	public void startApp() 
	{
		if (!started) 
		{
			// Initialise the screen manager and the display.
			screen = ScreenManager.getInstance(this);
			screen.showSplash();
			
			for (int n = 0; n < PuzzleStore.puzzleCount; n++)
			{
				// Requests puzzles 0 to 9 of this set once during startup.
				PuzzleStore.getPuzzle("Coffee Time", n);
			}
			
			started = true;
		}
		else ScreenManager.display.start();
	}

	public void pauseApp() 
	{
		ScreenManager.display.stop();
	}

	public void destroyApp(boolean unconditional) 
	{
		// write the updated data to the store
		PuzzleStore.save();
		
		// unload any puzzle data held in memory
		PuzzleStore.release();
		
		// ..the screen manager also contains the display manager. We want to de-allocate this too.
		if (ScreenManager.display!=null) ScreenManager.display.release();
		ScreenManager.clearInstance();
	}
}
