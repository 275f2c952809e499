package com.fenvidex.common;

import javax.microedition.lcdui.Graphics;

/**
* The base class of all widgets.
*/
public abstract class Widget {

    /**
    * Is this widget enabled?
    */
    private boolean enabled = false;

    /**
    * Has this widget been touched (selected, by e.g. the user)?
    */
    private boolean touched = false;

    /**
    * Is this widget focused?
    */
    private boolean focused = false;

    /**
    * Does this widget handle input events?
    */
    public boolean handlesInput = false;

    /**
    * The x-coordinate of the top-left corner of the widget.
    */
    public int x;

    /**
    * The y-coordinate of the top-left corner of the widget.
    */
    public int y;

    /**
    * The width of the widget.
    */
    public int width;

    /**
    * The height of the widget.
    */
    public int height = 0;

    /**
    * Does this widget need to be redrawn?
    */
    private boolean needsRedraw = false;

    public boolean dismissed = false;

    public int align = 1;

    public String hint = null;

    public abstract boolean onKey(int key, int type);

    public abstract void paint(Graphics g);

    public String caption;

    public final String getCaption() {
        return caption;
    }

    /**
    * Render the widget at the specified position.
    */
    public final void renderAt(Graphics graphics, int x, int y) {
        if (needsRedraw) {
            this.x = x;
            this.y = y;
            paint(graphics);
            needsRedraw = false;
        }
    }

    public final boolean isHandlingInput() {
        return handlesInput;
    }

    /**
    * Set whether or not this widget should handle key input.
    *
    * @param handlingInput {@code true} to pass key events to {@link #onKey}; {@code false} to ignore them.
    */
    public final void setHandlesInput(boolean handlingInput) {
        this.handlesInput = handlingInput;
    }

    public final int getHeight() {
        return height;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    public final int getWidth() {
        return width;
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final int getX() {
        return x;
    }

    public final int getY() {
        return y;
    }

    public final boolean isTouched() {
        return touched;
    }

    public void setTouched(boolean touched) {
        this.touched = touched;
    }

    public boolean needsRedraw() {
        return this.needsRedraw;
    }

    public void setNeedsRedraw(boolean needsRedraw) {
        this.needsRedraw = needsRedraw;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) this.focused = false;
    }

    public boolean isFocused() {
        return this.focused;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
        this.touched = true;
        setNeedsRedraw(true);
    }

    public final boolean dispatchKey(int key, int action) {
        if (handlesInput) return onKey(key, action);
        return false;
    }
}
