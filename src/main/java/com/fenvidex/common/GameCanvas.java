package com.fenvidex.common;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * Full-screen canvas that repaints the current scene from its own loop thread
 */
public final class GameCanvas extends FullCanvas implements Runnable {

	/**
	 * The singleton-enforcing "blessed" instance of this class
	 */
	private static GameCanvas instance = null;

	/**
	 * The scene that should be rendered at any given moment. As long as this scene is valid, the canvas will
	 * continue to show animated non-pausing content.
	 */
	public static SoftkeyMenu currentScene;

	/**
	 * The number of milliseconds required to pass before the next animation frame swap. This assists in the
	 * creation of 'lazy' animations with indicators like spinners, which don't require 60 fps as other
	 * applications
	 */
	private int frameDelay;

	/**
	 * Whether the loop thread is running
	 */
	private boolean running = false;

	/**
	 * When set to TRUE, the loop thread stops
	 */
	private boolean stopRequested = false;

	/**
	 * The overlay pane, drawn centered over the current scene while it is shown
	 */
	public MenuScreen overlay = new MenuScreen();

	/**
	 * When set, repeated key events are ignored
	 */
	public boolean blockKeys = false;

	/**
	 * The thread running the animation loop
	 */
	private Thread loopThread = null;

	/**
	 * The loop thread starts as soon as the singleton is built.
	 */
	private GameCanvas(SoftkeyMenu scene, int fdelay) {
		this.frameDelay = fdelay;
		this.setScene(scene);
		this.setFullScreenMode(true);
		this.start();
	}

	/**
	 * Return the "An Animated Canvas" singleton instance
	 * @param initialScene the scene for this canvas to set as active
	 * @param fdelay The frame rate expressed as a frame-delay in milliseconds
	 */
	public static GameCanvas getInstance(SoftkeyMenu initialScene, int fdelay) {
		// Later calls ignore both arguments and return the existing instance.
		if (instance == null) {
			instance = new GameCanvas(initialScene, fdelay);
		}
		return instance;
	}

	public final void start() {
		if (!running) {
			running = true;
			loopThread = new Thread(this);
			loopThread.start();
		}
		// Cleared even while running, so a stop the loop has not yet seen is cancelled and the
		// same thread carries on.
		stopRequested = false;
	}

	public final void stop() {
		stopRequested = true;
	}

	public final void paint(Graphics g) {
		try {
			if (GameCanvas.currentScene == null) {
				// Nothing to draw without a scene
				return;
			}
			// While the overlay is shown, the scene repaints only when the overlay needs a
			// redraw; otherwise nothing is drawn.
			if (this.overlay.isVisible()) {
				if (this.overlay.needsRedraw()) {
					// Forces a full scene redraw under the overlay, which is centred, e.g. a
					// 200-wide overlay on a 240 screen sits at x 20.
					GameCanvas.currentScene.invalidate();
					GameCanvas.currentScene.paint(g);
					int x = (this.getWidth() - this.overlay.width) / 2;
					int y = (this.getHeight() - this.overlay.height) / 2;
					this.overlay.setPosition(x, y);
					this.overlay.paint(g);
					this.overlay.setNeedsRedraw(false);
					this.overlay.advanceFrame();
				}
				return;
			} else {
				GameCanvas.currentScene.paint(g);
			}
		} catch (Exception e) {
			System.out.println("ALEX --> AnimatedCanvas.paint: thread " + e);
			e.printStackTrace();
		}
	}

	/**
	 * Passes key presses to the overlay while it is shown, otherwise to the current scene.
	 */
	public final void keyPressed(int keyCode) {
		if (GameCanvas.currentScene != null) {
			if (!this.overlay.isVisible()) {
				// Outside the overlay, a press reaches the scene as handleKeyPressed, and a repeat
				// reaches it as handleHeldKey.
				GameCanvas.currentScene.handleKeyPressed(keyCode);
				return;
			} else {
				// map the key to its game action
				int gameAction = GameCanvas.instance.getGameAction(keyCode);

				// pass the key to the overlay
				this.overlay.handleKey(keyCode, gameAction);
				return;
			}
		}
	}

	public final void keyRepeated(int keyCode) {
		// blockKeys affects only repeats, not presses.
		if (this.blockKeys) {
			return;
		}
		if (GameCanvas.currentScene != null) {
			GameCanvas.currentScene.handleHeldKey(keyCode);
		}
	}

	/**
	 * Sets the "currentScene" by binding to the given "scene" object.
	 */
	public final void setScene(SoftkeyMenu inputScene) {
		// A null scene is ignored and the previous one stays current.
		if (inputScene != null) {
			GameCanvas.currentScene = inputScene;
			GameCanvas.currentScene.setScreen(this);
		}
	}

	/**
	 * The Loop.
	 */
	public final void run() {
		while (!stopRequested) {
			// Get the start time
			long startTime = System.currentTimeMillis();

			this.repaint();

			// Time left in this frame
			long timer = this.frameDelay - (System.currentTimeMillis() - startTime);

			// If the frame took too long, start the next one immediately
			if (timer < 0) {
				continue;
			}
			try {
				Thread.sleep(timer);
			} catch (InterruptedException e) {
			}
		}
		// Reset only after the loop exits, so start() cannot launch a second thread while one is
		// still running.
		running = false;
	}

	/**
	 * This begins/restarts the animated drawing loop for fluid frame-rate animation
	 */
	public final void showNotify() {
		this.start();
		// Assumes a scene has been set.
		GameCanvas.currentScene.invalidate();
	}

	/**
	 * This halts the animated drawing loop on the current thread
	 */
	public final void hideNotify() {
		this.stop();
	}

	/**
	 * This permanently halts the drawing loop and releases the singleton instance.
	 */
	public final void release() {
		// The thread is not interrupted. It exits at its next check, up to one frameDelay later.
		GameCanvas.instance = null;
		this.stopRequested = true;
		this.loopThread = null;
	}
}
