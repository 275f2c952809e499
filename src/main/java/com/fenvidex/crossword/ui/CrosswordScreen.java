/*
 * Lists the clues of one direction under a heading, with an answer entry for the selected clue
 * below the list. Direction, clue index and character position start from the shared screen
 * manager and are written back to it when the Grid softkey returns to the puzzle. The right
 * softkey always offers the other direction. Switching stores the current clue index for the
 * direction being left and restores the one kept for the direction being entered.
 */
package com.fenvidex.crossword.ui;

import com.fenvidex.common.Focusable;
import com.fenvidex.common.ScrollList;
import com.fenvidex.common.TextLabel;
import com.fenvidex.common.Widget;
import com.fenvidex.crossword.data.CrosswordPuzzle;

import javax.microedition.midlet.MIDlet;

public final class CrosswordScreen extends SoftkeyScreen implements Focusable {

    private MIDlet midlet = null;
    public ScrollList list = null;

    int clueIndex =0;
    int acrossIndex = 0;
    int downIndex = 0;
    AnswerEntry answerEntry = null;

    TextLabel heading = null;
    boolean across = true;
    String acrossLabel = "Across";
    String downLabel = "Down";
    CrosswordPuzzle puzzle = null;


    public CrosswordScreen(MIDlet midlet, int width, int height, CrosswordPuzzle puzzle, int cellSize) {
        this.midlet = midlet;
        // The manager's across flag carries the direction: true means across, and onItemSelected
        // writes it back the same way.
        across =  ScreenManager.getInstance(midlet).across;

        this.setLabels(new String[]{"Grid"},new String[]{across ? "Down" : "Across"},this);

        this.puzzle = puzzle;
        theme = ScreenManager.getHintLayout();

        theme.setSize(width, height);

        // The heading width is measured from the across label whichever direction is shown.
        this.heading = new TextLabel(across ?  acrossLabel : downLabel, ScreenManager.menuFont, ScreenManager.menuFont.stringWidth(acrossLabel));
        addItem(this.heading);

        answerEntry = new AnswerEntry(puzzle, width, cellSize);

        // The list is centred in the theme width and starts under the heading. It takes the theme
        // height less the answer entry, the heading and 12 pixels; for example, 300 - (40 + 20 +
        // 12) gives 228.
        list = new ScrollList(((width-theme.width)/2),theme.offsetY+this.heading.getHeight(),theme.width,(theme.height-(answerEntry.getHeight()+this.heading.getHeight()+12)),0,true,new Widget[0], this,2);
        list.routesKeys = true;
        list.fixedSpacing = true;
        list.smoothScroll = true;
        list.scrollbarStyle = 1;
        list.background = theme;
        list.stopAtEnd = false;
        addItem(list);


        // clueIndex indexes the clue array of the current direction, so it must be in range for
        // that array.
        clueIndex = ScreenManager.getInstance(midlet).clueIndex;
        if (across) {
            ScreenManager.getInstance(midlet).puzzleScreen.acrossClues[clueIndex].setHighlighted(true);
            list.setItems(ScreenManager.getInstance(midlet).puzzleScreen.acrossClues);
        } else {
            ScreenManager.getInstance(midlet).puzzleScreen.downClues[clueIndex].setHighlighted(true);
            list.setItems(ScreenManager.getInstance(midlet).puzzleScreen.downClues);
        }
        list.setEnabled(true);


        answerEntry.setWord(across, list.selectedIndex(), ScreenManager.getInstance(midlet).charIndex);
        addItem(answerEntry);

    }
    
    public final void refresh() {
        showDirection(ScreenManager.getInstance(midlet).across, ScreenManager.getInstance(midlet).clueIndex);
    }

    private void showDirection(boolean across, int index) {
        this.across = across;
        clueIndex = index;
        answerEntry.puzzle = puzzle;
        answerEntry.setWord(this.across,index, ScreenManager.getInstance(midlet).charIndex);

        list.clear();
        if (this.across) {
            list.setItems(ScreenManager.getInstance(midlet).puzzleScreen.acrossClues);
            // Smooth scrolling is switched off only around this select and restored right after
            // it.
            list.smoothScroll = false;
            list.select(ScreenManager.getInstance(midlet).puzzleScreen.acrossClues[index]);
            list.smoothScroll = true;
            heading.text = acrossLabel;
            this.setRightLabels(new String[]{"Down"});
        } else {
            list.setItems(ScreenManager.getInstance(midlet).puzzleScreen.downClues);
            list.smoothScroll = false;
            list.select(ScreenManager.getInstance(midlet).puzzleScreen.downClues[index]);
            list.smoothScroll = true;
            heading.text = downLabel;
            this.setRightLabels(new String[]{"Across"});
        }

        // The hint line shows the puzzle title for both directions.
        setHint(puzzle.title);

    }


    public final void onItemSelected(String label) {
        if (label.equals("Grid")) {
            ScreenManager.getInstance(midlet).across = across;
            ScreenManager.getInstance(midlet).clueIndex = clueIndex; 
            // The entry's cursor is saved as the shared character index, along with direction and
            // clue, before the puzzle is shown.
            ScreenManager.getInstance(midlet).charIndex = answerEntry.cursor;
            ScreenManager.getInstance(midlet).showPuzzle();
        } else if (label.equals("Across")) {
        
            // Leaving down, the current index is kept as the down position and across reopens at
            // its last kept index, which is 0 until first set. For example, on down clue 4,
            // pressing Across stores 4 in downIndex and shows the across clue at acrossIndex.
            downIndex = clueIndex;
            ScreenManager.getInstance(midlet).charIndex = 0;
            showDirection(true, acrossIndex);
        } else if (label.equals("Down")) {
            acrossIndex = clueIndex;
            ScreenManager.getInstance(midlet).charIndex = 0;
            showDirection(false, downIndex);
        }
    }


    /**
     * Picking a clue in the list makes it current and restarts the answer entry at character 0.
     */
    public final void updateSelection() {
        clueIndex = list.selectedIndex();
        answerEntry.setWord(across,clueIndex, 0);
    }


    /**
     * Taps and keys are passed to the answer entry, and its result is returned.
     */
    public final boolean handleTap(int keyCode, int gameAction) {
        return answerEntry.handleKey(keyCode, gameAction);

    }



}
