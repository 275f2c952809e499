package com.fenvidex.common;

import com.fenvidex.crossword.ui.CrosswordScreen;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A row of widgets drawn side by side at posX plus itemOffsets[i], all at posY; LEFT and RIGHT
 * move the selection and FIRE reports the selected label.
 */
public final class ChoiceGroup extends Widget 
{
	public Widget selected;
	public int borderColor;
	public int borderWidth;
	public boolean routesKeys;
	
	private int[] itemOffsets;
	private Vector items;

	private ItemListener listener;
	private Graphics graphics;

	/**
	 * Creates a row of the given items with the first one selected. The spare width is split into
	 * equal gaps before, between and after the items.
	 * 
	 * @param listener
	 *            the ItemListener that is notified by this group when the user chooses an item
	 */
	public ChoiceGroup(int width, int height, Widget[] items, ItemListener listener)
	{
		this.width = width;
		this.height = height;
		this.listener = listener;
		
		this.items = new Vector();
		this.itemOffsets = new int[items.length];
		
		int gap = width;
		for (int i=0; i<items.length; i++) gap -= items[i].getWidth();
		gap = gap / (items.length+1);
		
		int x = gap;
		for (int i=0; i<items.length; i++)
		{
			this.items.addElement(items[i]);
			itemOffsets[i] = x;
			x += items[i].getWidth() + gap;
		}
		
		if (items.length > 0) selected = items[0];
		
		this.setFocusable(true);
	}

	/**
	 * Animations are advanced first so a new frame can mark its item dirty before the check; an
	 * empty group returns false.
	 */
	public final boolean needsRedraw()
	{
		// because the list contains active items, call their animation frame refresh method before repaint
		// the method will not in fact repaint unless the item actually needs to be repainted. 
		for (int i=0; i<items.size(); i++)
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
		}
		
		for (int i=0; i<items.size(); i++)
		{
			Widget w = (Widget) items.elementAt(i);
			if (w.needsRedraw()) return true;
		}
		return false;
	}
	
	/**
	 * Draws the border and the items of the group if any of them needs to be repainted.
	 * 
	 * @param g
	 *            the graphics context on which to render the items
	 */
	public final void paint(Graphics g) 
	{
		// ensure that all items in the group are updated before painting
		if (!needsRedraw()) return;
		
		graphics = g;
		
		// draw the group border (if any)
		if (borderWidth > 0) drawBorder();
		
		// draw the items after the selected item so it is painted on top
		drawItems();
		
		// indicate that this widget no longer needs to be painted
		this.setNeedsRedraw(false);
	}

	private void drawBorder()
	{
		graphics.setColor(borderColor);
		
		// drawRect covers width+1 by height+1 pixels, so a one-pixel border is drawn one smaller to
		// stay inside width by height like the filled strips of thicker borders.
		if (borderWidth == 1) graphics.drawRect(posX, posY, width-1, height-1);
		else
		{
			graphics.fillRect(posX, posY, width, borderWidth);
			graphics.fillRect(posX, posY+height-borderWidth, width, borderWidth);
			// The side strips fit between the top and bottom strips: with height 20 and
			// borderWidth 3 they start at posY+3 and are 14 high.
			graphics.fillRect(posX, posY+borderWidth, borderWidth, height-(2*borderWidth));
			graphics.fillRect(posX+width-borderWidth, posY+borderWidth, borderWidth, height-(2*borderWidth));
		}
	}
	
	private void drawItems()
	{
		// draw all items to the display except the selected item 
		// - that must be displayed last to be visible
		for (int i=0; i<items.size(); i++) 
		{
			// exclude the selected item in this loop
			if (((Widget)items.elementAt(i)) != selected) 
			{
				// find the display coordinates for the current item
				((Widget)items.elementAt(i)).paintAt(graphics, (this.posX + itemOffsets[i]), posY);
			}
		}
		// paint the selected item last so it appears above other items
		if (selected != null) selected.paintAt(graphics, (this.posX + itemOffsets[selectedIndex()]), posY);
	}
	
	private int selectedIndex()
	{
		return items.indexOf(selected);
	}
	
	/**
	 * Handles a key press. Left and right move the selection to the previous or next focusable item,
	 * fire passes the label of the selected item to the listener.
	 * 
	 * @return whether the key was used by the group
	 */
	
	public final boolean handleKey(int keyCode, int gameAction)
	{
		// if there is a selected item, bubble the keypress up the object hierarchy
		if (selected != null && selected.handleKey(keyCode, gameAction))
		{
			// The group takes over the repaint request and clears it on the item, so the hand-over
			// happens once.
			if (selected.repaintRequested)
			{
				this.repaintRequested = true;
				selected.repaintRequested = false;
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
		
		if (selected != null)
		{
			if (gameAction==Canvas.LEFT)
			{
				selected.setChanged(false);
				selected.setHighlighted(false);
				int index = findPreviousFocusable(selectedIndex());
				// -1 means no item reports isFocusable; the key is reported unused after the old
				// item was already unhighlighted.
				if (index==-1) return false;
				selected = (Widget) items.elementAt(index);
				selected.setHighlighted(true);
				needRedraw = true;
				keyRegistered = true;
			}
			else if (gameAction==Canvas.RIGHT)
			{
				selected.setChanged(false);
				selected.setHighlighted(false);
				int index = findNextFocusable(selectedIndex());
				if (index==-1) return false;
				selected = (Widget) items.elementAt(index);
				selected.setHighlighted(true);
				needRedraw = true;
				keyRegistered = true;
			}
			else if (gameAction==Canvas.FIRE)
			{
				// listener must be set whenever the selected item has a label.
				if (selected.label != null) listener.onItemSelected(selected.label);
				
				keyRegistered = true;
			}
		}
		
		if (needRedraw)
		{
			// update the crossword screen to reflect new word choice
			if (listener != null)
			{
				if (listener instanceof CrosswordScreen) 
				{
					((CrosswordScreen) listener).updateSelection();
				}
			}
			
			requestRepaint();
		}
		
		// Marks the group and all items dirty even when the key was not used.
		this.setNeedsRedraw(true);
		
		return keyRegistered;
	}
	
	private void requestRepaint()
	{
		this.setNeedsRedraw(true);
	}
	
	public final void setNeedsRedraw(boolean redraw)
	{
		super.setNeedsRedraw(redraw);
		for (int i=0; i<items.size(); i++) ((Widget) items.elementAt(i)).setNeedsRedraw(redraw);
	}
	
	/**
	 * Returns whether the group is focusable and has a selected item.
	 * 
	 * @return whether the group is active
	 */
	public final boolean isFocusable()
	{
		// A group without a selection never counts as focusable.
		return (super.isFocusable() && selected != null);
	}
	
	/**
	 * Sets the highlight state of the group and of its selected item.
	 * 
	 * @param active
	 *            whether the group is highlighted
	 */
	public final void setHighlighted(boolean active)
	{
		super.setHighlighted(active);
		if (selected != null) selected.setHighlighted(active);
		this.setNeedsRedraw(true);
	}

	private int findPreviousFocusable(int n)
	{
		// items loop - not up and down
		int start = n-1;
		if (start < 0) start = items.size()-1;
		
		// Walks back from n-1 and wraps past index 0 to the end; with 3 items and n=0 it tries
		// 2, 1, 0, then 2, so it may return n itself.
		for (int i=0; i<=items.size(); i++)
		{
			int next = start - i;
			if (next < 0) next += items.size();
			if (((Widget) items.elementAt(next)).isFocusable()) return next;
		}
		return -1;
	}
	
	private int findNextFocusable(int n)
	{
		// items loop - not up and down
		int start = n+1;
		if (start >= items.size()) start = 0;
		
		// Same walk forwards, wrapping past the end to index 0, so with 3 items and n=1 it tries
		// 2, 0, 1, then 2.
		for (int i=0; i<=items.size(); i++)
		{
			int next = start + i;
			if (next >= items.size()) next -= items.size(); 
			if (((Widget) items.elementAt(next)).isFocusable()) return next;
		}
		return -1;
	}
}
