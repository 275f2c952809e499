package com.fenvidex.common;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * <p>Text widget can wrap itself if it contains more than a single line of
 * text.</p>
 */
public final class TextLabel extends Widget
{
    public  String text = null;
    private Vector lines;
    private ImageFont font = null;
    private int lineCount;
    public  int align = 1; // 0=left, 1=center, 2=right.
    private int textX = 0;
    private int textY = 0;

    /**
     * <p>Create a multiline text widget.</p>
     *
     * @param s the text to display.
     * @param f the font used to render the text.
     * @param paintWidth the width (in pixels) which can be used for display.
     */
    public TextLabel(final String s, final ImageFont f, final int paintWidth)
    {
        super();

        text = s;
        font = f;
        // width must be set before setText, because wrapping uses it.
        width = paintWidth;
        
        setFocusable(false);
        setChanged(false);
        setHighlighted(false);

        setText(s);

        // Offsets are precomputed only for single-line text; paint recomputes textX in either
        // case.
        if (lineCount == 1)
        {
            textX = (align == 0 ? 0 :
                    (align == 2 ? width - f.stringWidth(s) :
                            (width - f.stringWidth(s)) / 2));
            // height equals one font line here, so textY is always 1.
            textY = (height - f.getHeight()) / 2 + 1;
        }
    }

    /**
     * <p>Render the text.</p>
     *
     * @param g the graphics context in which to paint our label.
     */
    public final void paint(final Graphics g)
    {
        // is painting necessary?
        if (!needsRedraw()) return;

        // Skipped unless dirty, so callers must mark the widget dirty to get a repaint.
        if (lineCount > 1)
        {
            int y = 0;

            // height is lineCount font lines, so this also gives textY = 1.
            textY = (height - (lineCount * font.getHeight())) / 2 + 1;

            for (int i = 0; i < lineCount; i++)
            {
                String s = (String)lines.elementAt(i);

                textX = (align == 0 ? 0 :
                        (align == 2 ? width - font.stringWidth(s) :
                                (width - font.stringWidth(s)) / 2));

                font.drawString(s,g,posX + textX, posY + textY + y);
                // Lines step one pixel less than the font height, so the block ends lineCount-1 px
                // short of height.
                y += font.getHeight()-1;
            }

        }
        else
        {
            textX = (align == 0 ? 0 :
                    (align == 2 ? width - font.stringWidth(text) :
                            (width - font.stringWidth(text)) / 2));

            // Single-line text draws the text field rather than the wrapped lines.
            font.drawString(text,g,posX+textX,posY+textY);
        }

        // the widget has been painted, so clear the dirty flag.
        setNeedsRedraw(false);
    }

    /**
     * <p>The text widget does not react to user input.</p>
     *
     * @param keycode not used.
     * @param gamecode not used.
     * @return true if the event was processed, false otherwise.
     */
    public final boolean handleKey(final int keycode, final int gamecode)
    {
        return false;
    }
    
    /**
     * Always false, so this widget never reports a highlight, whatever setHighlighted was given.
     */
    public final boolean isHighlighted()
    {
    	return false;
    }
    
    private void setText(final String s)
    {
        text = s;
        lines = font.wrapText(s,width,true);
        lineCount = lines.size();
        // Height grows with the wrapped line count: 3 lines of a 10 px font give 30.
        height = font.getHeight()*lineCount;
    }
}
