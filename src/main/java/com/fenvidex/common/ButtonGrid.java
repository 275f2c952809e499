package com.fenvidex.common;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Grid of equal-sized cells navigated with keypad digits or arrows. FIRE passes the selected
 * item's label to commandHandler. Layout happens lazily on the first paint.
 */
public final class ButtonGrid extends Widget {
	private int gridWidth;
	private int gridHeight;
	private Widget[][] cells;
	int rows;
	int columns;
	private int labelY;

	private boolean hasLabel;
	private boolean laidOut;

	/** grid items */
	private Vector items;

	/** receives the label of the chosen item */
	private ItemListener commandHandler;

	/** whether navigation wraps around the ends */
	private boolean wrap;

	/** skips painting the background */
	private boolean hidden;

	public Widget selected;
	protected int selectedIndex;
	private TextLabel selectionLabel;

	/** text style to use */
	private ImageFont textStyle;

	/** border width */
	public int borderWidth;

	/** border color */
	public int borderColor;

	/** background color */
	public int backgroundColor;

	/** background frame, painted instead of the background color */
	public BoxFrame background;

	/** dirty flag for the background */
	private boolean dirty;

	/**
	 * Creates a grid holding the items row by row, with the first item selected. The cells are
	 * placed on the first paint.
	 * 
	 * @param w
	 * @param h
	 * @param numColumns
	 *            the number of columns; the number of items is a multiple of it
	 * @param gridItems
	 *            the cells, all the size of the first one
	 * @param listener
	 *            the ItemListener that gets the label of the chosen item
	 * @param font
	 *            the font of the label below the cells
	 * @param showLabel
	 *            whether the label of the selected item is shown below the cells
	 * @param wrapAround
	 *            whether navigation wraps around the ends
	 * @param noBackground
	 *            skips painting the background
	 */
	public ButtonGrid(int w, int h, int numColumns, Widget[] gridItems, ItemListener listener, ImageFont font, boolean showLabel, boolean wrapAround, boolean noBackground) {
		width = w;
		height = h;
		columns = numColumns;
		rows = gridItems.length / numColumns;
		cells = new Widget[rows][columns];
		items = new Vector();
		for (int i = 0; i < gridItems.length; i++) {
			items.addElement(gridItems[i]);
			cells[i / columns][i % columns] = gridItems[i];
		}
		commandHandler = listener;
		textStyle = font;
		hasLabel = showLabel;
		// updateLabel already centres the label, so its text is drawn from its left edge.
		selectionLabel = new TextLabel("", font, 0);
		selectionLabel.align = 0;
		wrap = wrapAround;
		hidden = noBackground;
		backgroundColor = 0xffffff;
		selected = gridItems[0];
		setFocusable(true);
	}

	/**
	 * Every cell is assumed to be the size of cells[0][0]. Spare space is split into count + 1
	 * equal gaps. For example, width 100 with 3 columns 20 wide gives x = (100 - 60) / 4 = 10, so
	 * the cells sit at 10, 40 and 70.
	 */
	private void layout() {
		laidOut = true;
		gridWidth = cells[0][0].getWidth() * columns;
		gridHeight = cells[0][0].getHeight() * rows;
		// The label row is counted in gridHeight so the vertical gaps leave room for it.
		if (hasLabel && this.textStyle  != null ) gridHeight += this.textStyle .getHeight();

		int x = (width -  gridWidth) / (columns  +1);
		int y = (height - gridHeight) / (rows +1);

		int left = x;
		int top = y;

		for (int i=0; i<rows; ++i) {
			for (int j=0; j<columns; ++j) {
				Widget cell = cells[i][j];
				cell.setPosition(posX  + left, posY + top );
				left +=  cells[0][0].getWidth() +x;
			}
			top += y;
			top += cells[0][0].getHeight();
			left = x;
		}
		// This centres the label in the bottom gap. textStyle must be non-null here even when
		// hasLabel is false.
		labelY = height - (y + this.textStyle.getHeight()) / 2 - 1;
		updateLabel();
	}

	/**
	 * Walks backward to the nearest item whose isFocusable is true. It returns -1 at the start when
	 * wrap is off, or when no such item is found.
	 */
	private int findPrevFocusable(int index) {
		int prev = index - 1;
		if (prev < 0) {
			if (!wrap) {
				return -1;
			}
			prev = items.size() - 1;
		}

		for (int i = 0; i <= items.size(); i++) {
			int candidate = prev - i;
			if (candidate < 0) {
				if (wrap) {
					candidate += items.size();
				} else {
					return -1;
				}
			}
			Widget other = (Widget) items.elementAt(candidate);
			if (other.isFocusable()) {
				return candidate;
			}
		}
		return -1;
	}

	/**
	 * Find the next focusable item.
	 */
	private int findNextFocusable(int index) {
		int next = index + 1;
		if (next >= items.size()) {
			if (!wrap) {
				return -1;
			}
			next = 0;
		}

		for (int i = 0; i <= items.size(); i++) {
			int candidate = next + i;
			if (candidate >= items.size()) {
				if (wrap) {
					candidate -= items.size();
				} else {
					return -1;
				}
			}
			Widget other = (Widget) items.elementAt(candidate);
			if (other.isFocusable()) {
				return candidate;
			}
		}
		return -1;
	}

	/**
	 * Moves one row up. With wrap on at the top row, the result is returned directly. For example,
	 * with 9 items in 3 columns, index 1 gives 9 - 2 = 7.
	 */
	private int findAboveFocusable(int index) {
		int above = index - columns;
		if (above < 0) {
			if (wrap) {
				return items.size() + above;
			}
			return -1;
		}
		for (int i = 0; i <= items.size(); i += columns) {
			int candidate = above - i;
			if (candidate < 0)  {
				if (wrap) {
					candidate = items.size() + candidate;
				} else {
					return -1;
				}
			}
			Widget other = (Widget) items.elementAt(candidate);
			if (other.isFocusable()) {
				return candidate;
			}
		}
		return -1;
	}

	/**
	 * Moves one row down. With wrap on past the end, index 7 of 9 gives 10 % 9 = 1.
	 */
	private int findBelowFocusable(int index) {
		int below = index + columns;
		if (below >= items.size()) {
			if (wrap) {
				return below % items.size();
			}
			return -1;
		}
		for (int i = 0; i <= items.size(); i += columns) {
			int candidate = below + i;
			if (candidate >= items.size())  {
				if (wrap) {
					candidate = candidate % items.size();
				} else {
					return -1;
				}
			}
			Widget other = (Widget) items.elementAt(candidate);
			if (other.isFocusable()) {
				return candidate;
			}
		}
		return -1;
	}

	public final boolean handleKey(int keyState, int gameAction) {

		boolean handled = false;

		// Keys 1 to 9 pick indexes 0 to 8. An out-of-range or unfocusable target keeps the
		// previous selection, which is highlighted again.
		if (keyState >= Canvas.KEY_NUM1 && keyState <= Canvas.KEY_NUM9) {
			selected.setChanged(false);
			selected.setHighlighted(false);
			if (keyState == Canvas.KEY_NUM1) { selectIndex(0); }
			else if (keyState == Canvas.KEY_NUM2) { selectIndex(1); }
			else if (keyState == Canvas.KEY_NUM3) { selectIndex(2); }
			else if (keyState == Canvas.KEY_NUM4) { selectIndex(3); }
			else if (keyState == Canvas.KEY_NUM5) { selectIndex(4); }
			else if (keyState == Canvas.KEY_NUM6) { selectIndex(5); }
			else if (keyState == Canvas.KEY_NUM7) { selectIndex(6); }
			else if (keyState == Canvas.KEY_NUM8) { selectIndex(7); }
			else if (keyState == Canvas.KEY_NUM9) { selectIndex(8); }
			selected = (Widget)items.elementAt(selectedIndex);
			selected.setHighlighted(true);
			updateLabel();
			handled = true;
		} else if (selectedIndex != -1) {

			selected = (Widget)items.elementAt(selectedIndex);

			//if  LEFT
			if (gameAction ==  Canvas.LEFT) {
				selected.setChanged(false);
				selected.setHighlighted(false);
				// The index is recomputed from selected, so it follows the widget rather than the
				// stored number.
				selectedIndex = indexOfSelected();
				int prev = findPrevFocusable(selectedIndex);
				if (prev != -1) {
					selectedIndex = prev;
					selected = (Widget)items.elementAt(selectedIndex);
					selected.setHighlighted(true);
					updateLabel();
				} else {
					// Returning false lets the caller take the key. The old item stays
					// unhighlighted.
					return false;
				}
				handled = true;
			} // if  RIGHT
			else if ( gameAction == Canvas.RIGHT) {
				selected.setChanged(false);
				selected.setHighlighted(false);
				selectedIndex = indexOfSelected();
				int next = findNextFocusable(selectedIndex);
				if (next != -1) {
					selectedIndex = next;
					selected = (Widget)items.elementAt(selectedIndex);
					selected.setHighlighted(true);
					updateLabel();
				} else {
					return false;
				}
				handled = true;
			} //if UP
			else if (gameAction ==  Canvas.UP) {
				selected.setChanged(false);
				selected.setHighlighted(false);
				selectedIndex = indexOfSelected();
				int above = findAboveFocusable(selectedIndex);
				if (above != -1) {
					selectedIndex = above;
					selected = (Widget)items.elementAt(selectedIndex);
					selected.setHighlighted(true);
					updateLabel();
				} else {
					return false;
				}
				handled = true;
			} //if  DOWN
			else if ( gameAction == Canvas.DOWN ) {
				selected.setChanged(false);
				selected.setHighlighted(false);
				selectedIndex = indexOfSelected();
				int below = findBelowFocusable(selectedIndex);
				if (below != -1) {
					selectedIndex = below;
					selected = (Widget)items.elementAt(selectedIndex);
					selected.setHighlighted(true);
					updateLabel();
				} else {
					return false;
				}
				handled = true;
			} // on click or 5 select
			else if (gameAction == Canvas.FIRE) {
				// FIRE counts as handled only when the item has a label.
				if (selected.label != null) {
					commandHandler.onItemSelected(selected.label);
					handled = true;
				}
			}
		}
		// A redraw is requested even when the key was not handled.
		setNeedsRedraw(true);
		return handled;
	}

	private int indexOfSelected() {
		return items.indexOf(selected);
	}

	private void selectIndex(int index) {
		if (index < items.size()) {
			Widget check = (Widget)items.elementAt(index);
			if (!check.isFocusable()) {
				return;
			}
			selectedIndex = index;
			selected = check;
		}
	}

	/**
	 * Update menu label at the bottom of the screen.
	 */
	private void updateLabel() {
		if (!hasLabel) {
			return;
		}
		if (selectedIndex != -1) {
			selected = (Widget)items.elementAt(selectedIndex);
			selectionLabel.text = selected.label;
			// An item without a label shows as empty text, centred by its measured width.
			if (selectionLabel.text == null) {
				selectionLabel.text = "";
			}
			selectionLabel.setPosition(posX  + (width - this.textStyle.stringWidth(selectionLabel.text)) / 2, posY + labelY);
			markDirty();
		}
	}

	public final void setHighlighted(boolean highlighted) {
		super.setHighlighted(highlighted);
		if (!highlighted) {
			// selected must be non-null when the grid loses highlight.
			selected.setHighlighted(false);
		} else if (selectedIndex != -1) {
			selected.setHighlighted(true);
		}
		markDirty();
	}

	public final void paint(Graphics g) {
		if (!laidOut) {
			layout();
		}
		if (needsRedraw()) {
			// The flag is cleared before painting, and every child is forced to redraw. An
			// unhighlighted grid unhighlights all its items.
			setNeedsRedraw(false);
			paintBackground(g);
			if (borderWidth > 0) {
				paintBorder(g);
			}
			for (int i=0; i<items.size(); ++i) {
				Widget element = (Widget) items.elementAt(i);
				element.setNeedsRedraw(true);
				if (!isHighlighted()) {
					element.setHighlighted(false);
				}
				element.paint(g);
			}
			if (hasLabel) {
				selectionLabel.setNeedsRedraw(true);
				selectionLabel.paint(g);
			}
		}
	}

	private void paintBackground(Graphics g) {

		if (hidden) {
			return;
		}
		if (dirty) {
			if (background == null) {
				g.setColor(backgroundColor);
				g.fillRect(posX  + borderWidth, posY  + borderWidth, width - (2 * borderWidth), height - (2 * borderWidth));
				dirty = false;
			} else {
				final int bx = g.getClipX();
				final int by = g.getClipY();
				final int bw = g.getClipWidth();
				final int bh = g.getClipHeight();
				// The clip is narrowed to the grid while the background paints, then restored so
				// later drawing is not cut off.
				g.setClip(posX , posY, width, height);
				background.paint(g);
				g.setClip(bx, by, bw, bh);
			}
		}
	}

	private void paintBorder(Graphics g) {
		g.setColor(borderColor);
		// Thicker borders use four filled bands. The side bands skip the corners that the top and
		// bottom bands already cover.
		if (borderWidth == 1) {
			g.drawRect(posX, posY, width - 1, height - 1);
			return;
		}
		// top:
		g.fillRect(posX, posY, width, borderWidth);
		// bottom:
		g.fillRect(posX, posY + height - borderWidth, width, borderWidth);
		// left:
		g.fillRect(posX, posY + borderWidth, borderWidth, height - (2 * borderWidth));
		// right:
		g.fillRect(posX + width - borderWidth, posY + borderWidth, borderWidth, height - (2 * borderWidth));
	}

	/**
	 * Makes the next paint refill the background color or frame.
	 */
	private void markDirty() {
		dirty = true;
		setNeedsRedraw(true);
	}
}
