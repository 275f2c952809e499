package com.fenvidex.crossword.ui;

import com.fenvidex.common.Focusable;
import com.fenvidex.common.ScrollList;
import com.fenvidex.common.TextLabel;
import com.fenvidex.common.Widget;
import com.fenvidex.crossword.data.CrosswordPuzzle;

import javax.microedition.midlet.MIDlet;

/**
 * Lists the across or down clues, with an answer entry for the selected clue below the list.
 */
public final class CrosswordScreen extends SoftkeyScreen implements Focusable {

    private MIDlet midlet = null;
    public ScrollList list = null;

    int selectedIndex2 =0;
    int acrossIndex = 0;
    int downIndex = 0;
    AnswerEntry clueView = null;

    TextLabel heading = null;
    boolean across = true;
    String acrossLabel = "Across";
    String downLabel = "Down";
    CrosswordPuzzle puzzle = null;


    public CrosswordScreen(MIDlet midlet, int width, int height, CrosswordPuzzle puzzle, int layoutStyle) {
        this.midlet = midlet;
        // The manager's across flag carries the direction: true means across, and onItemSelected
        // writes it back the same way.
        across =  ScreenManager.getInstance(midlet).across;

        // The right softkey always offers the other direction.
        String dir2Label = across ? "Down" : "Across";
        this.setLabels(new String[]{"Grid"},new String[]{dir2Label},this);

        this.puzzle = puzzle;
        theme = ScreenManager.getHintLayout();

        theme.setSize(width, height);

        final String heading = across ?  acrossLabel : downLabel;
        this.heading = new TextLabel(heading, ScreenManager.menuFont, ScreenManager.menuFont.stringWidth(acrossLabel));
        addItem(this.heading);

        clueView = new AnswerEntry(puzzle, width, layoutStyle);

        // The list is centred and sized to leave room for the heading, the answer entry and a
        // 12-pixel margin.
        list = new ScrollList(((width-theme.width)/2),theme.offsetY+this.heading.getHeight(),theme.width,(theme.height-(clueView.getHeight()+this.heading.getHeight()+12)),0,true,new Widget[0], this,2);
        list.routesKeys = true;
        list.fixedSpacing = true;
        list.smoothScroll = true;
        list.scrollbarStyle = 1;
        list.background = theme;
        list.stopAtEnd = false;
        addItem(list);


        // clueIndex indexes the clue array of the current direction, so it must be in range for
        // that array.
        selectedIndex2 = ScreenManager.getInstance(midlet).clueIndex;
        if (across) {
            ScreenManager.getInstance(midlet).puzzleScreen.acrossClues[selectedIndex2].setHighlighted(true);
            list.setItems(ScreenManager.getInstance(midlet).puzzleScreen.acrossClues);
        } else {
            ScreenManager.getInstance(midlet).puzzleScreen.downClues[selectedIndex2].setHighlighted(true);
            list.setItems(ScreenManager.getInstance(midlet).puzzleScreen.downClues);
        }
        list.setEnabled(true);

        int index = list.selectedIndex();

        clueView.setWord(across, index, ScreenManager.getInstance(midlet).charIndex);
        addItem(clueView);

    }
    
    public final void refresh() {
        showDirection(ScreenManager.getInstance(midlet).across, ScreenManager.getInstance(midlet).clueIndex);
    }

    private void showDirection(boolean across, int index) {
        this.across = across;
        selectedIndex2 = index;
        clueView.puzzle = puzzle;
        clueView.setWord(this.across,index, ScreenManager.getInstance(midlet).charIndex);

        list.clear();
        if (this.across) {
            list.setItems(ScreenManager.getInstance(midlet).puzzleScreen.acrossClues);
            // Smooth scrolling is off during select so the list jumps straight to the clue, then
            // it is turned back on.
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

        setHint(puzzle.title);

    }


    public final void onItemSelected(String label) {
        if (label.equals("Grid")) {
            // Writes direction, clue and cursor back so the grid opens on the same word.
            ScreenManager.getInstance(midlet).across = across;
            ScreenManager.getInstance(midlet).clueIndex = selectedIndex2; 
            ScreenManager.getInstance(midlet).charIndex = clueView.cursor;
            ScreenManager.getInstance(midlet).showPuzzle();
        } else if (label.equals("Across")) {
        
            // Saves this direction's index so switching back restores it. The cursor column resets
            // to 0 on each switch.
            downIndex = selectedIndex2;
            ScreenManager.getInstance(midlet).charIndex = 0;
            showDirection(true, acrossIndex);
        } else if (label.equals("Down")) {
            acrossIndex = selectedIndex2;
            ScreenManager.getInstance(midlet).charIndex = 0;
            showDirection(false, downIndex);
        }
    }


    public final void updateSelection() {
        selectedIndex2 = list.selectedIndex();
        // A new list selection always starts the answer cursor at column 0.
        clueView.setWord(across,selectedIndex2, 0);
    }


    public final boolean handleTap(int keyCode, int qrd) {
        return clueView.handleKey(keyCode, qrd);

    }



}
