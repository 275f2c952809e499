/*
 * Runs the screen for playing one puzzle: the grid and a single box showing the current clue, plus
 * a softkey menu whose choices arrive as label strings in onItemSelected. Choices that need
 * confirmation only open a yes/no overlay and record pendingAction; onCancel then carries that
 * action out if the overlay was confirmed. Cursor and clue position are copied into the shared
 * ScreenManager before leaving for the clue list or main menu, and restoreState reads them back.
 * The grid's clue and cursor fields drive which ClueBox's settings selectClue copies into
 * clueDisplay.
 */
package com.fenvidex.crossword.ui;

import com.fenvidex.Crossword;
import com.fenvidex.common.ImageCache;
import com.fenvidex.common.ItemListener;
import com.fenvidex.common.WrappedLabel;
import com.fenvidex.crossword.data.CrosswordPuzzle;
import com.fenvidex.crossword.data.PuzzleStore;

import javax.microedition.midlet.MIDlet;

/**
 * Shows a puzzle and allows the user to play it. Incorporates the Crossword
 * canvas and the ClueBoxes that show the clues. This
 * class also defines the softkey menu.
 */
public final class GameScreen extends SoftkeyScreen implements ItemListener {

    /** Used by the Widgets on the screen. */
    protected ClueBox[] acrossClues = null;
    /** Used by the Widgets on the screen. */
    protected ClueBox[] downClues = null;
    /** The widget on the grid. */
    private CrosswordCanvas grid;
    /** Hint area. */
    ClueBox clueDisplay;
    /**
     * Set name of the loaded clues; "Switch clues" checks it against "Coffee Time" to pick the
     * other set.
     */
    private String puzzleName;
    /** The index of the current puzzle within its clue set. */
    private int puzzleIndex;
    /** The current puzzle details. */
    CrosswordPuzzle puzzle;
    /** A reference link to the parent MIDlet. */
    private MIDlet midlet = null;
    /**
     * The same object as midlet, cast to Crossword in the constructor, so that cast fails if the
     * MIDlet is another type.
     */
    Crossword game;
    /** Action tracker. */
    int pendingAction = 0;
    /**
     * Values for pendingAction: the constructor and onItemSelected set them, and onCancel compares
     * against them.
     */
    int ACTION_NONE = 0;
    int ACTION_CLEAR = 1;
    int ACTION_SOLVE = 2;
    int ACTION_EXIT = 3;
    /**
     * When this equals "1", the right-hand menu is built without the leading "Options" entry; any
     * other value keeps it.
     */
    String softkeyMode = "${midpSoftkeys}";

    /**
     * pFirstShowing decides whether the usage hint overlay opens over the new screen.
     */
    public GameScreen(MIDlet pMidlet, int pWidth, int pHeight,
            String pPuzzleName, int pPuzzleIndex, boolean pFirstShowing) {
        super();
        midlet = pMidlet;
        puzzleIndex = pPuzzleIndex;
        game = (Crossword)midlet;
        puzzleName = pPuzzleName;

        theme = ScreenManager.getBoardLayout();
        theme.setSize(pWidth, pHeight);

        // createClueBoxes reads puzzle and theme.width, so both must be set before it runs; it
        // must also run before the board sizing below, which reads clueDisplay's height.
        puzzle = PuzzleStore.getPuzzle(pPuzzleName, pPuzzleIndex);
        createClueBoxes();

        // Create a menu with some options:
        if (softkeyMode.equals("1"))
            this.setLabels(new String[] { "Clues" }, new String[] { "Save and Exit",
                "Main Menu", "Help", "Clear puzzle", "Solve puzzle",
                "Reveal word", "Reveal letter", "Check answers",
                "Switch clues" }, this);
        else
            this.setLabels(new String[] { "Clues" }, new String[] {
                "Options", "Save and Exit", "Main Menu", "Help", "Clear puzzle",
                "Solve puzzle", "Reveal word", "Reveal letter", "Check answers",
                "Switch clues" }, this);
        // The grid is built after the softkey labels are set and the puzzle is loaded.
        this.grid = new CrosswordCanvas(this, puzzle);

        // Fix up size of puzzle board to take up the available space:
        int boardWidth = pWidth;
        // The board stays square with the clue box below it. When the theme is wider than the
        // height left over, the width shrinks to that leftover height. With a 320x240 theme and a
        // 47-pixel clue box, 320 > 193, so boardWidth is 193. Otherwise boardHeight takes the
        // theme width: at 240x320, 240 > 273 is false, so boardHeight is 240.
        int boardHeight = pHeight;
        if (theme.width > theme.height - clueDisplay.getHeight())
            boardWidth = theme.height - clueDisplay.getHeight();
        else
            boardHeight = theme.width;
        grid.setWidth(boardWidth);
        grid.setHeight(boardHeight);
        // Layout must follow the width and height calls so the board uses its final size.
        grid.layoutBoard();
        this.addItem(grid);
        this.addItem(this.clueDisplay);
        // Selecting the grid gives it key focus, so number keys go to letter entry rather than the
        // clue box.
        this.selectItem(grid);
        if (pFirstShowing) {
            ScreenManager.display.overlay
                    .showMessage("Use the arrow keys to move around the grid. Enter letters using the numberpad - just like texting. Use '0' or 'Clear' key to clear away mistakes.",
                            this, boardWidth * 3 / 4, true, ScreenManager.plainFont.fontIndex);
        }
    }

    /** Handle button presses. */
    public void onItemSelected(String pName) {
        // Saves direction, clue and the cursor's offset within the clue for restoreState. For
        // example, an across clue starting at x=3 with cursorX=5 gives charIndex 2.
        if (pName.equals("Clues")) {
            ScreenManager.getInstance(midlet).across = grid.across;
            ScreenManager.getInstance(midlet).clueIndex = grid.clueIndex;
            if (grid.across) {
                ScreenManager.getInstance(midlet).charIndex = grid.cursorX
                        - puzzle.getAcrossX(grid.clueIndex);
            } else {
                ScreenManager.getInstance(midlet).charIndex = grid.cursorY
                        - puzzle.getDownY(grid.clueIndex);
            }
            ScreenManager.getInstance(midlet).puzzleName = puzzleName;
            ScreenManager.getInstance(midlet).showClues();

        } else if (pName.equals("Main Menu")) {
            // The same position is saved here so that coming back from the main menu lands on the
            // same cell.
            ScreenManager.getInstance(midlet).across = grid.across;
            ScreenManager.getInstance(midlet).clueIndex = grid.clueIndex;
            if (grid.across) {
                ScreenManager.getInstance(midlet).charIndex = grid.cursorX
                        - puzzle.getAcrossX(grid.clueIndex);
            } else {
                ScreenManager.getInstance(midlet).charIndex = grid.cursorY
                        - puzzle.getDownY(grid.clueIndex);
            }
            ScreenManager.getInstance(midlet).showMainMenu();

        } else if (pName.equals("Save and Exit")) {
            // The question overlay only records the request; the exit itself waits for onCancel to
            // see a confirmed answer.
            WrappedLabel yes = new WrappedLabel(ImageCache
                    .loadImage("/shortbutton.png"), ScreenManager.plainFont, 50,
                    "Yes", "YES", Palette.zeroFrame, Palette.oneFrame);
            WrappedLabel no = new WrappedLabel(ImageCache.loadImage("/shortbutton.png"),
                    ScreenManager.plainFont, 50, "No", "NO", Palette.zeroFrame, Palette.oneFrame);
            ScreenManager.display.overlay.showQuestion("Exit, are you sure?", yes, no, this, theme.width * 5 / 6,
                    ScreenManager.plainFont);
            // Each confirm path overwrites pendingAction, so only the most recently asked question
            // is acted on.
            pendingAction = ACTION_EXIT;

        } else if (pName.equals("Solve puzzle")) {
            WrappedLabel yes = new WrappedLabel(ImageCache
                    .loadImage("/shortbutton.png"), ScreenManager.plainFont, 50,
                    "Yes", "YES", Palette.zeroFrame, Palette.oneFrame);
            WrappedLabel no = new WrappedLabel(ImageCache.loadImage("/shortbutton.png"),
                    ScreenManager.plainFont, 50, "No", "NO", Palette.zeroFrame, Palette.oneFrame);
            ScreenManager.display.overlay.showQuestion("Are you sure you want to solve the whole puzzle?", yes,
                    no, this, theme.width * 5 / 6, ScreenManager.plainFont);
            pendingAction = ACTION_SOLVE;

        } else if (pName.equals("Reveal word")) {
            // Reveal word and reveal letter act at the grid cursor in its current direction; the
            // redraw flag makes the changed cells show.
            puzzle.revealClue(grid.across, grid.cursorX, grid.cursorY);
            grid.setNeedsRedraw(true);

        } else if (pName.equals("Reveal letter")) {
            puzzle.revealLetter(grid.across, grid.cursorX, grid.cursorY);
            grid.setNeedsRedraw(true);

        } else if (pName.equals("Check answers")) {
            ScreenManager.display.overlay.showMessage(puzzle.getStatusMessage(), this, theme.width * 3 / 4, true,
                    ScreenManager.plainFont.fontIndex);

        } else if (pName.equals("Clear puzzle")) {
            WrappedLabel yes = new WrappedLabel(
                    ImageCache.loadImage("/shortbutton.png"), ScreenManager.plainFont, 50,
                    "Yes", "YES", Palette.zeroFrame, Palette.oneFrame);
            WrappedLabel no = new WrappedLabel(ImageCache.loadImage("/shortbutton.png"), ScreenManager.plainFont,
                    50, "No", "NO", Palette.zeroFrame, Palette.oneFrame);
            ScreenManager.display.overlay.showQuestion("Are you sure you want to clear the puzzle?", yes, no,
                    this, theme.width * 5 / 6, ScreenManager.plainFont);
            pendingAction = ACTION_CLEAR;

        } else if (pName.equals("Switch clues")) {
            // The two clue sets share one puzzle index, so switching keeps the same grid. Any name
            // other than "Coffee Time" switches to "Coffee Time".
            if (puzzleName.equals("Coffee Time")) {
                puzzle = PuzzleStore.getPuzzle("Cryptic", puzzleIndex);
                puzzleName = "Cryptic";
            } else {
                puzzle = PuzzleStore.getPuzzle("Coffee Time", puzzleIndex);
                puzzleName = "Coffee Time";
            }
            // The store is told the new set before loadPuzzle rebuilds the clue texts and grid.
            PuzzleStore.setCurrentData(puzzleName);
            loadPuzzle(puzzle);
        } else if (pName.equals("Help")) {
            ScreenManager.getInstance(midlet).showInstructions();
        }

    }

    /**
     * Delegates to the grid, which owns the cell size worked out by its layout.
     */
    public int getCellSize() {
        return grid.cellSize;
    }

    public void onCancel() {
        // Runs the recorded action only when the overlay is modal and confirmed; a declined
        // question leaves pendingAction as it was. The grid is marked for redraw in every case.
        if (ScreenManager.display.overlay.modal && ScreenManager.display.overlay.isConfirmed()) {
            // Carry out the action the dialog asked about:
            if (pendingAction == ACTION_CLEAR) {
                puzzle.clearGrid();
                grid.setNeedsRedraw(true);
            } else if (pendingAction == ACTION_SOLVE) {
                puzzle.revealAll();
            } else if (pendingAction == ACTION_EXIT) {
                ScreenManager.getInstance(midlet).exitApp();
            }
            // Reset after an action is carried out, so a later confirmation cannot repeat it.
            pendingAction = ACTION_NONE;
        }
        // Force a complete redraw:
        grid.setNeedsRedraw(true);
    }

    /** Called to load a different puzzle without reloading the screen. */
    private void loadPuzzle(CrosswordPuzzle pPuzzle) {
        // Go to the current position in the grid (if we can):
        int clueIndex = pPuzzle.getClueIndex(grid.across, grid.cursorX,
                grid.cursorY);
        // Copy the clue texts into the existing clue boxes:
        for (int i = 0; i < pPuzzle.acrossClues.length; i++)
            this.acrossClues[i].setText(pPuzzle.acrossClues[i][1]);
        // Clue texts go into the boxes built for the first puzzle. The new puzzle's across and
        // down lists must be no longer than those box arrays, or the loop indexes past them. The
        // clue index above is worked out from the cursor before the grid switches puzzles.
        for (int i = 0; i < pPuzzle.downClues.length; i++)
            this.downClues[i].setText(pPuzzle.downClues[i][1]);
        // The grid is switched before selectClue, so the display box and grid agree on the new
        // puzzle.
        grid.setPuzzle(pPuzzle);
        this.puzzle = pPuzzle;
        // Reselects the clue under the cursor in the current direction so clueDisplay shows the
        // new set's wording.
        this.selectClue(grid.across, clueIndex);
    }

    /** Populate internal clue arrays and the box showing the current clue. */
    private void createClueBoxes() {
        // Across boxes pair the cell and empty colours with the large and hint fonts. Down boxes
        // pair the highlight and clue colours with the header and clue fonts. selectClue later
        // copies these pairs into clueDisplay.
        int[] highlightColors = Palette.highlightColors;
        int[] colors = Palette.clueColors;
        int[] cellColors = Palette.cellColors;
        int[] emptyColors = Palette.emptyColors;
        // One box per clue, indexed like the puzzle's clue arrays so grid.clueIndex addresses them
        // directly.
        this.acrossClues = new ClueBox[puzzle.acrossClues.length];
        this.downClues = new ClueBox[puzzle.downClues.length];

        // Create a box to display across/down clues:
        if (puzzle.firstAcross) {
            // The display box starts on the first clue of whichever direction the puzzle marks as
            // first. Its height is three font lines minus one, which the board sizing in the
            // constructor depends on.
            this.clueDisplay = new ClueBox(true, cellColors, emptyColors,
                    puzzle.acrossClues[0][0], puzzle.acrossClues[0][1],
                    ScreenManager.largeFont, ScreenManager.hintFont, theme.width - 2,
                    ScreenManager.largeFont.getHeight() * 3 - 1);
        } else {
            this.clueDisplay = new ClueBox(true, highlightColors, colors,
                    puzzle.downClues[0][0], puzzle.downClues[0][1], ScreenManager.headerFont,
                    ScreenManager.clueFont, theme.width - 2, ScreenManager.headerFont.getHeight() * 3 - 1);
        }

        // Create the clues:
        for (int i = 0; i < puzzle.acrossClues.length; i++) {
            // List boxes take the default height from the four-argument-size constructor; only
            // clueDisplay gets an explicit height.
            acrossClues[i] = new ClueBox(true, cellColors, emptyColors,
                    puzzle.acrossClues[i][0], puzzle.acrossClues[i][1],
                    ScreenManager.largeFont, ScreenManager.hintFont, theme.width - 2);
        }
        for (int i = 0; i < puzzle.downClues.length; i++) {
            downClues[i] = new ClueBox(false, highlightColors, colors,
                    puzzle.downClues[i][0], puzzle.downClues[i][1], ScreenManager.headerFont,
                    ScreenManager.clueFont, theme.width - 2);
        }
    }

    /**
     * Restores the cursor position and selected clue saved in the screen
     * manager.
     */
    public void restoreState() {
        // Reads back the values onItemSelected stored before leaving this screen.
        boolean across = ScreenManager.getInstance(midlet).across;
        int clueIndex = ScreenManager.getInstance(midlet).clueIndex;
        int charIndex = ScreenManager.getInstance(midlet).charIndex;
        // Places the cursor first so the grid's position matches the clue selected next.
        grid.placeCursor(across, clueIndex, charIndex);
        this.selectClue(across, clueIndex);
    }

    /**
     * Set the clue label once the user has moved onto a clue. Pass across as
     * true for an across clue, or false for a down clue.
     */
    public ClueBox selectClue(boolean across, int clue) {
        // Picks from the across or down box array by direction; an index outside that array
        // throws.
        ClueBox c = (across ? acrossClues : downClues)[clue];
        // Copy the clue's settings into the display box:
        clueDisplay.title = c.title;
        // Text is set using the display box's current height, then the height is replaced below
        // with the chosen clue box's own height.
        clueDisplay.setTextAndHeight(c.text, clueDisplay.getHeight());
        clueDisplay.font = c.font;
        clueDisplay.altFont = c.altFont;
        clueDisplay.activeColors = c.activeColors;
        clueDisplay.inactiveColors = c.inactiveColors;
        clueDisplay.setHeight(c.getHeight());
        // Focus is turned off because copying settings from a list box could otherwise make the
        // display box take key focus from the grid.
        clueDisplay.setFocusable(false);
        // Invalidates the whole screen, since a height change in the clue box can move what is
        // drawn.
        invalidate();
        return clueDisplay;
    }

    /**
     * Invalidates before opening the overlay so the screen underneath is repainted along with the
     * status message.
     */
    public void showAnswerCheck() {
        this.invalidate();
        ScreenManager.display.overlay.showMessage(puzzle.getStatusMessage(), this, theme.width * 3 / 4, true,
                ScreenManager.plainFont.fontIndex);
    }
}
