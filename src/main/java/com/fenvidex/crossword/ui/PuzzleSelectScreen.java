/*
 * Lists one button per stored puzzle, each showing that puzzle's solved state, in a scroll list
 * placed under a title label. A chosen button's label is parsed back into a zero-based index,
 * which goes to PuzzleStore and ScreenManager.selectPuzzle. refreshStatuses re-reads the states
 * without rebuilding the list.
 */
package com.fenvidex.crossword.ui;

import com.fenvidex.common.ImageCache;
import com.fenvidex.common.ItemListener;
import com.fenvidex.common.ScrollList;
import com.fenvidex.common.TextLabel;
import com.fenvidex.common.Widget;
import com.fenvidex.crossword.data.PuzzleStore;

import javax.microedition.midlet.MIDlet;

/** Pick a puzzle we want to solve. */
public final class PuzzleSelectScreen extends SoftkeyScreen implements ItemListener {
    PuzzleStatusButton[] puzzleButtons = null;
    private MIDlet midlet = null;
    public ScrollList puzzleList = null;

    public PuzzleSelectScreen(MIDlet pMidlet, int pWidth, int pHeight) {
        midlet = pMidlet;
        this.setLabels(new String[] { "Back" }, null, this);
        theme = ScreenManager.getHintLayout();
        theme.setSize(pWidth, pHeight);
        // The list starts one button-image height below the layout's top, leaving room for the
        // title label, and shrinks by the same amount.
        puzzleList = new ScrollList(theme.offsetX, theme.offsetY
                + ImageCache.loadImage("/button.png").getHeight(),
                theme.width, theme.height
                        - ImageCache.loadImage("/button.png").getHeight(), 0,
                true, new Widget[0], this, 10);
        puzzleList.fixedSpacing = true;
        puzzleList.smoothScroll = true;
        puzzleList.scrollbarStyle = 1;
        puzzleList.stopAtEnd = false;

        this.puzzleButtons = new PuzzleStatusButton[PuzzleStore.puzzleCount];
        for (int i = 0; i < this.puzzleButtons.length; i++) {
            // The label "Puzzle i" is zero-based and is what onItemSelected parses; the shown text
            // "Puzzle i+1" is one-based for the player.
            this.puzzleButtons[i] = new PuzzleStatusButton(ImageCache .loadImage("/button.png"),
                    ScreenManager.buttonFont, 50, "Puzzle " + i, "Puzzle " + (i + 1),
                    Palette.zeroFrame, Palette.oneFrame);
            this.puzzleButtons[i].status = PuzzleStore.getSolvedState(i);
        }

        this.puzzleList.background = theme;
        this.puzzleList.setEnabled(true);
        Widget l = new TextLabel("Please select a puzzle:", ScreenManager.menuFont,
                ScreenManager.menuFont.stringWidth("Please select a puzzle:"));
        // Three extra pixels of height add space between the title and the list.
        l.setHeight(l.getHeight() + 3);
        this.addItem(l);
        this.addItem(puzzleList);
        puzzleList.setItems(puzzleButtons);
    }

    /** Refreshes the solved state shown on each puzzle button. */
    public void refreshStatuses() {
        for (int i = 0; i < puzzleButtons.length; i++) {
            // Skips empty slots, so a partly filled array does not throw.
            if (puzzleButtons[i] != null)
                puzzleButtons[i].status = PuzzleStore.getSolvedState(i);
        }
    }

    public void onItemSelected(String pName) {
        if (pName.equals("Back")) {
            ScreenManager.getInstance(midlet).goBack();
        } else if (pName.startsWith("Puzzle")) {
            // Takes everything from the first space and trims it: "Puzzle 3" becomes " 3", then 3.
            // A label without a space makes indexOf return -1 and substring throw.
            int i = Integer.parseInt(pName.substring(pName.indexOf(" "), pName.length()).trim());
            PuzzleStore.setCurrentIndex(i);
            ScreenManager.getInstance(midlet).selectPuzzle(i);
        }
    }
}
