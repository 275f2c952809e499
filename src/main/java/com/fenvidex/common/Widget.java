package com.fenvidex.common;

import javax.microedition.lcdui.Graphics;

/**
 * The Widget class is an abstract class that can be used to paint and handle
 * events from a graphical element in a screen.
 */

public abstract class Widget {

	/** The label of the widget, used when drawing it. */
	protected String label;

	/** Has the widget changed state? */
	private boolean changed;

	/** Can the widget take the selection? */
	private boolean focusable = false;

	/** Is the widget highlighted? */
	private boolean highlighted = false;

	/** Is the widget enabled? */
	protected boolean enabled = false;

	/** Has the widget asked its container to repaint the whole screen? */
	protected boolean repaintRequested = false;

	/** The current X position of the widget. */
	protected int posX;

	/** The current Y position of the widget. */
	protected int posY;
	
	/** The width of the widget. */
	protected int width;
	
	/** The height of the widget. */
	protected int height = 0;

	/** Does the widget need to be redrawn? */
	private boolean needsRedraw = false;

	public int alignment = 1;

	public String tooltip = null;

	/* Public methods */

	/**
	 * Returns the label of the widget.
	 */
	public final String getLabel() {
		return label;
	}

	/**
	 * The method that paints the widget and its animations to the canvas.
	 */
	public abstract void paint(Graphics g);

	/**
	 * The method that is called when a key is pressed and the widget is
	 * enabled. Each subclass will do something different with this.
	 * 
	 * @param keyCode
	 *            The keypress that triggered the event.
	 * @param gameAction
	 *            The game action of the keypress.
	 * @return A boolean indicating whether the widget handled the event.
	 */
	public abstract boolean handleKey(int keyCode, int gameAction);

	/**
	 * Paints the widget at the desirable position on the screen.
	 */
	public final void paintAt(Graphics g, int x, int y) {
		if (needsRedraw) {
			posX = x;
			posY = y;

			paint(g);

			/* Drawn; no redraw needed until something changes. */
			needsRedraw = false;
		}
	}
	
	/* Getter and setter methods */

	/**
	 * Is this widget enabled.
	 */
	public final boolean isEnabled() {
		return enabled;
	}

	/**
	 * Sets whether this widget is to be enabled.
	 */
	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Returns the height of the widget.
	 */
	public final int getHeight() {
		return height;
	}

	/**
	 * Sets the height of the widget.
	 */
	public final void setHeight(int h) {
		height = h;
	}
	
	/**
	 * Returns the width of the widget.
	 */
	public final int getWidth() {
		return width;
	}

	/**
	 * Sets the width of the widget.
	 */
	public final void setWidth(int w) {
		width = w;
	}

	/**
	 * Sets the position of the widget.
	 */
	public void setPosition(int x, int y) {
		posX = x;
		posY = y;
	}

	/**
	 * Returns the x position of the widget.
	 */
	public final int getX() {
		return posX;
	}

	/**
	 * Returns the y position of the widget.
	 */
	public final int getY() {
		return posY;
	}

	/**
	 * Has this widget been changed?
	 */
	public final boolean isChanged() {
		return changed;
	}

	/**
	 * Sets whether this widget has been changed.
	 */
	public void setChanged(boolean val) {
		changed = val;
	}

	public boolean needsRedraw() {
		return needsRedraw;
	}

	public void setNeedsRedraw(boolean draw) {
		needsRedraw = draw;
	}

	public boolean isFocusable() {
		return focusable;
	}

	public void setFocusable(boolean focusable) {
		this.focusable = focusable;

		if (!focusable) {
			highlighted = false;
		}
	}

	public boolean isHighlighted() {
		return highlighted;
	}

	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
		changed = true;
		setNeedsRedraw(true);
	}
	
	public final boolean dispatchKey(int keyCode, int gameAction) {
		
		if(enabled) {
			return handleKey(keyCode, gameAction);
		}
		
		return false;
	}
}
