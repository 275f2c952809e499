/*
 * Shows a vertical list of widgets that scrolls to keep one focused item in view. layoutItems
 * computes each item's y offset and its x from align, and the constructor and setItems then focus
 * the first item if none is focused. paint calls update for the items in view and, on a change,
 * draws the background, border, scroll bar or arrow images, and the visible items clipped, with
 * the focused one last. handleInput offers a key to the focused item, then optionally to a
 * GridScreen listener, and otherwise moves focus with UP and DOWN. scrollToFocused then sets the
 * scroll target, which paint reaches at once or in steps.
 */
package com.fenvidex.common;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.fenvidex.crossword.ui.GridScreen;

public final class ScrollPanel extends Widget {
	
	public Widget focusedItem = null;
	
	private Vector items;
	private ActionHandler listener = null;
	
	private Graphics graphics;
	
	public boolean fixedSpacing = false;
	/**
	 * Read only by addItem, so it affects items given to setItems after it is set; the constructor
	 * adds its items while it is still false.
	 */
	public boolean sortItems = false;
	
	/**
	 * Pixels the content is scrolled up: item i is drawn at posY + itemOffsets[i] -
	 * scrollPosition.
	 */
	private int scrollPosition = 0;
	private int contentHeight = 0;
	private int itemGap = 0;
	private int maxItemWidth = 0;
	
	/**
	 * Both stay -1 until the bar style draws a scroll bar, which recomputes them on each paint.
	 */
	public int pageCount = -1;
	public int thumbLength = -1;
	
	public boolean animateScroll = false;
	/**
	 * Most pixels scrollPosition moves per paint when animateScroll is set.
	 */
	public int scrollStep = 10;
	
	public boolean handleGridInput = false;
	
	private int[] itemOffsets;
	
	// background and border
	public Layout background = null;
	private int backgroundColor;
	private int fillColor;
	private int thumbColor;
	private int scrollBarWidth;
	private int scrollBorder;
	private int borderColor;
	
	public boolean stopAtEnd = false;
	
	/**
	 * Gates the background redraw in paintBackground; it is set by requestRepaint, by
	 * setChanged(true) and by each animation step.
	 */
	private boolean repaintNeeded = true;
	
	/**
	 * Stays 0 until the arrow images load; after that it reserves the image height plus 5 pixels
	 * at the bottom, which shrinks the visible area used by the layout, paint and scroll tests.
	 */
	private int arrowSpace = 0;
	private int upArrowX;
	private int downArrowX;
	private int arrowY;
	private boolean needImages = true;
	private Image upArrowImage = null;
	private Image downArrowImage = null;
	
	/**
	 * 0 draws a bar and 1 draws arrow images; any other value draws neither.
	 */
	public int scrollbarStyle = 0;
	
	public ScrollPanel(int x, int y, int width, int height, int scrollStart, boolean circular,
			Widget[] items, ActionHandler listener, int itemGap) {
		// Fills the styling parameters with fixed values, among them a scroll bar width of 5 and a
		// scrollBorder of 0, which turns the border off.
		this (x, y, width, height, scrollStart, circular, items, listener, itemGap,
				16777215, 8421504, 16777215, 5, 0, 16711680);
	}
	
	private ScrollPanel(
			int x, int y, int width, int height, int scrollStart, boolean circular,
			Widget[] items, ActionHandler listener, int itemGap, int backgroundColor, 
			int fillColor, int thumbColor, int scrollBarWidth, int scrollBorder, int borderColor) {
		this.posX = x;
		this.posY = y;
		this.width = width;
		this.height = height;
		this.listener = listener;
		this.itemGap = itemGap;

		this.backgroundColor = backgroundColor;
		this.fillColor = fillColor;
		this.thumbColor = thumbColor;
		this.scrollBarWidth = scrollBarWidth;
		this.scrollBorder = scrollBorder;
		this.borderColor = borderColor;

		this.items = new Vector();
		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				this.addItem(items[i]);
			}
		}

		layoutItems();
		
		selectInitialItem();

		super.setEnabled(true);
	}

	private void selectInitialItem() {
		// focus the first item if none is focused yet
		if (focusedItem == null && items.size() > 0) {
			focusedItem = (Widget) items.elementAt(0);
			focusedItem.setFocused(true);
		}
	}

	/**
	 * Does not lay out again, so itemOffsets and contentHeight keep their values from the last
	 * layout.
	 */
	public void clearItems() {
		items.removeAllElements();
		
		if (focusedItem != null) {
			focusedItem.setFocused(false);
			focusedItem = null;
		}
	}
	
	/**
	 * layoutItems also resets scrollPosition to 0 before scrollToFocused runs; an empty array
	 * makes layoutItems return early, keeping the old offsets and scroll.
	 */
	public void setItems(Widget[] items) {
		
		this.items.removeAllElements();
		
		if (focusedItem != null) {
			focusedItem.setFocused(false);
			focusedItem = null;
		}
		
		for (int i = 0; i < items.length; i++) {
			this.addItem(items[i]);
		}

		layoutItems();
		
		selectInitialItem();

		scrollToFocused();
		
		requestRepaint();
	}

	private void addItem(Widget item) {

		item.setChanged(true);
		
		if (sortItems) {

			boolean added = false;

			// keep items ordered by their string form as they are added
			for (int j = 0; j < items.size(); j++) {

				// A result below 1 means the strings are equal or ordered before, so an item with
				// an equal string goes ahead of the earlier one. Example: with "b" and "d"
				// present, "c" is inserted at index 1.
				if (item.toString().compareTo(((Widget) items.elementAt(j)).toString()) < 1) {
					items.insertElementAt(item, j);
					added = true;
					break;

				}
			}

			if (!added) {
				items.addElement(item);
			}

			// In sorted mode a default-focus item replaces the current focus at once, while
			// layoutItems picks a default only when nothing is focused yet.
			if (item.isDefaultFocus()) {
				if (focusedItem != null) {
					focusedItem.setFocused(false);
				}
				focusedItem = item;
			}


		} else {

			items.addElement(item);
		}
	}
	
	
	private void layoutItems() {

		if (items.size() == 0) {
			return;
		}

		// Each layout starts scrolled to the top.
		scrollPosition = 0;
		contentHeight = 0;
		
		for (int i = 0; i < items.size(); i++) {
			contentHeight += ((Widget) items.elementAt(i)).preferredHeight() 
			+ itemGap;
		}

		// Content that overflows, or fixedSpacing, keeps the given gap. Otherwise the gap is
		// recomputed to spread the items.
		if(fixedSpacing || contentHeight > height) {
			
			contentHeight = 0;
	
			itemOffsets = new int[items.size()];
			for (int i = 0; i < items.size(); i++) {
				
				itemOffsets[i] = contentHeight;
				
				contentHeight += ((Widget) items.elementAt(i)).preferredHeight() + itemGap;
				if(maxItemWidth < (((Widget) items.elementAt(i)).width)) {
					maxItemWidth = (((Widget) items.elementAt(i)).width);
				}
				
				if (focusedItem == null && ((Widget) items.elementAt(i)).isDefaultFocus()) {
					focusedItem = (Widget) items.elementAt(i);
				}
			}
		} else {
			// if items are too small to fill height then
			// spread them out with a wider gap, keeping itemGap for later layouts
			int spreadGap = (height - (contentHeight - itemGap * items.size()))/(items.size() + 1);
			// Example: height 100, two 20-pixel items and gap 5 give contentHeight 50. The new gap
			// is (100 - 40) / 3 = 20, so the offsets become 0 and 40.
			contentHeight = 0;

			itemOffsets = new int[items.size()];
			for (int i = 0; i < items.size(); i++) {
				
				itemOffsets[i] = contentHeight;
				
				contentHeight += ((Widget) items.elementAt(i)).preferredHeight() + spreadGap;
				if(maxItemWidth < (((Widget) items.elementAt(i)).width)) {
					maxItemWidth = (((Widget) items.elementAt(i)).width);
				}
				
				if (focusedItem == null && ((Widget) items.elementAt(i)).isDefaultFocus()) {
					focusedItem = (Widget) items.elementAt(i);
				}
			}
		}

		for (int i = 0; i < items.size(); i++) {
			
			// Items get their x here, while their y comes from itemOffsets and scrollPosition at
			// paint time.
			Widget item = (Widget) items.elementAt(i);

			// align 0 is left, 2 is right, anything else is centred
			item.posX = item.align == 0 ? this.posX :
				(item.align == 2 ? this.posX + super.width - item.width :
					this.posX + (super.width - item.width)/2);
		}
	}

	public void paint(Graphics graphics) {

		if (update()) {

			this.graphics = graphics;

			paintBackground();
			
			if(scrollBorder > 0) {
				paintBorder();
			}

			paintScrollArrowsOrBar();

			paintItemsClipped();

			// After drawing, each paint moves scrollPosition at most scrollStep toward the target
			// and marks the panel changed, so the next paint goes on. Example: position 0, target
			// 25, step 10 gives 10, 20 and then 25, and the following paint returns without
			// marking.
			if(animateScroll) {
				if(targetScrollPosition > scrollPosition) {

					scrollPosition = targetScrollPosition > scrollPosition + scrollStep? scrollPosition + scrollStep : targetScrollPosition;

				} else if(targetScrollPosition < scrollPosition) {

					scrollPosition = targetScrollPosition < scrollPosition - scrollStep? scrollPosition - scrollStep : targetScrollPosition;

				} else {
					return;
				}

				repaintNeeded = true;
				setChanged(true);
			}
		}
	}
	
	private void paintBackground() {
		
		// The background is redrawn only after repaintNeeded is set, which any setChanged(true)
		// does.
		if(repaintNeeded) {
			
			repaintNeeded = false;
			
			if (background == null) {
				graphics.setColor(backgroundColor);
				
				// fill the area inside the border
				graphics.fillRect(posX + scrollBorder, 
					super.posY + scrollBorder, 
					super.width - 2 * scrollBorder, height - 2 * scrollBorder);
			} else {
				// The clip is saved, narrowed to the panel while the background layout paints, and
				// then restored so drawing outside the panel is left to the caller.
				int clipX = graphics.getClipX();
				int clipY = graphics.getClipY();

				int clipWidth = graphics.getClipWidth();
				int clipHeight = graphics.getClipHeight();

				graphics.setClip(posX, super.posY, super.width, height);

				background.paint(graphics);

				graphics.setClip(clipX, clipY, clipWidth, clipHeight);
			}
		}
	}
	
	private void paintBorder() {

		graphics.setColor(borderColor);

		if (scrollBorder == 1) {
			graphics.drawRect(posX, super.posY, super.width - 1, height - 1);
		} else {
			graphics.fillRect(posX, super.posY, super.width, scrollBorder);
			graphics.fillRect(posX, super.posY + height - scrollBorder, super.width, scrollBorder);
			graphics.fillRect(posX, super.posY + scrollBorder, scrollBorder, height - 2 * scrollBorder);
			graphics.fillRect(posX + super.width - scrollBorder, super.posY + scrollBorder, scrollBorder, height - 2 * scrollBorder);
		}
	}
	
	private void paintScrollArrowsOrBar() {
		// only drawn when the content is taller than the panel
		if (height - contentHeight < 0) {
			// scrollbarStyle 0 draws a bar just right of the panel's width. scrollbarStyle 1 draws arrow
			// images.
			if(scrollbarStyle == 0) {
				graphics.setColor(fillColor);

				int scrollBarX = posX + super.width;
				int scrollBarY = super.posY + scrollBorder;
				graphics.fillRect(scrollBarX, scrollBarY, scrollBarWidth, height - 2 * scrollBorder);

				graphics.setColor(thumbColor);

				// Example: contentHeight 250 and height 100 give pageCount 3 and thumbLength 33,
				// and scrollPosition 60 puts the thumb 20 pixels down the bar.
				pageCount = contentHeight / height + 1;
				thumbLength = height / pageCount;
				int thumbOffset = scrollPosition / pageCount;

				// An offset of 0 is moved to 1 so the thumb starts one pixel inside the bar.
				if(thumbOffset == 0) {
					thumbOffset = 1;
				}

				if(isBottomArrowHidden()) {
					// scrollBarY cancels out, leaving height - 2*scrollBorder - thumbLength - 1,
					// which puts the thumb one pixel above the bar's bottom once the last item's
					// top is in view.
					thumbOffset = scrollBarY + (height - 2 * scrollBorder) - (scrollBarY + thumbLength + 1);
				}

				graphics.fillRect(scrollBarX + 1, scrollBarY + thumbOffset, 
						scrollBarWidth - 2, thumbLength);
			} else if(scrollbarStyle == 1) {
				// The images are loaded once, on the first paint that needs arrows. They are
				// centred in a span three image widths wide, with the up arrow at the left and the
				// down arrow two widths in, and both sit on the panel's bottom edge.
				if(needImages) {

					upArrowImage = ImageLoader.load("/up.png");
					downArrowImage = ImageLoader.load("/down.png");

					int arrowsWidth = upArrowImage.getWidth() * 3;

					int offset = (super.width - arrowsWidth)/2;

					upArrowX = posX + offset;
					downArrowX = posX + offset + upArrowImage.getWidth() * 2;

					arrowY = height + super.posY - upArrowImage.getHeight();
					arrowSpace = upArrowImage.getHeight() + 5;

					needImages = false;
				}

				if(!isTopArrowHidden()) {
					graphics.drawImage(upArrowImage, upArrowX, arrowY, Graphics.TOP | Graphics.LEFT);
				}

				if(!isBottomArrowHidden()) {
					graphics.drawImage(downArrowImage, downArrowX, arrowY, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
	}
	
	/**
	 * True when the first item's top is at or below the panel's top, that is when scrolled fully
	 * up; it reads itemOffsets, so a layout must have run.
	 */
	private boolean isTopArrowHidden() {
		return super.posY <= super.posY + itemOffsets[0] - scrollPosition;
	}
	
	/**
	 * True when the last item's top lies at or above the bottom of the visible area.
	 */
	private boolean isBottomArrowHidden() {
		return super.posY + height - arrowSpace >= super.posY + itemOffsets[itemOffsets.length - 1] - scrollPosition;
	}
	
	private void paintItemsClipped() {
		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();

		int clipWidth = graphics.getClipWidth();
		int clipHeight = graphics.getClipHeight();

		// clipRect intersects with the caller's clip, and the strip reserved for arrows is
		// excluded from the item area.
		graphics.clipRect(posX, super.posY, super.width, height - arrowSpace);

		for (int i = 0; i < items.size(); i++) {
			if((Widget) items.elementAt(i) != focusedItem) {
				
				// only paint items that are in view
				if(super.posY + height - arrowSpace >= super.posY + itemOffsets[i] - scrollPosition
						 && itemOffsets[i] - scrollPosition + ((Widget) items.elementAt(i)).preferredHeight() > 0) {
					((Widget) items.elementAt(i)).paint(graphics, 
							((Widget) items.elementAt(i)).posX, super.posY + itemOffsets[i] - scrollPosition);
				}
				
				// break out of loop once item is outside of view
				if(super.posY + height - arrowSpace < super.posY + itemOffsets[i] - scrollPosition) {
					break;
				}
			}
		}

		if (focusedItem != null) {
			
			// The focused item is drawn after the others, even when its row lies out of view, and
			// it is first marked changed.
			focusedItem.setChanged(true);
		
			focusedItem.paint(graphics, focusedItem.posX, super.posY + 
					itemOffsets[this.focusedIndex()] - scrollPosition);
		}

		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
	}
	
	public int focusedIndex() {
		return items.indexOf(focusedItem);
	}

	public boolean handleInput(int keyCode, int gameAction) {
		boolean handled = false;

		if (focusedItem != null && focusedItem.handleInput(keyCode, gameAction)) {

			if(focusedItem.dirty) {
				focusedItem.dirty = false;
				requestRepaint();
			}

			return true;
		}

		if(handleGridInput && listener instanceof GridScreen 
				&& ((GridScreen) listener).handleKey(keyCode, gameAction)) {
			return true;
		}
			
		boolean focusChanged = false;
		
		if (focusedItem != null) {

			if (gameAction == Canvas.UP) {

				focusedItem.setHighlighted(false);
				focusedItem.setFocused(false);

				int nextIndex = this.focusedIndex();

				nextIndex--;

				int previousIndex = findPreviousFocusable(nextIndex);

				focusedItem = (Widget) items.elementAt(previousIndex);

				focusedItem.setFocused(true);

				handled = true;
				focusChanged = true;

				// Records the direction for scrollToFocused, which jumps in one direction and sets
				// only the target in the other.
				scrollUp = true;
				
			} else if (gameAction == Canvas.DOWN) {

				focusedItem.setHighlighted(false);
				focusedItem.setFocused(false);

				int nextIndex = this.focusedIndex();

				nextIndex++;

				nextIndex = findNextFocusable(nextIndex);

				focusedItem = (Widget) items.elementAt(nextIndex);

				focusedItem.setFocused(true);

				handled = true;
				focusChanged = true;
				
				scrollUp = false;
				
			} else if (gameAction == Canvas.FIRE) {
				
				if(((Widget) focusedItem).command != null) {
					listener.performAction(((Widget) focusedItem).command);
				}
				
				handled = true;
			}
		}
		
		if (focusChanged) {

			// The result only adds a repaint request, since the panel requests one below for every
			// key anyway.
			boolean paint = scrollToFocused();

			if(listener != null && listener instanceof GridScreen) {
				((GridScreen) listener).onFocusChanged();
			}
			
			if(paint) {
				requestRepaint();
			}
		}
		
		requestRepaint();
		
		return handled;
	}
	
	private boolean scrollUp;
	private int targetScrollPosition = 0;
	
	// returns true when the focused item lies outside the visible area
	private boolean scrollToFocused() {

		// an empty list has no focused item to scroll to
		if (focusedItem == null) {
			return false;
		}

		// The target starts at the current position, so an item already in view leaves the scroll
		// where it is.
		targetScrollPosition = scrollPosition;
		
		// calculate super coords including scroll offset, to work out if
		// scrolling is required 
		int superY = super.posY + itemOffsets[this.focusedIndex()] - scrollPosition;
		
		boolean paint = false;
		
		// Scrolls so that the item's bottom meets the visible bottom. Example: height 100, no
		// arrows, a 20-pixel item at offset 180 and scrollPosition 0 give 180 - 80 = 100, putting
		// the item at posY + 80.
		if (superY + focusedItem.preferredHeight() 
				> height - arrowSpace + super.posY) {

			if(scrollUp) {
				scrollPosition = itemOffsets[focusedIndex()]
				             - (height - arrowSpace - focusedItem.preferredHeight());
				targetScrollPosition = scrollPosition;
			} else {
				targetScrollPosition = itemOffsets[focusedIndex()]
				             - (height - arrowSpace - focusedItem.preferredHeight());
			}
			paint = true;
		}

		// An item above the top is scrolled to the top edge; moving DOWN reaches it only by
		// wrapping round, and then the scroll jumps there instead of animating.
		if (superY < super.posY) {
			if(scrollUp) {
				targetScrollPosition = itemOffsets[focusedIndex()];
			} else {
				scrollPosition = itemOffsets[focusedIndex()];
				targetScrollPosition = scrollPosition;
			}
			paint = true;
		}

		// Without animation the position jumps straight to the target; with it, paint steps toward
		// the target.
		if(!animateScroll) {
			scrollPosition = targetScrollPosition;
		}
		
		return paint;
	}

	private void requestRepaint() {
		repaintNeeded = true;
		setChanged(true);
	}

	/**
	 * Example with 4 items, focus at 0 and no other item focusable, stopAtEnd false: UP passes -1,
	 * which restarts at 3 and goes 2, 1, then stops at 0 as the focused index. The recursion is at
	 * most one call per item plus the restart.
	 */
	private int findPreviousFocusable(int index) {

		// With stopAtEnd set, searching past either end stops at the first or last index without
		// checking it. Otherwise the search continues from the opposite end, and stops when it
		// comes back to the focused item.
		if(stopAtEnd && index < 0) {
			return 0;
		} else if(!stopAtEnd && index < 0) {
			return findPreviousFocusable(items.size()-1);
		} else if(((Widget) items.elementAt(index)).isFocusable() || index == focusedIndex()) {
			return index;
		} else {
			return findPreviousFocusable(index - 1);
		}
	}

	/**
	 * Example with stopAtEnd set and focus on the last item: DOWN passes items.size(), which
	 * returns the last index, so focus stays.
	 */
	private int findNextFocusable(int index) {

		if(stopAtEnd && index >= items.size()) {
			return items.size()-1;
		} else if(!stopAtEnd && index >= items.size()) {
			return findNextFocusable(0);
		} else if(((Widget) items.elementAt(index)).isFocusable() || index == focusedIndex()) {
			return index;
		} else {
			return findNextFocusable(index + 1);
		}
	}
	
	public void setChanged(boolean changed) {
		super.setChanged(changed);

		// we propagate this event down to the children
		for(int i=0;i<items.size();i++) {
			((Widget) items.elementAt(i)).setChanged(changed);
		}
		
		// to allow alternative background layout to redraw
		if(changed) {
			repaintNeeded = true;
		}
	}

	/**
	 * If value is not among items, every item is unfocused but focusedItem keeps its old value;
	 * scrollUp from the last key decides whether the scroll jumps or animates.
	 */
	public void setFocusedItem(Widget value) {
		for (int i = 0; i < items.size(); i++) {
			Widget item = (Widget) items.elementAt(i);
			if (item == value) {
				item.setFocused(true);
				
				focusedItem = value;
			} else {
				item.setFocused(false);
			}
		}
		
		scrollToFocused();
	}
	
	/**
	 * Only items that lie at least partly in view are refreshed and updated, and all of them are
	 * updated even after one reports a change.
	 */
	public boolean update() {
		boolean changed = false;
		
		for (int i = 0; i < items.size(); i++) {
			if(super.posY + height - arrowSpace >= super.posY + itemOffsets[i] - scrollPosition
					 && itemOffsets[i] - scrollPosition + ((Widget) items.elementAt(i)).preferredHeight() > 0) {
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
				
				if(((Widget) items.elementAt(i)).update()) {
					changed = true;
				}
			}
			
			// Offsets only grow with the index, so once an item starts below the visible area all
			// later ones do too.
			if(super.posY + height - arrowSpace < super.posY + itemOffsets[i] - scrollPosition) {
				break;
			}
		}
		
		return changed;
	}
}
