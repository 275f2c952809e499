/*
 * Lets the player pick a clue set, "Coffee Time" or "Cryptic", for the puzzle already chosen,
 * using a header, two image labels and the Back and Main Menu soft keys. The constructor registers
 * this instance as the listener for its own labels. onItemSelected turns each incoming string into
 * one ScreenManager call. The two item strings are passed unchanged to startPuzzle as the clue-set
 * name.
 */
package com.fenvidex.crossword.ui;

import com.fenvidex.common.ImageCache;
import com.fenvidex.common.ItemListener;
import com.fenvidex.common.TextLabel;
import com.fenvidex.common.Widget;
import com.fenvidex.common.WrappedLabel;

import javax.microedition.midlet.MIDlet;

/**
 * Menu shown after a puzzle is chosen. Each item label doubles as the command string that
 * onItemSelected receives.
 */
public final class PuzzleTypeMenu extends SoftkeyScreen implements ItemListener
{

    /**
     * Kept only so that onItemSelected can reach the ScreenManager singleton.
     */
    private MIDlet midlet = null;
    public WrappedLabel coffeeItem = null;
    public WrappedLabel crypticItem = null;

    public PuzzleTypeMenu(MIDlet midlet, int width, int height)
    {
        this.midlet = midlet;
        // The label text, "Coffee Time" here and "Cryptic" below, is the exact string that
        // onItemSelected compares against, so renaming a label also means changing that method.
        coffeeItem = new WrappedLabel(ImageCache.loadImage("/coffee.png"), ScreenManager.buttonFont, 50L, "Coffee Time", "", Palette.zeroFrame, new int[]
                {
                    1, 2, 3, 4
                });
        crypticItem = new WrappedLabel(ImageCache.loadImage("/cryptic.png"), ScreenManager.buttonFont, 50L, "Cryptic", "", Palette.zeroFrame, Palette.oneFrame);
        setLabels(new String[]
                {
                    "Back"
                }, new String[]
                {
                    "Main Menu"
                }, this);
        // getHintLayout returns the one cached box that every caller shares, so this setSize call
        // also resizes the box for any other screen using it.
        theme = ScreenManager.getHintLayout();
        theme.setSize(width, height);
        coffeeItem.setHighlighted(true);
        Widget menuHeader = new TextLabel("Select puzzle type:", ScreenManager.menuFont, ScreenManager.menuFont.stringWidth("Select puzzle type:"));
        // Three pixels are added below the header to separate it from the first item.
        menuHeader.setHeight(menuHeader.getHeight() + 3);
        addItem(menuHeader);
        addItem(coffeeItem);
        addItem(crypticItem);
    }

    public final void onCancel()
    {
    }

    public final void onItemSelected(String command)
    {
        // Strings other than these four fall through every branch and are ignored.
        if (command.equals("Back"))
        {
            ScreenManager.getInstance(midlet).goBack();
        }
        else if (command.equals("Main Menu"))
        {
            ScreenManager.getInstance(midlet).showMainMenu();
        }
        else if (command.equals("Coffee Time"))
        {
            // startPuzzle stores this string in PuzzleStore and builds a new GameScreen from it,
            // using the puzzle index that selectPuzzle recorded.
            ScreenManager.getInstance(midlet).startPuzzle("Coffee Time");
        }
        else if (command.equals("Cryptic"))
        {
            ScreenManager.getInstance(midlet).startPuzzle("Cryptic");
        }
    }
}
