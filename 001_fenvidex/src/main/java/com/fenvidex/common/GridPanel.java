/*
 * Arranges a fixed set of widgets in a grid of rows by columns, moves a single focus through them
 * with arrow and digit keys, and shows the focused widget's action text in a label below the
 * cells. Layout is lazy: the first paint runs layoutCells, which spaces the cells evenly and then
 * places the label. Navigation works on the flat items list, where four search methods look for
 * the next selectable index and may wrap, while selected and focused track the current entry
 * together. updateLabel and setFocus call requestRedraw, which sets needsRedraw so that the next
 * paint fills the background again or repaints the popup layout behind the cells.
 */
package com.fenvidex.common;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GridPanel extends Widget
{
    /**
     * The up and down searches step through items by columns at a time, so they treat items as
     * rows of this many entries.
     */
    public int columns;
    public int rows;
    
    /**
     * These hold the total width and height of all cells without gaps. Both are computed from the
     * size of cells[0][0], so every cell is treated as being that size.
     */
    private int cellWidth;
    private int cellHeight;
    private Widget[][] cells;
    /**
     * The label's offset from the top of the panel, set by layoutCells.
     */
    private int labelY;
    
    public Widget focused;
    /**
     * Index into items of the focused entry, or -1 for none; the arrow keys and updateLabel do
     * nothing while it is -1.
     */
    public int selected;

    private boolean showLabel;
    private TextLabel label;

    /**
     * Font used to measure the label; when the label is shown, layoutCells reserves room for its
     * height below the cells.
     */
    private Font padding;

    private boolean hidden;
    /**
     * When true, a search that runs past either end continues from the other end instead of
     * failing with -1.
     */
    private boolean wraps;
    /**
     * Set by the first layoutCells call, so paint lays out the grid only once.
     */
    private boolean laidOut;

    public Layout popup;
    private boolean needsRedraw;

    public int borderWidth;
    public int borderColor;
    public int fillColor;
    
    private Vector items;
    private ActionHandler handler;
    
    
    //------------------------------------------------------------------------
    // utility methods
    //------------------------------------------------------------------------
    
    private void layoutCells()
    {
        laidOut = true;

        // Three 40-pixel columns give a cellWidth of 120.
        cellWidth = cells[0][0].getWidth() * columns;
        cellHeight = cells[0][0].getHeight() * rows;

        if (showLabel && padding != null)
        {
            cellHeight += padding.getHeight();
        }

        // The spare width is split into columns + 1 equal gaps, one before each column and one
        // after the last. A width of 176 with cellWidth 120 gives xpad = 56 / 4 = 14, which puts
        // the cells at offsets 14, 68 and 122.
        int xpad = (width - cellWidth) / (columns + 1);
        int ypad = (height - cellHeight) / (rows + 1);

        int left = xpad;
        int top = ypad;

        for (int r = 0; r < rows; r++)
        {
            for (int c = 0; c < columns; c++)
            {
                Widget w = cells[r][c];
                w.setPosition(x + left, y + top);

                left += cells[0][0].getWidth() + xpad;
            }
            
            // Each row moves down by one cell height plus the vertical gap, and left is reset for
            // the next row.
            top += cells[0][0].getHeight();
            top += ypad;
            left = xpad;
        }
        
        if (padding != null)
        {
            // Centres the label in the last gap below the cells. A height of 200, ypad 10 and a
            // 16-pixel font give labelY = 200 - 13 - 1 = 186.
            labelY = height - (ypad + padding.getHeight()) / 2 - 1;
        }

        updateLabel();
    }
    

    /**
     * Returns the nearest selectable index before index, or -1. The loop makes up to items.size()
     * + 1 checks, so with wrapping every item is tried before giving up, and without wrapping it
     * stops as soon as it would pass index 0.
     */
    private int findPrevSelectable(int index)
    {
        index--;

        if (index < 0)
        {
            if (wraps)
            {
                // With 6 items and wrapping, stepping back from 0 starts the scan at 5.
                index += items.size();
            }
            else
            {
                return -1;
            }
        }
                
        for (int count = 0; count <= items.size(); count++)
        {
            int i = index - count;
            
            if (i < 0)
            {
                if (wraps)
                {
                    i += items.size();
                }
                else
                {
                    return -1;
                }
            }
            
            Widget w = (Widget) items.elementAt(i);

            if (w.isSelectable())
            {
                return i;
            }
        }
        
        return -1;
    }
    
    
    /**
     * Forward mirror of findPrevSelectable: it wraps with a modulus, so with 6 items and wrapping,
     * stepping on from 5 starts the scan at 0.
     */
    private int findNextSelectable(int index)
    {
        index++;
        
        if (index >= items.size())
        {
            if (wraps)
            {
                index = 0;
            }
            else
            {
                return -1;
            }
        }
        
        for (int count = 0; count <= items.size(); count++)
        {
            int i = index + count;
            
            if (i >= items.size())
            {
                if (wraps)
                {
                    i = i % items.size();
                }
                else
                {
                    return -1;
                }
            }
            
            Widget w = (Widget) items.elementAt(i);
            
            if (w.isSelectable())
            {
                return i;
            }
        }
        
        return -1;
    }


    /**
     * Moves up one row by subtracting columns, then keeps stepping up one row at a time until it
     * finds a selectable item.
     */
    private int findUpSelectable(int index)
    {
        int i = index - columns;

        // When the first step leaves the grid, wrapping returns size + i at once without checking
        // that item. With 9 items, 3 columns and index 1, i is -2 and the result is 7.
        if (i < 0)
        {
            if (wraps)
            {
                return (items.size() + i);
            }
            else
            {
                return -1;
            }
        }
                    
        for (int j = 0; j <= items.size(); j += columns)
        {
            int k = i - j;
            
            if (k < 0)
            {
                if (wraps)
                {
                    k += items.size();
                }
                else
                {
                    return -1;
                }
            }
            
            Widget w = (Widget) items.elementAt(k);

            if (w.isSelectable())
            {
                return k;
            }
        }
        
        return -1;
    }


    /**
     * Mirror of findUpSelectable: 9 items, 3 columns and index 7 give 10, which wraps straight to
     * 1.
     */
    private int findDownSelectable(int index)
    {
        int i = index + columns;

        if (i >= items.size())
        {
            if (wraps)
            {
                return (i % items.size());
            }
            else
            {
                return -1;
            }
        }
        
        for (int j = 0; j <= items.size(); j += columns)
        {
            int k = i + j;
            
            if (k >= items.size())
            {
                if (wraps)
                {
                    k = k % items.size();
                }
                else
                {
                    return -1;
                }
            }

            Widget w = (Widget) items.elementAt(k);

            if (w.isSelectable())
            {
                return k;
            }
        }

        return -1;
    }
    

    /**
     * Returns true only when a key moved the focus or a FIRE action was sent. A failed arrow
     * search returns false at once and skips the refresh at the end.
     */
    public final boolean handleKey(int key, int action)
    {
        boolean handled = false;
        
        // Key codes 49 to 57 are the MIDP digit keys 1 to 9, mapped here to indices 0 to 8. If an
        // index is out of range or not selectable, selectIndex leaves selected unchanged and the
        // old item is focused again, so this path relies on selected already being valid.
        if (key >= 49 && key <= 57)
        {
            focused.setHighlight(false);
            focused.setFocus(false);

            if (key == 49)
            {
                selectIndex(0);
            }
            else if (key == 50)
            {
                selectIndex(1);
            }
            else if (key == 51)
            {
                selectIndex(2);
            }
            else if (key == 52)
            {
                selectIndex(3);
            }
            else if (key == 53)
            {
                selectIndex(4);
            }
            else if (key == 54)
            {
                selectIndex(5);
            }
            else if (key == 55)
            {
                selectIndex(6);
            }
            else if (key == 56)
            {
                selectIndex(7);
            }
            else if (key == 57)
            {
                selectIndex(8);
            }

            focused = (Widget) items.elementAt(selected);
            focused.setFocus(true);
            
            updateLabel();
            handled = true;
        }
        
        else if (selected != -1)
        {
            // focused is read from selected first, and each arrow branch then recomputes selected
            // from focused's position, which keeps the two in step.
            focused = (Widget) items.elementAt(selected);

            if (action == Canvas.LEFT)
            {
                focused.setHighlight(false);
                focused.setFocus(false);

                selected = indexOfFocused();
                
                int index = findPrevSelectable(selected);
                
                if (index == -1)
                {
                    return false;
                }
                else
                {
                    selected = index;
                }
                
                focused = (Widget) items.elementAt(selected);
                focused.setFocus(true);
                
                updateLabel();
                handled = true;
            }
            
            else if (action == Canvas.RIGHT)
            {
                focused.setHighlight(false);
                focused.setFocus(false);

                selected = indexOfFocused();
                
                int index = findNextSelectable(selected);
                
                if (index == -1)
                {
                    return false;
                }
                else
                {
                    selected = index;
                }

                focused = (Widget) items.elementAt(selected);
                focused.setFocus(true);

                updateLabel();
                handled = true;
            }
            
            else if (action == Canvas.UP)
            {
                focused.setHighlight(false);
                focused.setFocus(false);

                selected = indexOfFocused();
                
                int index = findUpSelectable(selected);
                
                if (index == -1)
                {
                    return false;
                }
                else
                {
                    selected = index;
                }
                
                focused = (Widget) items.elementAt(selected);
                focused.setFocus(true);
                
                updateLabel();
                handled = true;
            }
            
            else if (action == Canvas.DOWN)
            {
                focused.setHighlight(false);
                focused.setFocus(false);

                selected = indexOfFocused();
                
                int index = findDownSelectable(selected);
                
                if (index == -1)
                {
                    return false;
                }
                else
                {
                    selected = index;
                }

                focused = (Widget) items.elementAt(selected);
                focused.setFocus(true);

                updateLabel();
                handled = true;
            }
            
            else if (action == Canvas.FIRE)
            {
                // FIRE is handled only when the focused widget has an action, and the handler
                // receives that action string.
                if (focused.action != null)
                {
                    handler.handleAction(focused.action);
                    handled = true;
                }
            }
        }
        
        refresh(true);
        return handled;
    }
    
    
    private int indexOfFocused()
    {
        return items.indexOf(focused);
    }
    
    
    /**
     * Ignores an index that is out of range or not selectable, so a digit key with no matching
     * cell changes nothing.
     */
    private void selectIndex(int i)
    {
        if (i < items.size())
        {
            Widget w = (Widget) items.elementAt(i);
            
            if (w.isSelectable())
            {
                selected = i;
                focused = w;
            }
        }
    }
    
    
    /**
     * Shows the focused item's action text, or an empty string when it has none, centred
     * horizontally by the font's string width. A width of 176 and a 60-pixel string put the label
     * at x + 58.
     */
    private void updateLabel()
    {
        if (!showLabel) return;

        if (selected == -1) return;
            
        focused = (Widget) items.elementAt(selected);
        label.text = focused.action;
        
        if (label.text == null)
        {
            label.text = "";
        }
        
        label.setPosition(x + (width - padding.stringWidth(label.text)) / 2,
            y + labelY);
        
        requestRedraw();
    }
    
    
    /**
     * Passes focus to the inner focused widget or takes it away. focused must be set, even when
     * focus is being dropped while selected is -1.
     */
    public final void setFocus(boolean focus)
    {
        super.setFocus(focus);
        
        if (!focus)
        {
            focused.setFocus(false);
        }
        else if (selected != -1)
        {
            focused.setFocus(true);
        }

        requestRedraw();
    }
    
    
    /**
     * The order matters: background or popup first, then the border, then the cells, then the
     * label, so each later layer draws over the earlier ones.
     */
    public final void paint(Graphics g)
    {
        if (!laidOut) layoutCells();
        if (!isContentReady()) return;
        refresh(false);
        
        paintPopup(g);
        
        if (borderWidth > 0)
        {
            paintBorder(g);
        }
        
        for (int i = 0; i < items.size(); i++)
        {
            Widget w = (Widget) items.elementAt(i);
            w.refresh(true);

            // While the grid itself is not focused, every cell is drawn unfocused, so no cell
            // shows focus.
            if (!isFocused()) w.setFocus(false);

            w.paint(g);
        }
        
        if (showLabel)
        {
            label.refresh(true);
            label.paint(g);
        }
    }
    
    
    /**
     * Draws only when needsRedraw is set and the panel is not hidden. Without a popup it fills the
     * area inside the border and clears the flag. With a popup it paints it clipped to the panel,
     * restores the previous clip and leaves needsRedraw set, so the popup is drawn again on each
     * paint.
     */
    private void paintPopup(Graphics g)
    {
        if (hidden) return;

        if (!needsRedraw) return;

        if (popup == null)
        {
            g.setColor(fillColor);
            g.fillRect(x + borderWidth, y + borderWidth,
                width - 2 * borderWidth, height - 2 * borderWidth);
            needsRedraw = false;
            return;
        }

        int clipx = g.getClipX();
        int clipy = g.getClipY();
        int clipw = g.getClipWidth();
        int cliph = g.getClipHeight();

        g.setClip(x, y, width, height);
        popup.paint(g);
        g.setClip(clipx, clipy, clipw, cliph);
    }
    
    
    /**
     * For borders thicker than one pixel, the top and bottom strips span the full width and the
     * side strips only the height between them, so no corner is filled twice.
     */
    private void paintBorder(Graphics g)
    {
        g.setColor(borderColor);

        if (borderWidth == 1)
        {
            // drawRect outlines width + 1 by height + 1 pixels, so this covers width by height.
            g.drawRect(x, y, width - 1, height - 1);
        }
        
        else
        {
            // top
            g.fillRect(x, y, width, borderWidth);
            // bottom
            g.fillRect(x, y + height - borderWidth, width, borderWidth);
            // left
            g.fillRect(x, y + borderWidth, borderWidth, 
                height - 2 * borderWidth);
            // right
            g.fillRect(x + width - borderWidth, y + borderWidth,
                borderWidth, height - 2 * borderWidth);
        }
    }
    
    
    /**
     * Marks the background for repainting and refreshes the widget's frame; the callers here use
     * it after the label or the focus changes.
     */
    private void requestRedraw()
    {
        needsRedraw = true;
        refresh(true);
    }
}
