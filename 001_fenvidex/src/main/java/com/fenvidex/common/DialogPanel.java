/*
 * Shows a panel over a MenuScreen in one of three modes: a plain message with an optional popup
 * checkbox or image, a split choice between two Checkbox widgets placed side by side, or a
 * vertical list of choice widgets. openDialog and openSplit size the panel from its Header, reset
 * the flags of the other modes and make the panel visible. paint then picks what to draw from the
 * hasChoices, split and popup flags, and advance uses split and popup the same way. handleKey
 * routes each key to the active mode and, in most branches, hides the panel and reports the result
 * through screen.listener. openDialog and paint both lock the panel, so a paint never sees a
 * dialog that is only partly reset.
 */
package com.fenvidex.common;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DialogPanel extends Widget
{
    /**
     * Lays out and draws the message text, and the panel copies its width and height from it
     * whenever a dialog is opened.
     */
    public Header header = null;
    public MenuScreen screen = null;
    /**
     * When false, handleKey keeps the panel open for every key except the ones it matches against
     * fixed strings.
     */
    private boolean interactive = true;
    private boolean softLeftOnly = false;

    public boolean sideBySide = false;
    public Checkbox popup = null;

    private Image image;
    private boolean visible = false;
    /**
     * setVisible(true) clears this and paint sets it, so it tells whether the panel has been drawn
     * since it was last shown.
     */
    public boolean painted = false;

    public boolean split = false;
    public Checkbox left = null;
    public Checkbox right = null;
    /**
     * These are offsets of the split checkboxes from the panel origin, and setPosition adds x and
     * y to them.
     */
    public int leftY, rightY;
    public int leftX, rightX;

    public boolean hasChoices = false;
    private Vector choices;
    public Widget currentChoice;
    /**
     * Index into choices of the focused entry; UP and DOWN keep it within 0 to choices.size() - 1
     * by wrapping.
     */
    public int choiceIndex;

    public String title = null;

    
    //------------------------------------------------------------------------
    // construction
    //------------------------------------------------------------------------

    public DialogPanel()
    {
        header = new Header();
    }


    //------------------------------------------------------------------------
    // API
    //------------------------------------------------------------------------

    public final void openDialog(String secondaryMessage, MenuScreen screen,
        int maxWidth, boolean interactive, int fontHeight)
    {
        synchronized (this)
        {
            // Sizing comes from the header, so it is initialised before width and height are
            // copied.
            header.init((String)null, secondaryMessage, maxWidth,
                -1, null, fontHeight);
    
            width = header.width;
            height = header.height;
    
            this.screen = screen;
            this.interactive = interactive;
    
            // Clearing image, popup and the split and choice flags makes paint draw the header
            // alone, whatever an earlier open left behind.
            image = null;
            popup = null;
            split = false;
            hasChoices = false;
    
            // Removes the top pad that openSplit adds to make room for its checkboxes.
            header.setPadTop(0);
    
            setVisible(true);
            refresh(true);
            screen.invalidate();
        }
    }


    /**
     * Unlike openDialog, this neither locks the panel nor changes interactive.
     */
    public final void openSplit(String secondaryMessage, Checkbox left,
        Checkbox right, MenuScreen screen, int maxWidth, Font font)
    {
        header.init((String)null, secondaryMessage, maxWidth, -1,
            null, font.height);

        width = header.width;
        height = header.height;

        this.left = left;
        this.right = right;

        this.screen = screen;

        // Both checkboxes sit just below the title label, offset by the header's current top pad.
        leftY = header.titleLabel.height + header.padTop;
        rightY = leftY;
        // The right checkbox is centred at one third of the header width and the left one at two
        // thirds. For a 180-pixel header and 40-pixel boxes, rightX = 60 - 20 = 40 and leftX = 120
        // - 20 = 100.
        rightX = header.getWidth() / 3 - right.getWidth() / 2;
        leftX = header.getWidth() * 2 / 3 - left.getWidth() / 2;

        // The top pad grows by the checkbox height plus 10 pixels, and height is read again so
        // that it includes the pad.
        header.setPadTop(left.height + 10);
        height = header.height;

        // Focus starts on the right checkbox, so isLeftChecked stays false until the user moves
        // it.
        right.setFocus(true);

        this.sideBySide = true;
        split = true;
        hasChoices = false;
        image = null;
        popup = null;
        setVisible(true);
        screen.invalidate();
        refresh(true);
    }


    /**
     * Returns true on every path, so the panel consumes every key it is given.
     */
    public final boolean handleKey(int key, int action)
    {
        if(hasChoices)
        {
            // UP and DOWN move focus by one entry and wrap. With three choices, UP from 0 goes to
            // 2 and DOWN from 2 goes to 0.
            if(action==Canvas.UP)
            {
                currentChoice = (Widget) choices.elementAt(choiceIndex);
                currentChoice.setFocus(false);
                choiceIndex--;
                if(choiceIndex < 0)
                    choiceIndex = choices.size() - 1;
                currentChoice = (Widget) choices.elementAt(choiceIndex);
                currentChoice.setFocus(true);
                refresh(true);
            }
            
            else if(action==Canvas.DOWN)
            {
                currentChoice = (Widget) choices.elementAt(choiceIndex);
                currentChoice.setFocus(false);
                choiceIndex++;
                if(choiceIndex > choices.size() - 1)
                    choiceIndex = 0;
                currentChoice = (Widget) choices.elementAt(choiceIndex);
                currentChoice.setFocus(true);
                refresh(true);
            }
            
            else if (action == Canvas.FIRE)
            {
                // The panel is hidden before the focused choice's action is forwarded, so the
                // listener runs with the panel already closed.
                currentChoice = (Widget) choices.elementAt(choiceIndex);
                setVisible(false);
                screen.listener.handleAction(currentChoice.getAction());
                screen.invalidate();
            }
            
            // The action and the key code are each turned into a decimal string and compared with
            // fixed strings. A match on either one closes the panel.
            String aStr = action + "";
            String kStr = key + "";
            if (aStr.equals("-203") || aStr.equals("${key.softright.alt}")
                || kStr.equals("-203") || kStr.equals("${key.softright.alt}"))
            {
                setVisible(false);
            }
            
            else if (aStr.equals("-202")
                || aStr.equals("${key.softleft.alt}")
                || kStr.equals("-202")
                || kStr.equals("${key.softleft.alt}"))
            {
                setVisible(false);
            }
            
            return true;
        }
        

        if (split)
        {
            // LEFT and RIGHT both swap focus between the two checkboxes.
            if ((action == Canvas.LEFT) || (action == Canvas.RIGHT))
            {
                if (left.isFocused())
                {
                    left.setFocus(false);
                    right.setFocus(true);
                }
                else
                {
                    left.setFocus(true);
                    right.setFocus(false);
                }
    
                refresh(true);
            }
            
            else if (action == Canvas.FIRE)
            {
                // FIRE closes the panel and calls dismiss. Focus is not changed, so isLeftChecked
                // still reports the side that was chosen.
                setVisible(false);
                screen.listener.dismiss();
                screen.invalidate();
            }
        
            return true;
        }
        

        if (interactive == false)
        {
            // With softLeftOnly set, only the left match does anything: it reports
            // ALERTLEFTSOFTKEY and leaves the panel open.
            if (softLeftOnly)
            {
                String aStr = action + "";
                String kStr = key + "";
                if (aStr.equals("-202")
                    || aStr.equals("${key.softleft.alt}")
                    || kStr.equals("-202")
                    || kStr.equals("${key.softleft.alt}"))
                {
                    screen.listener.handleAction("ALERTLEFTSOFTKEY");
                }
                
                return true;
            }

            String aStr = action + "";
            String kStr = key + "";
            // Any other key, or a null screen, is swallowed and the panel stays open. Only the
            // right match reaches dismiss and the hide below.
            if (!(aStr.equals("-203") || aStr.equals("${key.softright.alt}")
                || kStr.equals("-203") || kStr.equals("${key.softright.alt}"))
                || screen == null)
            {
                return true;
            }

            screen.listener.dismiss();
        }

        // An interactive dialog that is neither split nor a choice list closes on any key.
        setVisible(false);
        return true;
    }


    /**
     * Moves the header along with the panel. Choice widgets are stacked downward from the header's
     * top pad, each placed at the bottom of the one before it, and the split checkboxes get their
     * stored offsets added.
     */
    public final void setPosition(int x, int y)
    {
        this.x = x;
        this.y = y;

        header.setPosition(x, y);

        if (hasChoices && choices != null)
        {
            int bottom = y + header.padTop;

            for (int i = 0; i < choices.size(); i++)
            {
                Widget w = (Widget) choices.elementAt(i);
                w.x = x + header.padLeft;
                w.y = bottom;
                bottom += w.getHeight();
            }
        }

        if (split)
        {
            left.setPosition(x + leftX, y + leftY);
            right.setPosition(x + rightX, y + rightY);
        }
    }


    public final void paint(Graphics g)
    {
        synchronized (this)
        {
            painted = true;
            
            if (hasChoices)
            {
                header.paint(g);
    
                for (int i = 0; i < choices.size(); i++)
                {
                    Widget w = (Widget) choices.elementAt(i);
                    w.paint(g);
                }
            }
            
            else if (split)
            {
                header.paint(g);
                left.paint(g);
                right.paint(g);
            }
            
            else
            {
                header.paint(g);
    
                // The popup takes precedence over image. It is positioned again on every paint,
                // centred horizontally just under the title.
                if (popup != null)
                {
                    popup.refresh(true);
                    popup.setPosition(x + (header.width - popup.getWidth()) / 2,
                        y + header.padTop + header.titleLabel.getHeight());
                    popup.paint(g);
                }
                
                else if (image != null)
                {
                    g.drawImage(image, x + (header.width - image.getWidth()) / 2,
                        y + header.padTop + header.titleLabel.getHeight(),
                        Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }
    
    
    /**
     * For a split panel both checkboxes advance but only the right one's result is returned; with
     * no split and no popup the result is false.
     */
    public final boolean advance()
    {
        if (split)
        {
            left.advance();
            return right.advance();
        }
        if (popup != null)
        {
            refresh(true);
            return popup.advance();
        }
        else
        {
            return false;
        }
    }
    

    /**
     * Choices and split checkboxes are refreshed independently of each other, and the choice loop
     * leaves currentChoice pointing at the last entry.
     */
    public final void refresh(boolean frame)
    {
        header.refresh(frame);
        
        if (hasChoices)
        {
            for (int i = 0; i < choices.size(); i++)
            {
                currentChoice = (Widget) choices.elementAt(i);
                currentChoice.refresh(frame);
            }
        }
        
        if (split)
        {
            left.refresh(frame);
            right.refresh(frame);
        }
    }


    public final boolean isContentReady()
    {
        return header.isContentReady();
    }

    
    public final boolean getInteractive()
    {
        return interactive;
    }
    
    
    public final boolean getSoftLeftOnly()
    {
        return softLeftOnly;
    }

    
    /**
     * The left checkbox counts as chosen when it holds focus; the result is false when no split
     * has been opened.
     */
    public final boolean isLeftChecked()
    {
        if (left == null) return false;
        if (left.isFocused()) return true;
        return false;
    }
    

    public final boolean isVisible()
    {
        return visible;
    }


    /**
     * Hiding invalidates the screen, so screen must already be set, which either open method does.
     */
    public final void setVisible(boolean flag)
    {
        visible = flag;

        if (flag)
        {
            painted = false;
        }
        else
        {
            screen.invalidate();
        }
    }

}
