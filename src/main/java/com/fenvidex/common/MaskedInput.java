package com.fenvidex.common;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MaskedInput extends Widget {
	public TextLabel textLabel;
	public TextInput editor;

	// x position of the label
	private int labelX;

	// x position of the editor
	private int editorX;
	public String plainText;
	public boolean masked;
	private boolean pendingReset;

	/**
	 * Creates a labelled input around the given editor. The label is centred
	 * between labelX and editorX, the editor starts at editorX, and both sit on
	 * the row of the widget.
	 * 
	 * @param text
	 *            The label text
	 * @param font
	 *            The font of the label
	 * @param labelX
	 * @param editorX
	 * @param input
	 *            The editor that takes the keys
	 * @param hidden
	 *            Whether the text shows as one '*' per character while the
	 *            widget is not highlighted
	 */
	public MaskedInput(String text, ImageFont font, int labelX, int editorX, TextInput input, boolean hidden) {
		textLabel = new TextLabel(text, font, editorX - labelX);
		editor = input;
		this.labelX = labelX;
		this.editorX = editorX;
		plainText = input.getText();
		masked = hidden;
		width = editorX - labelX + input.getWidth();
		height = input.getHeight();
		setFocusable(true);
		// Starts unhighlighted, so a masked text shows as stars from the first paint.
		setHighlighted(false);
	}

	/**
	 * While masked, the first digit, left/right action or '#' clears the star display so
	 * typing starts fresh. pendingReset blocks further clears until the highlight is lost.
	 */
	public final boolean handleKey(int keyCode, int gameAction) {
		if (this.masked 
				&& ((keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) || Canvas.LEFT == gameAction || Canvas.RIGHT == gameAction || Canvas.KEY_POUND == keyCode)
				&& !this.pendingReset) {
			this.editor.setText("");
			this.pendingReset = true;
		}
		this.repaintRequested = true;
		return editor.handleKey(keyCode, gameAction);
	}

	public final boolean isFocusable() {
		// An editor in input mode 0 is never focusable.
		if (this.editor.getInputMode() == 0) {
			return false;
		} else {
			return super.isFocusable();
		}
	}

	/**
	 * Intercepts this method to also set the editor's focus state
	 */
	public final void setFocusable(boolean focusable) {
		super.setFocusable(focusable);
		this.editor.setFocusable(focusable);
	}
	
	/**
	 * Intercepts this method to also set the editor's highlighted state
	 */
	public final void setHighlighted(boolean isOn) {
		super.setHighlighted(isOn);
		this.editor.setHighlighted(isOn);
		
		if (this.masked) {
			if (isOn) {
				return;
			}
			// On losing the highlight, the editor text becomes plainText unless it still shows
			// stars, then it is replaced by one '*' per character.
			this.pendingReset = false;
			if (this.editor.getText().indexOf('*') == -1) {
				this.plainText = this.editor.getText();
			}
			String s = "";
			for (int i = 0; i < this.plainText.length(); i++) {
				s += "*";
			}
			this.editor.setText(s);
		}
	}

	public final void paint(Graphics g) {
		textLabel.setPosition(labelX, posY);
		// Label and editor share the row posY.
		editor.setPosition(editorX, posY);
		textLabel.paint(g);
		editor.paint(g);
	}
	
	public final boolean advanceFrame() {
		return editor.advanceFrame();
	}

	public final void setNeedsRedraw(boolean needsRedraw) {
		super.setNeedsRedraw(needsRedraw);
		this.textLabel.setNeedsRedraw(needsRedraw);
		this.editor.setNeedsRedraw(needsRedraw);
	}
	
	public final boolean needsRedraw() {
		if (super.needsRedraw() || this.textLabel.needsRedraw() || this.editor.needsRedraw()) {
			return true;
		}
		return false;
	}
	
	public final boolean isAnimating() {
		return this.editor.isAnimating();
	}
}
