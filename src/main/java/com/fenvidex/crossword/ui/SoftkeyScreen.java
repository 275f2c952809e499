/*
 * Base class for menu screens that draws a centred hint and the bottom soft-key buttons over
 * SoftkeyMenu. paintHint stores the current width and height in the inherited fields, which
 * paintSoftkeys then reads. When the build property is "1", paintSoftkeys draws nothing, leaving
 * commands to the device. Otherwise it draws a bottom-right "Cancel " button while an overlay is
 * visible. With no overlay it draws the left button and either a single right button or a pop-up
 * options list driven by softMenuState.
 */
package com.fenvidex.crossword.ui;

import com.fenvidex.common.SoftkeyMenu;

import javax.microedition.lcdui.Graphics;

public abstract class SoftkeyScreen extends SoftkeyMenu
{

    private String softkeyMode = "${midpSoftkeys}";

    public void onCancel()
    {
    }

    /**
     * The hint is centred horizontally. Example: with a screen 240 wide, a hint 60 wide and font
     * height 10, buttonHeight is 13 and the rounded box is drawn at x=88, y=h-13, 64 wide and 30
     * high. This reaches past the bottom edge, so only its rounded top shows.
     */
    public final void paintHint(Graphics _g)
    {
        if (("${canvas.forcedheight}").equals("${canvas.forcedheight}"))
        {
            height = screen.getHeight();
        }
        else
        {
            height = Integer.parseInt("${canvas.forcedheight}");
        }
        width = screen.getWidth();

        int buttonHeight = font.getHeight() + 3;
        int w = width;
        int h = height;

        if (getHint() != null)
        {
            _g.setColor(16752800);
            int textWidth = font.stringWidth(getHint());
            int textHeight = font.getHeight();

            // Font index 1 places the box and the text one pixel higher than other fonts do.
            if (font.fontIndex == 1)
            {
                _g.fillRoundRect((w - textWidth) / 2 - 2, h - buttonHeight, textWidth + 4, textHeight * 3, textHeight, textHeight);
                font.drawString(getHint(), _g, (w - textWidth) / 2, h - buttonHeight + 1);
            }
            else
            {
                _g.fillRoundRect((w - textWidth) / 2 - 2, h - buttonHeight + 2 - 1, textWidth + 4, textHeight * 3, textHeight, textHeight);
                font.drawString(getHint(), _g, (w - textWidth) / 2, h - buttonHeight + 2);
            }
        }
    }

    /**
     * This relies on width and height having been set beforehand, for example by paintHint,
     * because it reads the stored fields rather than the screen.
     */
    public final void paintSoftkeys(Graphics _g)
    {
        if (softkeyMode.equals("1"))
        {
            return;
        }
        else if (this.screen.overlay == null || !this.screen.overlay.isVisible())
        {
            this.softkeysDirty = false;
            int w = this.width;
            int h = this.height;
            int buttonHeight = font.getHeight() + 3;
            _g.setClip(0, 0, this.width, this.height);
            int margin = 6;
            int x = 0;
            // The left button is drawn only when there is exactly one left label. Its width is the
            // label width plus 7, and it moves 3 pixels right when the theme style is 3.
            if (leftLabels != null)
            {
                if (leftLabels.length == 1)
                {
                    if (this.theme != null)
                    {
                        if (this.theme.style == 3)
                        {
                            x += 3;
                        }
                    }
                    _g.setColor(255, 255, 255);
                    _g.fillRect(x, h - buttonHeight, font.stringWidth(leftLabels[0]) + margin + 1, buttonHeight);
                    _g.setColor(0, 0, 0);
                    font.drawString(leftLabels[0], _g, x + 3, h - buttonHeight + 2);
                    _g.drawRect(x, h - buttonHeight, font.stringWidth(leftLabels[0]) + margin + 1, buttonHeight);
                }
            }

            if (rightLabels != null)
            {
                // The right button is right-aligned with a 6-pixel margin. Theme style 3 moves it
                // 5 pixels further in and widens r, which the pop-up width below also uses.
                x = w - (font.stringWidth(rightLabels[0]) + margin);
                int r = margin;
                if (this.theme != null)
                {
                    if (this.theme.style == 3)
                    {
                        x = w - (font.stringWidth(rightLabels[0]) + margin + 5);
                        r = margin + 5;
                    }
                }
                if (rightLabels.length == 1)
                {
                    _g.setColor(255, 255, 255);
                    _g.fillRect(x, h - buttonHeight, font.stringWidth(rightLabels[0]) + margin + 1, buttonHeight);
                    _g.setColor(0, 0, 0);
                    font.drawString(rightLabels[0], _g, x + 3, h - buttonHeight + 2);
                    _g.drawRect(x, h - buttonHeight, font.stringWidth(rightLabels[0]) + margin + 1, buttonHeight);
                }
                else
                {
                    int i;
                    // A softMenuState of -1 shows the list closed as a single button with the
                    // first label, turning "Cancel " back into "Options". A value of 1 draws the
                    // open list, and any other value draws no right button.
                    if (this.softMenuState == -1)
                    {
                        if (rightLabels[0] == "Cancel ")
                        {
                            rightLabels[0] = "Options";
                        }
                        if (this.theme != null)
                        {
                            if (this.theme.style == 3)
                            {
                                x = w - (font.stringWidth(rightLabels[0]) + margin + 5);
                            }
                        }
                        _g.setColor(255, 255, 255);
                        _g.fillRect(x, h - buttonHeight, font.stringWidth(rightLabels[0]) + margin + 1, buttonHeight);
                        _g.setColor(0, 0, 0);
                        font.drawString(rightLabels[0], _g, x + 3, h - buttonHeight + 2);
                        _g.drawRect(x, h - buttonHeight, font.stringWidth(rightLabels[0]) + margin + 1, buttonHeight);
                    }
                    else if (this.softMenuState == 1)
                    {
                        // open menu: one row per label, stacked upwards from the bottom edge
                        menuWidth = -1;
                        for (i = 0; i < rightLabels.length; i++)
                        {
                            if (menuWidth < font.stringWidth(rightLabels[i]))
                            {
                                menuWidth = font.stringWidth(rightLabels[i]);
                            }
                        }
                        // The pop-up is as wide as its longest label plus r, and never narrower
                        // than "Options" plus r.
                        menuWidth += r;
                        if (menuWidth < font.stringWidth("Options") + r)
                        {
                            menuWidth = font.stringWidth("Options") + r;
                        }
                        for (i = 1; i <= rightLabels.length; i++)
                        {
                            // Rows are numbered from the bottom, so a submenuIndex of 0 highlights
                            // the lowest row. Example: with buttonHeight 13, row 1 starts at
                            // height-16 and row 2 at height-32.
                            if (submenuIndex + 1 == i)
                            {
                                _g.setColor(255, 120, 120);
                            }
                            else
                            {
                                _g.setColor(255, 255, 255);
                            }
                            _g.fillRect(width - menuWidth, height - i * (buttonHeight + 3), menuWidth - (r - 6), buttonHeight + 3);
                            _g.setColor(0, 0, 0);
                            if (rightLabels[i - 1] == "Options")
                            {
                                // While the list is open, its "Options" entry is shown as "Cancel
                                // "; the closed branch above swaps it back.
                                rightLabels[i - 1] = "Cancel ";
                            }
                            font.drawString(rightLabels[i - 1], _g, width - (menuWidth - 3), height - i * (buttonHeight + 3) + 3);
                            _g.drawRect(width - menuWidth, height - i * (buttonHeight + 3), menuWidth - (r - 6), buttonHeight + 3);

                        }
                    }
                }

            }
        }
        else
        {
            // While an overlay is visible, only a "Cancel " button is drawn, sized from the font
            // with a 6-pixel margin and two extra pixels of height.
            _g.setClip(0, 0, this.width, this.height);
            int w = width;
            int h = height;
            _g.setColor(255, 255, 255);
            _g.fillRect(w - (font.stringWidth("Cancel ") + 6), h - (font.getHeight() + 3), font.stringWidth("Cancel ") + 7, font.getHeight() + 5);
            _g.setColor(0, 0, 0);
            font.drawString("Cancel ", _g, w - (font.stringWidth("Cancel ") + 3), h - font.getHeight());
            _g.drawRect(w - (font.stringWidth("Cancel ") + 6), h - (font.getHeight() + 3), font.stringWidth("Cancel ") + 7, font.getHeight() + 5);
        }

    }
}
