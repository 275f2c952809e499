/*
 * Shows a crossword grid with the current clue beneath it. The constructor loads the puzzle for a
 * clue set and index from PuzzleStore, builds one ClueView per across and down clue plus a single
 * activeClue view, then sizes the GridView and adds both items. Soft-key commands arrive in
 * handleCommand. Exit, solve and clear first show a confirm dialog and record pendingAction, which
 * dismiss carries out once the dialog is accepted. Before leaving for the clue list or the main
 * menu, the cursor's direction, clue index and offset within the word are copied into the
 * ScreenManager instance, and restoreState reads them back.
 */
package com.fenvidex.crossword.ui;

import com.fenvidex.Crossword;
import com.fenvidex.common.ActionHandler;
import com.fenvidex.common.Checkbox;
import com.fenvidex.common.ImageLoader;
import com.fenvidex.crossword.data.PuzzleData;
import com.fenvidex.crossword.data.PuzzleStore;

import javax.microedition.midlet.MIDlet;

public final class CrosswordScreen extends SoftkeyScreen implements ActionHandler {
  /**
   * Compared with "1" in the constructor: that value gives a menu without "Options", and any other
   * value puts "Options" first.
   */
  public String softkeyMode = "${midpSoftkeys}";

  private MIDlet midlet = null;

  private GridView gridView;

  private String clueSet;

  private int puzzleIndex;

  public Crossword crossword;

  /**
   * Indexed by clue index. switchPuzzle indexes these arrays by the new puzzle's clue counts, so
   * both clue sets of a puzzle must have the same number of clues in each direction.
   */
  public ClueView[] acrossClueViews = null;

  public ClueView[] downClueViews = null;

  public PuzzleData puzzle;

  /**
   * The one view shown under the grid; selectClue copies text, fonts and styles into it from the
   * chosen list view.
   */
  public ClueView activeClue;

  /**
   * Set when a confirm dialog is shown and read in dismiss; it is reset to ACTION_NONE only when
   * the confirm is accepted.
   */
  public int pendingAction = 0;

  /**
   * Codes stored in pendingAction: none 0, clear 1, solve 2, exit 3.
   */
  public int ACTION_NONE = 0;

  public int ACTION_CLEAR = 1;

  public int ACTION_SOLVE = 2;

  public int ACTION_EXIT = 3;

  //------------------------------------

  public CrosswordScreen(MIDlet midlet, int i, int j, String clueSet, int puzzleIndex,
      boolean firstShowing) {
    this.midlet = midlet;
    this.puzzleIndex = puzzleIndex;
    // The cast throws ClassCastException unless the MIDlet passed in is a Crossword.
    crossword = (Crossword) midlet;
    this.clueSet = clueSet;

    viewport = ScreenManager.getLayoutA();
    viewport.setSize(i, j);

    // Model
    puzzle = PuzzleStore.load(clueSet, puzzleIndex);

    // Must run before the sizing below, which reads activeClue.getHeight().
    createClueViews();

    if (softkeyMode.equals("1")) {
      setCommands(new String[] { "Clues" }, new String[] {
          "Save and Exit", "Main Menu", "Help", "Clear puzzle", "Solve puzzle", "Reveal word",
          "Reveal letter", "Check answers", "Switch clues"
      }, this);
    } else {
      setCommands(new String[] { "Clues" }, new String[] {
          "Options", "Save and Exit", "Main Menu", "Help", "Clear puzzle", "Solve puzzle",
          "Reveal word", "Reveal letter", "Check answers", "Switch clues"
      }, this);
    }

    gridView = new GridView(this, puzzle);
    // When the width exceeds the height left above the clue, i becomes that remaining height;
    // otherwise j becomes the width. Example: viewport.width 176, viewport.height 208 and a clue
    // height of 60 give 176 > 148, so i becomes 148 and j keeps the value passed in.
    if (viewport.width > viewport.height - activeClue.getHeight())
      i = viewport.height - activeClue.getHeight();
    else
      j = viewport.width;
    gridView.setAvailableHeight(i);
    gridView.setAvailableWidth(j);
    // setup runs only after both available sizes are set.
    gridView.setup();

    addItem(gridView);
    addItem(activeClue);
    // The grid gets focus so key presses reach it rather than the clue view.
    setFocusItem(gridView);

    if (firstShowing) {
      // The message width is 3*i/4, using i as adjusted by the sizing above.
      ScreenManager.gameCanvas.dialog.showMessage(
          "Use the arrow keys to move around the grid."
              + " Enter letters using the numberpad - just like texting."
              + " Use '0' or 'Clear' key to clear away mistakes.", this, 3 * i / 4, true,
          ScreenManager.fontBold.nativeFont);
    }
  }

  //------------------------------------

  public final void handleCommand(String s) {
    // Stores the offset of the cursor within its word: across words subtract the word's start X,
    // down words its start Y. For example, an across word starting at column 3 with the cursor at
    // column 5 gives charIndex 2.
    if (s.equals("Clues")) {
      ScreenManager.getInstance(midlet).across = gridView.across;
      ScreenManager.getInstance(midlet).clueIndex = gridView.clueIndex;
      if (gridView.across)
        ScreenManager.getInstance(midlet).charIndex = gridView.cursorX
            - puzzle.getAcrossX(gridView.clueIndex);
      else
        ScreenManager.getInstance(midlet).charIndex = gridView.cursorY
            - puzzle.getDownY(gridView.clueIndex);
      ScreenManager.getInstance(midlet).puzzleName = clueSet;
      // The cursor state is saved first so that restoreState can put the cursor back when the grid
      // returns.
      ScreenManager.getInstance(midlet).showGrid();
    } else if (s.equals("Main Menu")) {
      // Saves the same cursor state as for "Clues" before the main menu is shown.
      ScreenManager.getInstance(midlet).across = gridView.across;
      ScreenManager.getInstance(midlet).clueIndex = gridView.clueIndex;
      if (gridView.across)
        ScreenManager.getInstance(midlet).charIndex = gridView.cursorX
            - puzzle.getAcrossX(gridView.clueIndex);
      else
        ScreenManager.getInstance(midlet).charIndex = gridView.cursorY
            - puzzle.getDownY(gridView.clueIndex);
      ScreenManager.getInstance(midlet).showMainMenu();
    } else if (s.equals("Save and Exit")) {
      // Builds a "Yes" button and a second button with empty labels for the confirm dialog.
      Checkbox yes = new Checkbox(
          ImageLoader.load("/shortbutton.png"),
          ScreenManager.fontBold,
          50,
          "Yes",
          "YES", CellStyles.zeroFrame, CellStyles.oneFrame);
      Checkbox no = new Checkbox(
          ImageLoader.load("/shortbutton.png"),
          ScreenManager.fontBold,
          50,
          "",
          "", CellStyles.zeroFrame, CellStyles.oneFrame);
      ScreenManager.gameCanvas.dialog.showConfirm("Exit, are you sure?", yes, no, this,
          viewport.width * 5 / 6, ScreenManager.fontBold);
      // The dialog result is handled later in dismiss, which checks this value.
      pendingAction = ACTION_EXIT;
    } else if (s.equals("Solve puzzle")) {
      Checkbox yes = new Checkbox(
          ImageLoader.load("/shortbutton.png"),
          ScreenManager.fontBold,
          50,
          "Yes",
          "YES", CellStyles.zeroFrame, CellStyles.oneFrame);
      Checkbox no = new Checkbox(
          ImageLoader.load("/shortbutton.png"),
          ScreenManager.fontBold,
          50,
          "",
          "", CellStyles.zeroFrame, CellStyles.oneFrame);
      ScreenManager.gameCanvas.dialog.showConfirm("Are you sure you want to solve the whole puzzle?",
          yes, no, this, viewport.width * 5 / 6, ScreenManager.fontBold);
      pendingAction = ACTION_SOLVE;
    } else if (s.equals("Reveal word")) {
      // Reveals into the puzzle data at the grid cursor cell in the current direction; setDirty
      // makes the grid repaint it.
      puzzle.revealWord(gridView.across, gridView.cursorX, gridView.cursorY);
      gridView.setDirty(true);
    } else if (s.equals("Reveal letter")) {
      puzzle.revealLetter(gridView.across, gridView.cursorX, gridView.cursorY);
      gridView.setDirty(true);
    } else if (s.equals("Check answers")) {
      // s is reused to hold the result text from the puzzle.
      s = puzzle.checkAnswers();
      ScreenManager.gameCanvas.dialog.showMessage(s, this, viewport.width * 3 / 4, true,
          ScreenManager.fontBold.nativeFont);
    } else if (s.equals("Clear puzzle")) {
      Checkbox yes = new Checkbox(
          ImageLoader.load("/shortbutton.png"),
          ScreenManager.fontBold,
          50,
          "Yes",
          "YES", CellStyles.zeroFrame, CellStyles.oneFrame);
      Checkbox no = new Checkbox(
          ImageLoader.load("/shortbutton.png"),
          ScreenManager.fontBold,
          50,
          "",
          "", CellStyles.zeroFrame, CellStyles.oneFrame);
      ScreenManager.gameCanvas.dialog.showConfirm("Are you sure you want to clear the puzzle?",
          yes, no, this, viewport.width * 5 / 6, ScreenManager.fontBold);
      pendingAction = ACTION_CLEAR;
    } else if (s.equals("Switch clues")) {
      // Toggles between the two clue sets: any clue set other than "Coffee Time" switches to
      // "Coffee Time". The puzzle index stays the same.
      if (clueSet.equals("Coffee Time")) {
        puzzle = PuzzleStore.load("Cryptic", puzzleIndex);
        clueSet = "Cryptic";
      } else {
        puzzle = PuzzleStore.load("Coffee Time", puzzleIndex);
        clueSet = "Coffee Time";
      }
      PuzzleStore.selectClueSet(clueSet);
      switchPuzzle(puzzle);
    } else if (s.equals("Help")) {
      ScreenManager.getInstance(midlet).showInstructions();
    }
  }

  //------------------------------------

  public final int getGridHeight() {
    int i = gridView.gridHeight;
    return i;
  }

  //------------------------------------

  public final void dismiss() {
    // Runs when a dialog closes. Only an accepted confirm triggers the pending action; message
    // dialogs and declined confirms just repaint the grid.
    if ((ScreenManager.gameCanvas.dialog.isConfirm)
        && (ScreenManager.gameCanvas.dialog.isAccepted())) {
      if (pendingAction == ACTION_CLEAR) {
        puzzle.clear();
        gridView.setDirty(true);
      } else if (pendingAction == ACTION_SOLVE) {
        // solve does not mark the grid dirty itself; the unconditional setDirty below repaints it.
        puzzle.solve();
      } else if (pendingAction == ACTION_EXIT) {
        ScreenManager.getInstance(midlet);
        ScreenManager.shutdown();
      }
      pendingAction = ACTION_NONE;
    }

    // Runs in every case, so the grid is redrawn after any dialog.
    gridView.setDirty(true);
  }

  //------------------------------------

  private void switchPuzzle(PuzzleData puzzledata) {
    // The clue at the cursor is looked up in the new puzzle data while the grid still holds its
    // cursor position.
    int clueIndex = puzzledata.findClue(gridView.across, gridView.cursorX, gridView.cursorY);

    // Only the clue text (column 1) of the existing views is replaced; no views are created or
    // removed.
    for (int i = 0; i < puzzledata.acrossClues.length; i++) {
      acrossClueViews[i].setClue(puzzledata.acrossClues[i][1]);
    }
    for (int j = 0; j < puzzledata.downClues.length; j++) {
      downClueViews[j].setClue(puzzledata.downClues[j][1]);
    }
    // The grid takes the new data before the screen's own reference is updated.
    gridView.setPuzzle(puzzledata);
    puzzle = puzzledata;

    // Refreshes the clue shown under the grid from the updated list views.
    selectClue(gridView.across, clueIndex);
  }

  //------------------------------------

  private void createClueViews() {
    // Across views use the inverted and normal styles with the title and small fonts; down views
    // use the highlight and dim styles with the large and caption fonts.
    int[] highlight = CellStyles.blankHighlight;
    int[] dim = CellStyles.blankDim;
    int[] inverted = CellStyles.blankInverted;
    int[] normal = CellStyles.blankNormal;

    // One view per clue
    acrossClueViews = new ClueView[puzzle.acrossClues.length];
    // Columns 0 and 1 of each clue row go to the views. Column 2 is not passed here; its length is
    // the word length in GridCursor.
    downClueViews = new ClueView[puzzle.downClues.length];

    // The active clue view starts on the first across or the first down clue
    if (puzzle.acrossFirst)
      activeClue = new ClueView(
          true,
          inverted,
          normal,
          puzzle.acrossClues[0][0],
          puzzle.acrossClues[0][1],
          ScreenManager.fontTitle,
          ScreenManager.fontSmall,
          viewport.width - 2,
          ScreenManager.fontTitle.getHeight() * 3 - 1);
    else
      activeClue = new ClueView(
          false,
          highlight,
          dim,
          puzzle.downClues[0][0],
          puzzle.downClues[0][1],
          ScreenManager.fontLarge,
          ScreenManager.fontCaption,
          viewport.width - 2,
          ScreenManager.fontLarge.getHeight() * 3 - 1);

    for (int i = 0; i < puzzle.acrossClues.length; i++) {
      ClueView clueview8 = new ClueView(
          true,
          inverted,
          normal,
          puzzle.acrossClues[i][0],
          puzzle.acrossClues[i][1],
          ScreenManager.fontTitle,
          ScreenManager.fontSmall,
          viewport.width - 2);
      acrossClueViews[i] = clueview8;
    }

    for (int j = 0; j < puzzle.downClues.length; j++) {
      ClueView clueview9 = new ClueView(
          false,
          highlight,
          dim,
          puzzle.downClues[j][0],
          puzzle.downClues[j][1],
          ScreenManager.fontLarge,
          ScreenManager.fontCaption,
          viewport.width - 2);
      downClueViews[j] = clueview9;
    }
  }

  //------------------------------------

  public final void restoreState() {
    // Reads the state saved by handleCommand. The grid cursor is placed first, and then the
    // matching clue is shown.
    boolean across = ScreenManager.getInstance(midlet).across;
    int clueIndex = ScreenManager.getInstance(midlet).clueIndex;
    int charIndex = ScreenManager.getInstance(midlet).charIndex;

    gridView.setCursor(across, clueIndex, charIndex);

    selectClue(across, clueIndex);
  }

  //------------------------------------

  public final ClueView selectClue(boolean isAcross, int clueIndex) {
    // Copies the chosen list view into the shared activeClue, so the returned view is always
    // activeClue and never the list entry.
    ClueView clueView = (isAcross) ? acrossClueViews[clueIndex] : downClueViews[clueIndex];
    activeClue.across = clueView.across;

    // The text is laid out at activeClue's current height before setHeight below changes it to the
    // list view's height.
    activeClue.layoutText(clueView.text, activeClue.getHeight());

    activeClue.font = clueView.font;
    activeClue.cursorFont = clueView.cursorFont;

    activeClue.normalStyle = clueView.normalStyle;
    activeClue.selectedStyle = clueView.selectedStyle;

    activeClue.setHeight(clueView.getHeight());

    // Kept unfocusable so that focus stays on the grid.
    activeClue.setFocusable(false);
    invalidate();

    return activeClue;
  }

  //------------------------------------

  public final void showCheckResult() {
    // Does the same as the "Check answers" command but invalidates the screen first.
    invalidate();
    String s = puzzle.checkAnswers();
    ScreenManager.gameCanvas.dialog.showMessage(s, this, viewport.width * 3 / 4, true,
        ScreenManager.fontBold.nativeFont);
  }
}
