package com.fenvidex.common;

import com.fenvidex.crossword.ui.CrosswordScreen;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Displays a vertical, scrollable list of widgets. The size of the widget must be defined
 * in the constructor.
 * 
 * @see ItemListener
 */
public final class ScrollList extends Widget
{
	/**
	 * 0 draws a track with a thumb to the right of the list, 1 draws up and down arrow images at
	 * the bottom; other values draw no indicator.
	 */
	public int scrollbarStyle = 0;
	
	private Vector items;

	private ItemListener listener;
	private Graphics graphics;
	
	private int backColor;
	private int borderColor;
	private int borderWidth;

	/**
	 * Controls only the background fill; set by requestRepaint and setNeedsRedraw(true), cleared
	 * when the background is painted.
	 */
	private boolean repaintNeeded = true;

	private int[] itemOffsets;
	
	private int trackColor;
	private int thumbColor;
	private int thumbWidth;

	private int scrollOffset = 0;
	private int contentHeight = 0;

	private int itemSpacing = 0;
	private int maxItemWidth = 0;
	
	// set to true to prevent the item spacing from being automatically adjusted to fill the display area
	public boolean fixedSpacing = false; 
	public boolean sorted = false;
	
	int pageCount = -1, thumbLength = -1;
	
	/** this is the currently selected item in the dialog */
	protected Widget selectedItem=null;
	
	/**
	 * Offset the list scrolls to; with smoothScroll, each paint moves scrollOffset at most
	 * scrollStep pixels toward it.
	 */
	private int targetOffset;

	public boolean smoothScroll = false;
	public int scrollStep = 10;
	
	public boolean routesKeys = false; 
	
	/** optional frame painted behind the items instead of the solid background colour */
	public BoxFrame background = null;
	
	// whether the selection stops at the first and last item in the list instead of wrapping round
	public boolean stopAtEnd = false;
	
	/**
	 * Creates a vertical scroll list with the default colours and sizes.
	 * 
	 * @param listener
	 *            the ItemListener that is notified by this list when the user selects an item
	 */
	public ScrollList(int posX, int posY, int width, int height, 
			int zOrder, boolean centred, Widget[]items, ItemListener listener, 
			int itemSpacing) 
	{
		this(posX, posY, width, height, zOrder, centred, items, listener, 
				itemSpacing, 0xffffff, 0x808080, 0xffffff, 5, 0, 0xff0000);
	}
	
	/**
	 * Creates a vertical scroll list holding the given items.
	 * 
	 * @param listener
	 *            the ItemListener that is notified by this list when the user selects an item
	 */
	
	private ScrollList(int posX, int posY, int width, int height, 
			int zOrder, boolean centred, Widget[]items, ItemListener listener, 
			int itemSpacing, int backColor, int trackColor, int thumbColor, 
			int thumbWidth, int borderWidth, int borderColor) 
	{
		this.posX = posX;
		this.posY = posY;
		
		this.width = width;
		this.height = height;
		this.listener = listener;
		this.itemSpacing = itemSpacing;
		
		this.backColor = backColor;
		
		this.trackColor = trackColor;
		this.thumbColor = thumbColor;
		this.thumbWidth = thumbWidth;
		
		this.borderWidth = borderWidth;
		this.borderColor = borderColor;
		
		this.items = new Vector();
		
		if (items != null)
		{
			// sorted can only be set after construction, so these items always keep array order.
			for (int i=0; i<items.length; i++) addItem(items[i]);
		}
		
		layout();
		
		// Runs after layout, which may already have taken the first highlighted item as the
		// selection; only otherwise is item 0 selected.
		selectDefault();
		
		this.setFocusable(true);
	}
	
	private void selectDefault()
	{
		// if none of the items is highlighted, ensure that the first item is selected
		if (selectedItem == null && items.size() > 0)
		{
			selectedItem = (Widget) (items.elementAt(0));
			selectedItem.setHighlighted(true);
		}
	}
	
	public final void clear()
	{
		items.removeAllElements();
		if (selectedItem != null) 
		{
			selectedItem.setHighlighted(false);
			selectedItem = null;
		}
	}
	
	/**
	 * newItems must not be null. layout puts scrollOffset back to 0 before the selection is
	 * scrolled into view.
	 */
	public final void setItems(Widget[] newItems)
	{
		// remove the previous items from the scrollList
		items.removeAllElements();
		if (selectedItem != null) 
		{
			selectedItem.setHighlighted(false);
			selectedItem = null;
		}
		
		// add the new items from the list
		for (int i=0; i<newItems.length; i++) addItem(newItems[i]);
		
		layout();
		
		selectDefault();
		
		scrollToSelection();
		
		requestRepaint();
	}
	
	/**
	 * Adds a widget to the list. Unless the list is sorted, the items keep the order in which
	 * they are added.
	 * 
	 * @param item
	 *            the item to add to the group
	 */
	private void addItem(Widget item) 
	{
		item.setNeedsRedraw(true);

		if (sorted)
		{
			boolean added = false;
			for (int i=0; i<items.size(); i++)
			{
				// Less than 1 means the new item goes before the first item that sorts equal or
				// higher, so among equal names the newest comes first.
				if (item.toString().compareTo(((Widget)(items.elementAt(i))).toString()) < 1)
				{
					items.insertElementAt(item, i);
					added = true;
					break;
				}
			}
			
			if (!added) items.addElement(item);
			
			// A highlighted newcomer takes over the selection from the previous one.
			if (item.isHighlighted()) 
			{
				if (selectedItem!=null) selectedItem.setHighlighted(false);
				selectedItem = item;
			}
		}
		else 
		{
			items.addElement(item);
		}
	}
	
	private void layout()
	{
		// An empty list keeps the previous offsets, content height and scroll position.
		if (items.size() == 0) return; // nothing to do!
		
		scrollOffset = 0;
		contentHeight = 0;
		for (int i=0; i<items.size(); i++) contentHeight += ((Widget) items.elementAt(i)).getHeight()+itemSpacing;
		
		// the spacing is only spread out to fill the list when all items fit
		if (fixedSpacing || contentHeight>height)
		{
			contentHeight = 0;
			itemOffsets = new int[items.size()];
			for (int i=0; i<items.size(); i++) 
			{
				itemOffsets[i] = contentHeight;
				contentHeight += ((Widget) items.elementAt(i)).getHeight()+itemSpacing;
				if (maxItemWidth < ((Widget) items.elementAt(i)).width) 
				{
					maxItemWidth = ((Widget) items.elementAt(i)).width;
				}
				if (selectedItem==null && ((Widget) items.elementAt(i)).isHighlighted()) selectedItem = 
					(Widget) items.elementAt(i);
			}
		}
		else
		{
			// Spreads the height over items.size()+1 gaps: height 100, two items 20 high and
			// spacing 5 give (100 - (50 - 10)) / 3 = 20, so offsets 0 and 40.
			itemSpacing = (height - (contentHeight - (items.size()*itemSpacing))) / (items.size()+1);
			contentHeight = 0;
			itemOffsets = new int[items.size()];
			for (int i=0; i<items.size(); i++) 
			{
				itemOffsets[i] = contentHeight;
				contentHeight += ((Widget) items.elementAt(i)).getHeight()+itemSpacing;
				if (maxItemWidth < ((Widget) items.elementAt(i)).width) 
				{
					maxItemWidth = ((Widget) items.elementAt(i)).width;
				}
				if (selectedItem==null && ((Widget) items.elementAt(i)).isHighlighted()) selectedItem = 
					(Widget) items.elementAt(i);
			}
		}
		
		// set the drawing offsets for horizontal positioning
		for (int i=0; i<items.size(); i++)
		{
			Widget w = (Widget) items.elementAt(i);
			if (w.alignment==0) // left aligned
			{
				w.posX = this.posX;
			}
			else if (w.alignment==2) // right aligned
			{
				w.posX = this.posX + this.width - w.width;
			}
			else // centred
			{
				// Width 120 and item width 80 place the item at posX+20.
				w.posX = (this.width - w.width) / 2;
				w.posX += this.posX;
			}
		}
	}
	
	
	/**
	 * Draws the background, border, scroll indicator and visible items if the list needs to be
	 * repainted.
	 * 
	 * @param g
	 *            the graphics context on which to render the list
	 */
	public final void paint(Graphics g) 
	{
		// ensure that all items in the group are updated before painting
		if (!needsRedraw()) return;
		
		graphics = g;

		paintBackground();
		
		if (borderWidth > 0) paintBorder();
		
		paintScrollArrowsOrBar();
		
		// draw the items after the selected item so it is painted on top
		paintItems();
		
		// Offset 0, target 25 and step 10 give 10, 20, 25 over three paints; once equal, no
		// further redraw is requested here, which ends the animation.
		if (smoothScroll)
		{
			if (targetOffset > scrollOffset)
			{
				scrollOffset = (targetOffset > scrollOffset+scrollStep) ? scrollOffset+scrollStep : targetOffset;
			}
			else if (targetOffset < scrollOffset)
			{
				scrollOffset = (targetOffset < scrollOffset-scrollStep) ? scrollOffset-scrollStep : targetOffset;
			}
			else return;
			repaintNeeded = true;
			
			this.setNeedsRedraw(true);
		}
	}

	private void paintBackground()
	{
		// clears the list area with the background colour, or paints the background frame
		if (!repaintNeeded) return;
		repaintNeeded = false;
		if (background==null)
		{
			graphics.setColor(backColor);
			graphics.fillRect(posX+borderWidth, posY+borderWidth, width-(2*borderWidth), height-(2*borderWidth)); 
		}
		else 
		{
			// save the clip window, paint the frame inside the list area and then restore the clip region.
			int clipX = graphics.getClipX();
			int clipY = graphics.getClipY();
			int clipWidth = graphics.getClipWidth();
			int clipHeight = graphics.getClipHeight();
			
			graphics.setClip(posX, posY, width, height);
			background.paint(graphics);
			graphics.setClip(clipX, clipY, clipWidth, clipHeight);
		}
	}
	
	private void paintBorder()
	{
		graphics.setColor(borderColor);
		
		if (borderWidth == 1) graphics.drawRect(posX, posY, width-1, height-1);
		else
		{
			graphics.fillRect(posX, posY, width, borderWidth);
			graphics.fillRect(posX, posY+height-borderWidth, width, borderWidth);
			graphics.fillRect(posX, posY+borderWidth, borderWidth, height-(2*borderWidth));
			graphics.fillRect(posX+width-borderWidth, posY+borderWidth, borderWidth, height-(2*borderWidth));
		}
	}
	
	private boolean arrowsNeedLoad = true;
	private int upArrowX, downArrowX, arrowY, arrowMargin = 0;
	private Image upArrow = null;
	private Image downArrow = null;
	
	private void paintScrollArrowsOrBar()
	{
		// The indicator appears only when the content is taller than the list.
		if (height-contentHeight < 0)
		{
			if (scrollbarStyle == 0)
			{
				graphics.setColor(trackColor);
				int x = posX+width;
				int y = posY+borderWidth;
				graphics.fillRect(x, y, thumbWidth, height-(2*borderWidth));
				graphics.setColor(thumbColor);
				// contentHeight 250 in a 100-high list gives pageCount 3, a thumb 33 high and
				// thumbPos scrollOffset/3.
				pageCount = (contentHeight/height)+1;
				thumbLength = (height/pageCount);
				int thumbPos = (scrollOffset/pageCount);
				if (thumbPos==0) thumbPos = 1;
				if (isAtBottom()) 
				{
					// y cancels out: height 100, no border and thumb 33 give 100 - 34 = 66,
					// putting the thumb at the end of the track.
					thumbPos = (y+(height-(2*borderWidth)) - (y+thumbLength+1));
				}
				graphics.fillRect(x+1, y+thumbPos, thumbWidth-2, thumbLength);
			}
			else if (scrollbarStyle == 1)
			{
				// Images and positions are fixed on the first paint; moving the list later leaves
				// the arrows where they were. arrowMargin stays 0 for style 0.
				if (arrowsNeedLoad)
				{
					upArrow = ImageCache.loadImage("/up.png");
					downArrow = ImageCache.loadImage("/down.png");
					// The arrows span three image widths, centred, with one width of gap between
					// up and down.
					int arrowWidth = (upArrow.getWidth()*3);
					int offset = (this.width-arrowWidth)/2;
					upArrowX = posX+offset;
					downArrowX = posX+offset+(upArrow.getWidth()*2);
					arrowY = posY+height-upArrow.getHeight();
					arrowMargin = upArrow.getHeight()+5;
					arrowsNeedLoad = false;
				}
				
				
				if (!isAtTop()) 
				{
					graphics.drawImage(upArrow, upArrowX, arrowY, Graphics.TOP | Graphics.LEFT);
				}
				if (!isAtBottom()) 
				{
					graphics.drawImage(downArrow, downArrowX, arrowY, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
	}
	
	private boolean isAtTop()
	{
		if (posY > posY+itemOffsets[0]-scrollOffset) return false;
		else return true;
	}
	
	private boolean isAtBottom()
	{
		// True once the top of the last item is no lower than the bottom of the area above the
		// arrows.
		if ((posY+height-arrowMargin) >= posY+itemOffsets[(itemOffsets.length-1)]-scrollOffset) return true;
		else return false;
	}
	
	private void paintItems()
	{
		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		int clipWidth = graphics.getClipWidth();
		int clipHeight = graphics.getClipHeight();
		
		// clipRect intersects with the caller's clip, which is restored after the items are drawn.
		graphics.clipRect(posX, posY, this.width, this.height-arrowMargin);
		
		
		// draw all items to the display except the selected item 
		// - that must be displayed last to be visible
		for (int i=0; i<items.size(); i++) 
		{
			// exclude the selected item in this loop
			if (((Widget)items.elementAt(i)) != selectedItem) 
			{
				// find the display coordinates for the current item
				Widget item = (Widget) items.elementAt(i);
				
				if ((posY+height-arrowMargin) >= posY+itemOffsets[i]-scrollOffset &&
					(posY+itemOffsets[i]-scrollOffset+item.getHeight()) > posY)
				{
					item.paintAt(graphics, item.posX, posY+itemOffsets[i]-scrollOffset);
				}
				
				// Offsets grow with the index, so once an item starts below the visible area all
				// later ones do too.
				if ((posY+height-arrowMargin) < posY+itemOffsets[i]-scrollOffset) break;
			}
		}
		
		// paint the selected item last so it appears above other items
		if (selectedItem != null) 
		{
			selectedItem.setNeedsRedraw(true);
			selectedItem.paintAt(graphics, selectedItem.posX, posY+itemOffsets[selectedIndex()]-scrollOffset);
		}
		
		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
	}
	
	public final int selectedIndex()
	{
		return items.indexOf(selectedItem);
	}
	
	private boolean movedUp = false;
	
	public final boolean handleKey(int keyCode, int gameAction)
	{
		// if there is a selected item, bubble the keypress up the object hierarchy
		if (selectedItem != null && selectedItem.handleKey(keyCode, gameAction))
		{
			// Unlike ChoiceGroup the list does not take the repaint request over; it only clears it
			// on the item and repaints.
			if (selectedItem.repaintRequested)
			{
				selectedItem.repaintRequested = false;
				requestRepaint();
			}
			return true;
		}
		
		// this was a special condition where the item list was overridden by the game screen and a tap was used to select a word.
		else if (routesKeys && (listener instanceof CrosswordScreen))
		{
			if (((CrosswordScreen) listener).handleTap(keyCode, gameAction)) return true;
		}
		
		boolean needRedraw=false;
		boolean keyRegistered=false;
		
		if (selectedItem != null)
		{
			if (gameAction==Canvas.UP)
			{
				selectedItem.setChanged(false);
				selectedItem.setHighlighted(false);
				// The search starts one item beyond the current one; without stopAtEnd it recurses
				// until some item reports isFocusable.
				int next = findPreviousFocusable(selectedIndex()-1);
				selectedItem = (Widget) items.elementAt(next);
				selectedItem.setHighlighted(true);
				needRedraw = true;
				keyRegistered = true;
				movedUp = true;
			}
			else if (gameAction==Canvas.DOWN)
			{
				selectedItem.setChanged(false);
				selectedItem.setHighlighted(false);
				int next = findNextFocusable(selectedIndex()+1);
				selectedItem = (Widget) items.elementAt(next);
				selectedItem.setHighlighted(true);
				needRedraw = true;
				keyRegistered = true;
				movedUp = false;
			}
			else if (gameAction==Canvas.FIRE) 
			{
				if (selectedItem.label!=null) listener.onItemSelected(selectedItem.label);
				keyRegistered = true;
			}
		}
		
		if (needRedraw)
		{
			boolean needRepaint = scrollToSelection();
			
			if (listener != null)
			{
				if (listener instanceof CrosswordScreen) 
				{
					((CrosswordScreen) listener).updateSelection();
				}
			}
			if (needRepaint) requestRepaint();
		}
		
		// Always repaints, background included, even when the key was not used.
		requestRepaint();
		
		return keyRegistered;
	}
	
	private boolean scrollToSelection()
	{
		targetOffset = scrollOffset;
		// An empty list has no selection to scroll to.
		if (selectedItem == null) return false;
		// selectedItem must be in the list. With height 100, no arrows and an item 20
		// high at offset 150, the target is 150 - 80 = 70, which puts its bottom at the list's
		// bottom.
		int itemY = posY+itemOffsets[selectedIndex()]-scrollOffset;
		boolean needRepaint=false;
		if ((itemY+selectedItem.getHeight()) 
				> (height-arrowMargin+posY))
		{
			// When moving up, scrollOffset is also set here, so this case jumps even with
			// smoothScroll; the next branch does the same when moving down.
			targetOffset = (movedUp) 
				? scrollOffset = itemOffsets[selectedIndex()] - (height - arrowMargin - selectedItem.getHeight())
				: itemOffsets[selectedIndex()] - (height - arrowMargin - selectedItem.getHeight());
			needRepaint = true;
		}
		if (itemY<posY) 
		{
			targetOffset = (movedUp) 
				? itemOffsets[selectedIndex()]
				: (scrollOffset = itemOffsets[selectedIndex()]);
			needRepaint = true;
		}
		
		if (!smoothScroll) scrollOffset = targetOffset; // if smooth scrolling is enabled do not jump to the target offset immediately 
		
		return needRepaint;
	}
	
	private void requestRepaint()
	{
		repaintNeeded = true;
		this.setNeedsRedraw(true);
	}

	public final void setNeedsRedraw(boolean redraw)
	{
		super.setNeedsRedraw(redraw);
		for (int i=0; i<items.size(); i++) ((Widget) items.elementAt(i)).setNeedsRedraw(redraw);
		if (redraw) repaintNeeded = true;
	}
	
	/**
	 * An item not in the list leaves every item unhighlighted while selectedItem keeps its old
	 * value.
	 */
	public final void select(Widget item)
	{
		for (int i=0; i<items.size(); i++)
		{
			Widget obj = (Widget) items.elementAt(i);
			if (obj==item)
			{
				obj.setHighlighted(true);
				selectedItem = item;
			}
			else obj.setHighlighted(false);
		}
		scrollToSelection();
	}
	
	/**
	 * Only visible items are advanced and checked, so off-screen animations do not advance.
	 */
	public final boolean needsRedraw()
	{
		// because the list contains active items, call their animation frame refresh method before repaint
		// the method will not in fact repaint unless the item actually needs to be repainted. 
		boolean needRedraw=false;
		for (int i=0; i<items.size(); i++)
		{
			// only paint those items that are visible
			if ((posY+height-arrowMargin) >= posY+itemOffsets[i]-scrollOffset &&
					(posY+itemOffsets[i]-scrollOffset+((Widget) items.elementAt(i)).getHeight()) > posY)
			{
				// select items can be one of a number of different item types, so check the type before refreshing. 
				Object obj = items.elementAt(i);
				
				if (obj instanceof FrameAnimation)
				{
					FrameAnimation anim = (FrameAnimation) obj;
					if (anim.isAnimating()) anim.advanceFrame();
				}
				else if (obj instanceof MaskedInput)
				{
					MaskedInput maskedInput = (MaskedInput) obj;
					if (maskedInput.isAnimating()) maskedInput.advanceFrame();
				}
				
				if (((Widget) items.elementAt(i)).needsRedraw()) needRedraw = true;
			}
			// items below the visible area are not checked
			if ((posY+height-arrowMargin) < posY+itemOffsets[i]-scrollOffset) break;
		}
		return needRedraw;
	}
	
	private int findPreviousFocusable(int n)
	{
		// stop at the first item or wrap round to the last one
		if (stopAtEnd && n < 0) return 0;
		else if (!stopAtEnd && n < 0) return findPreviousFocusable(items.size()-1);
		if (((Widget) items.elementAt(n)).isFocusable()) return n;
		else return findPreviousFocusable(n-1);
	}
	
	private int findNextFocusable(int n)
	{
		// stop at the last item or wrap round to the first one
		if (stopAtEnd && n >= items.size()) return items.size()-1;
		else if (!stopAtEnd && n >= items.size()) return findNextFocusable(0);
		if (((Widget) items.elementAt(n)).isFocusable()) return n;
		else return findNextFocusable(n+1);
	}
}
