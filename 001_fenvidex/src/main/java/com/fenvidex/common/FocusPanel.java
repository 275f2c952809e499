/*
 * Lays out a horizontal row of widgets and keeps one of them focused. The constructor spreads the
 * items across the width and records their x offsets. paint calls update, which refreshes
 * CheckItem and OptionItem children that need it and then asks each child whether it changed; only
 * then does it draw the border and the items, with the focused one last. handleInput offers a key
 * to the focused item first, then optionally to a GridScreen listener. Otherwise LEFT and RIGHT
 * move focus with wrap-around, and FIRE sends the focused item's command to the listener.
 */
package com.fenvidex.common;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import com.fenvidex.crossword.ui.GridScreen;

public final class FocusPanel extends Widget {

	/**
	 * Either null or one of items; its index in items picks the offset it is painted at.
	 */
	public Widget focusedItem = null;

	private Vector items;

	private ActionHandler listener;

	private Graphics graphics;

	public int borderColor;

	/**
	 * 0 skips the border and 1 draws an outline with drawRect, which covers width+1 pixels, so
	 * width-1 is passed. Larger values draw four filled strips of this thickness inside the
	 * bounds.
	 */
	public int borderWidth;

	public boolean routesKeys;

	/**
	 * X offset of each item from posX, parallel to items by index.
	 */
	private int[] itemOffsets;

	/**
	 * Creates a row of the given items with the first one focused. The spare width is split into
	 * equal gaps before, between and after the items.
	 */
	public FocusPanel(int width, int height, Widget[] items, ActionHandler listener) {
		this.width = width;
		this.height = height;
		this.listener = listener;

		this.items = new Vector();
		this.itemOffsets = new int[items.length];

		// Example: width 100 with two 30-pixel items leaves 40 spare, so gap is 40 / 3 = 13 and
		// the offsets are 13 and 56.
		int gap = width;
		for (int i = 0; i < items.length; i++) {
			gap -= items[i].getWidth();
		}
		gap = gap / (items.length + 1);

		int x = gap;
		for (int i = 0; i < items.length; i++) {
			this.items.addElement(items[i]);
			itemOffsets[i] = x;
			x += items[i].getWidth() + gap;
		}

		// An empty array leaves focusedItem null, which also makes isFocusable return false.
		if (items.length > 0) {
			focusedItem = items[0];
		}

		setFocusable(true);
	}

	/**
	 * Returns true as soon as one child's update reports a change, so children after it are not
	 * updated on that call.
	 */
	public boolean update() {

		for (int i = 0; i < items.size(); i++) {
			
			final Object obj = items.elementAt(i);

			if(obj instanceof CheckItem) {
				final CheckItem item = (CheckItem) obj;
				if(item.needsRefresh()) {
					item.refresh();
				}
			} else if(obj instanceof OptionItem) {
				final OptionItem item = (OptionItem) obj;
				if(item.needsRefresh()) {
					item.refresh();
				}
			}
		}

		for (int i = 0; i < items.size(); i++) {

			final Widget item = (Widget) items.elementAt(i);
			if (item.update()) {
				return true;
			}
		}

		return false;
	}

	public void paint(Graphics graphics) {
		// Nothing is drawn unless a child reports a change; setChanged(false) afterwards clears
		// the flag on this panel and on every child.
		if (update()) {

			this.graphics = graphics;

			if(borderWidth > 0) {
				paintBorder();
			}

			paintItems();

			setChanged(false);
		}
	}

	private void paintBorder() {

		graphics.setColor(borderColor);

		if (borderWidth == 1) {
			graphics.drawRect(posX, posY, width - 1, height - 1);
		} else {
			graphics.fillRect(posX, posY, width, borderWidth);
			graphics.fillRect(posX, posY + height - borderWidth, width, borderWidth);
			graphics.fillRect(posX, posY + borderWidth, borderWidth, height - 2 * borderWidth);
			graphics.fillRect(posX + width - borderWidth, posY + borderWidth, borderWidth, height - 2 * borderWidth);
		}
	}

	private void paintItems() {
		for (int i = 0; i < items.size(); i++) {
			if((Widget) items.elementAt(i) != focusedItem) {
				((Widget) items.elementAt(i)).paint(graphics, posX + itemOffsets[i], posY);
			}
		}

		// the focused item is painted last so it lies on top
		if (focusedItem != null) {
			focusedItem.paint(graphics, posX + itemOffsets[this.focusedIndex()], posY);
		}
	}

	private int focusedIndex() {
		return items.indexOf(focusedItem);
	}

	public boolean handleInput(int keyCode, int gameAction) {
		boolean handled = false;

		if (focusedItem != null && focusedItem.handleInput(keyCode, gameAction)) {

			// The child's dirty flag is moved onto this panel and cleared on the child.
			if(focusedItem.dirty) {
				dirty = true;
				focusedItem.dirty = false;
				requestRepaint();
			}

			return true;
		}

		// With routesKeys, a GridScreen listener may take the key before LEFT or RIGHT moves focus.
		if(routesKeys
				&& listener instanceof GridScreen
				&& ((GridScreen) listener).handleKey(keyCode, gameAction)) {
			return true;
		}

		boolean focusChanged = false;

		if (focusedItem != null) {

			if (gameAction == Canvas.LEFT) {

				focusedItem.setHighlighted(false);
				focusedItem.setFocused(false);

				// A result of -1 means no item, the current one included, is focusable, and the
				// key is then reported unhandled.
				int nextIndex = this.focusedIndex();

				int previousIndex = findPreviousFocusable(nextIndex);

				if(previousIndex == -1) {
					return false;
				}

				focusedItem = (Widget) items.elementAt(previousIndex);

				focusedItem.setFocused(true);

				handled = true;
				focusChanged = true;

			} else if (gameAction == Canvas.RIGHT) {

				focusedItem.setHighlighted(false);
				focusedItem.setFocused(false);

				int nextIndex = this.focusedIndex();

				nextIndex = findNextFocusable(nextIndex);

				if(nextIndex == -1) {
					return false;
				}

				focusedItem = (Widget) items.elementAt(nextIndex);

				focusedItem.setFocused(true);

				handled = true;
				focusChanged = true;

			} else if (gameAction == Canvas.FIRE) {

				if(((Widget) focusedItem).command != null) {
					listener.performAction(((Widget) focusedItem).command);
				}

				handled = true;
			}
		}

		if (focusChanged) {

			if(listener != null && listener instanceof GridScreen) {
				((GridScreen) listener).onFocusChanged();
			}
			
			requestRepaint();
		}
		
		// Every key that gets this far marks the panel and all children changed, whether handled
		// or not.
		setChanged(true);
		
		return handled;
	}

	private void requestRepaint() {
		setChanged(true);
	}

	// searches backwards from the item before index, returns -1 if nothing is focusable
	private int findPreviousFocusable(int index) {
		// Example with 3 items: index 0 checks 2, 1, 0, then 2 again. Once the candidate drops
		// below zero it wraps round from the last index.
		int start = index - 1;
		if (start < 0) {
			start = items.size() - 1;
		}

		for (int step = 0; step <= items.size(); step++) {
			int candidate = start - step;
			if (candidate < 0) {
				candidate += items.size();
			}
			if (((Widget) items.elementAt(candidate)).isFocusable()) {
				return candidate;
			}
		}

		return -1;
	}

	// searches forwards from the item after index, returns -1 if nothing is focusable
	private int findNextFocusable(int index) {
		// Example with 3 items: index 2 checks 0, 1, 2, then 0 again.
		int start = index + 1;
		if (start >= items.size()) {
			start = 0;
		}

		for (int step = 0; step <= items.size(); step++) {
			int candidate = start + step;
			if (candidate >= items.size()) {
				candidate -= items.size();
			}
			if (((Widget) items.elementAt(candidate)).isFocusable()) {
				return candidate;
			}
		}

		return -1;
	}

	public void setChanged(boolean changed) {
		super.setChanged(changed);

		// we propagate this event down to the children
		for(int i=0;i<items.size();i++) {	
			((Widget) items.elementAt(i)).setChanged(changed);
		}
	}

	/**
	 * Both this widget's own focusable flag and a focused child are needed.
	 */
	public boolean isFocusable() {
		if (super.isFocusable() && focusedItem != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Only the focused child receives the new focus state; the other items keep theirs.
	 */
	public void setFocused(boolean focused) {
		super.setFocused(focused);
		if (focusedItem != null) {
			focusedItem.setFocused(focused);
		}
		setChanged(true);
	}
}
