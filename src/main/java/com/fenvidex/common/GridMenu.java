package com.fenvidex.common;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A keyboard-navigable grid of widgets, with a text label below the grid
 * that shows the label of the selected widget.
 */
public class GridMenu extends SoftkeyMenu
{
    /**
     * Pixel width of the whole grid, without gaps; set by layout().
     */
    private int gridWidth = 0;
    private Widget[][] cells;
    int columns;
    int rows;
    private int labelY;
    private TextLabel header = null;
    private TextLabel detail = null;
    private ImageFont labelFont = null;

    /**
     * Create a grid-based menu.
     * 
     * @param numColumns the number of columns in the grid.
     * @param numRows the total number of rows.
     * @param f the font to use for label rendering.
     */
    public GridMenu(final int numColumns, final int numRows, final ImageFont f)
    {
        super();

        this.columns = numColumns;
        this.rows = numRows;
        // Indexed [row][column]; filled from items in row-major order by layout().
        this.cells = new Widget[numRows][numColumns];
        this.selectedIndex = 0;
        this.labelFont = f;
    }
    
    public final void setHeader(final TextLabel header) { this.header = header; }    

    /**
     * Initialize the grid layout.
     * This method is called just before the grid is displayed.
     */
    public final void layout()
    {
        layoutValid = true;

        for (int y = 0; y < rows; y++)
            for (int x = 0; x < columns; x++)
            {
                // items must hold at least rows*columns widgets, or elementAt throws
                // ArrayIndexOutOfBoundsException; any extra items are never placed.
                final Widget widget = (Widget)items.elementAt( y*columns + x );
                cells[y][x] = widget;
                widget.setNeedsRedraw(true);
            }

        // position the widgets; all cells are taken to be the size of the
        // first cell.

        // if there is no theme set, then position buttons so that the grid
        // is centered within the screen. otherwise account for theme stuff.
        int margin, x, rowGap, border;
        
        // Every cell is sized as cells[0][0], so rows and columns must both be at least 1.
        this.gridWidth = (cells[0][0].getWidth() * this.columns);
        this.itemsHeight = (cells[0][0].getHeight() * this.rows);

        // itemsHeight counts the header and one label line as well as the cells, so the gaps below
        // leave room for them.
        if (this.header != null)
        	this.itemsHeight += this.header.getHeight();
        if (this.labelFont != null)
        	this.itemsHeight += this.labelFont.getHeight();

        if (theme == null)
        {
            int topOffset = 0;
            // Spare width is split into columns+1 equal gaps. For example, a 176 px screen with
            // three 40 px cells gives margin 56/4 = 14, so cells sit at x = 14, 68 and 122.
            margin = (screen.getWidth() - this.gridWidth) / (this.columns+1);
            rowGap = (screen.getHeight() - this.itemsHeight) / (this.rows+1);
            x = margin;
            
            if (this.header == null)
            	topOffset = rowGap;
            else
            	{
            		// The grid starts 3 px below the header, which sits one vertical gap from the
            		// top.
            		topOffset += rowGap+this.header.getHeight()+3;
            		this.header.setPosition((screen.getWidth()-this.header.getWidth())/2,rowGap);
            	}

            for (int j = 0; j < this.rows; j++)
            {
                for (int i = 0; i < this.columns; i++)
                {
                	Widget widget = cells[j][i];
                    widget.setPosition(x, topOffset);
                    x += margin + cells[0][0].getWidth();
                }

                topOffset += rowGap+cells[0][0].getHeight();
                x = margin;
            }

            // Without a theme, every layout puts the selection back on the first cell; the themed
            // branch keeps selectedIndex as it was.
            selectedIndex = 0;
            Widget widget = (Widget)items.elementAt(selectedIndex);
            widget.setHighlighted(true);
            
            // labelFont is dereferenced here, so a null font only works when a theme is set and this
            // branch is skipped.
            this.detail = new TextLabel(widget.label,this.labelFont, this.labelFont.stringWidth(widget.label));
            // topOffset now lies one gap below the last row; the label is centred in that gap.
            this.labelY = topOffset - rowGap/2 - this.labelFont.getHeight()/2;

            updateSelection(widget); // selects first item in the menu.
        }
        else
        {
            // there is a theme set, so lay the grid out within the
            // theme's area.
            border = theme.width - gridWidth;
            margin = border / (this.columns+1);
            border = theme.height - this.itemsHeight;
            rowGap = border / (this.rows+1);

            x = margin + theme.offsetX;

            int topOffset;
            if (this.header == null)
            	topOffset = theme.offsetY + rowGap;
            else
            {
            	topOffset = theme.offsetY + rowGap + this.header.getHeight() + 3;
            	this.header.setPosition((screen.getWidth()-this.header.getWidth())/2 + theme.offsetX,theme.offsetY + rowGap);
            }

            for (int j = 0; j < this.rows; j++)
            {
                for (int i = 0; i < this.columns; i++)
                {
                	Widget widget = cells[j][i];

                    widget.setPosition(x, topOffset);
                    x += margin + cells[0][0].getWidth();
                }

                topOffset += rowGap + cells[0][0].getHeight();
                x = margin + theme.offsetX;
            }

            Widget widget = (Widget)items.elementAt(selectedIndex);
            widget.setHighlighted(true);

            this.detail = new TextLabel(widget.label,this.labelFont, this.labelFont.stringWidth(widget.label));
            // The label sits one font line plus 3 px above the bottom of the theme area.
            this.labelY = theme.offsetY + theme.height - (this.labelFont.getHeight() + 3);

            updateSelection(widget);
        }
    }

    /**
     * <p>Handle held keys.</p>
     * <p/>
     * <p>A held key is handled as a key press.</p>
     *
     * @param keyCode the MIDP key-code identifying the key held.
     */
    public final void handleHeldKey(final int keyCode)
    {
        handleKeyPressed(keyCode);
    }

    /**
     * <p>Handle key presses.</p>
     * <p/>
     * <p>A key press is when we receive a click event. At that point use the
     * keyCode to figure out what to do.</p>
     *
     * @param keyCode the MIDP key-code identifying the key pressed.
     */
    public final void handleKeyPressed(final int keyCode)
    {
        String keyName = screen.getKeyName(keyCode);
        int gameAction = screen.getGameAction(keyCode);

        // Submenu and soft keys take priority over grid navigation.
        if (handleSubmenuKey(keyCode, gameAction))
            return;

        if (handleSoftKey(keyCode, keyName))
            return;

        // the number keys 1-9 select a cell directly.
        if (keyCode >= Canvas.KEY_NUM1 && keyCode <= Canvas.KEY_NUM9)
        {
            // Unhighlight first. If the number has no matching cell, selectCell leaves
            // selectedIndex unchanged and the same cell is highlighted again.
            Widget current = (Widget)items.elementAt(selectedIndex);
            current.setChanged(false);
            current.setHighlighted(false);


            
            if(keyCode == Canvas.KEY_NUM1)
            	selectCell(0);
            else if(keyCode == Canvas.KEY_NUM2)
            	selectCell(1);
            else if(keyCode == Canvas.KEY_NUM3)
            	selectCell(2);
            else if(keyCode == Canvas.KEY_NUM4)
            	selectCell(3);
            else if(keyCode == Canvas.KEY_NUM5)
            	selectCell(4);
            else if(keyCode == Canvas.KEY_NUM6)
            	selectCell(5);
            else if(keyCode == Canvas.KEY_NUM7)
            	selectCell(6);
            else if(keyCode == Canvas.KEY_NUM8)
            	selectCell(7);
            else if(keyCode == Canvas.KEY_NUM9)
            	selectCell(8);

            current = (Widget)items.elementAt(selectedIndex);
            current.setHighlighted(true);
            updateSelection(current);
            return;

        }

        if (selectedIndex != -1)
        {
            // get the currently selected cell.
            Widget current = (Widget)items.elementAt(selectedIndex);

            // left
            if (gameAction == Canvas.LEFT)
            {
                current.setChanged(false);
                current.setHighlighted(false);
                // Moving left from index 0 wraps to the last item; movement runs through the flat
                // item list, so it crosses row ends.
                selectedIndex = (selectedIndex != 0 ? selectedIndex : items.size());
                selectedIndex--;

                current = (Widget)items.elementAt(selectedIndex);
                current.setHighlighted(true);
            }
            // right
            else if (gameAction == Canvas.RIGHT)
            {
                current.setChanged(false);
                current.setHighlighted(false);
                selectedIndex = (selectedIndex != items.size()-1
                        ? selectedIndex+1 : 0);

                current = (Widget)items.elementAt(selectedIndex);
                current.setHighlighted(true);
            }
            // up
            else if (gameAction == Canvas.UP)
            {
                current.setChanged(false);
                current.setHighlighted(false);
                // Wraps by the item count. With 3 columns and 9 items, up from index 1 gives -2 +
                // 9 = 7, the same column on the bottom row.
                selectedIndex -= columns;
                if (selectedIndex < 0)
                    selectedIndex += items.size();

                current = (Widget)items.elementAt(selectedIndex);
                current.setHighlighted(true);
            }
            // down
            else if (gameAction == Canvas.DOWN)
            {
                current.setChanged(false);
                current.setHighlighted(false);
                selectedIndex += columns;
                // Down from index 7 with 3 columns and 9 items gives 10 - 9 = 1.
                if (selectedIndex >= items.size())
                    selectedIndex -= items.size();

                current = (Widget)items.elementAt(selectedIndex);
                current.setHighlighted(true);
            }

            // fire
            else if (gameAction == Canvas.FIRE && current.label != null)
            {
                // The cell's label is the id passed to the listener; cells with a null label
                // ignore FIRE.
                listener.onItemSelected(current.label);
            }

            // Runs for every game action, including unhandled ones, so the label and repaint are
            // refreshed each time.
            updateSelection(current);
        }
    }

    /**
     * Selects the cell at the given index if there is such a cell.
     */
    private void selectCell(final int n)
    {
    	if(n < items.size())
    		selectedIndex = n;
	}

	private void updateSelection(final Widget current)
    {
        // A null label is shown as empty text.
        this.detail.text = current.label;
        if (this.detail.text == null)
        	this.detail.text = "";

        if (this.theme == null)
        	this.detail.setPosition((screen.getWidth() - this.detail.getWidth())/2,
        			this.labelY);
        else
        {
        	// Both paths centre the detail widget's width, which was fixed when layout() created it
        	// from the first selected label; the widget centres each label within that width.
        	int x = (screen.getWidth() - this.detail.getWidth()) /2 + theme.offsetX;
        	this.detail.setPosition(x,this.labelY);

        }
        this.invalidate();
    }

    public final void paint(final Graphics graphics)
    {
        super.paint(graphics);

        // Drawn after the grid so the label appears on top; detail exists only once layout() has
        // run.
        this.detail.paint(graphics);

        if (this.header != null)
        	this.header.paint(graphics);
    }

    public final void invalidate()
    {
        super.invalidate();

        // detail stays null until layout() runs, so both fields are checked.
        if (this.detail != null) this.detail.setNeedsRedraw(true);
        if (this.header != null) this.header.setNeedsRedraw(true);
    }
}
