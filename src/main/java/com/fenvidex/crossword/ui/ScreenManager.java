/*
 * Runs navigation for the crossword UI through one shared instance. The constructor builds the
 * splash screen and canvas and picks the image fonts. Screens are created on first use and then
 * reused. pushScreen keeps them on a stack, goBack returns to the previous one and showMainMenu
 * empties the stack. The chosen puzzle index and clue-set name are held both here and in
 * PuzzleStore, and each GameScreen is built from them. The static layout getters build one
 * BoxFrame per kind from the display size on first call and return it afterwards; they read
 * display and symbolFont, so the constructor must run first.
 */
package com.fenvidex.crossword.ui;

import com.fenvidex.common.BoxFrame;
import com.fenvidex.common.GameCanvas;
import com.fenvidex.common.ImageFont;
import com.fenvidex.common.SoftkeyMenu;
import com.fenvidex.crossword.data.PuzzleStore;

import java.io.IOException;
import java.util.Stack;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class ScreenManager
{

    // build-time property; "1" selects the device's own softkey commands
    String softkeyMode = "${midpSoftkeys}";

    // layout boxes, built on first use for the current screen size
    private static BoxFrame panelLayout = null;

    /**
     * Like the other two boxes, it is cached for the life of the class: clearInstance does not
     * reset it, so later calls reuse the first size.
     */
    private static BoxFrame boardLayout = null;

    private static BoxFrame hintLayout = null;

    /**
     * Static so that the static layout getters and exitApp can read the canvas size and release
     * it. It is set once, in the constructor.
     */
    public static GameCanvas display = null;
    private SplashScreen splashScreen = null;
    private MainMenuScreen mainMenu = null;
    private static MIDlet midlet = null;
    /**
     * Holds SoftkeyMenu screens in the order they were opened, with the current one on top; the
     * main menu itself is never pushed.
     */
    private Stack screenStack = new Stack();
    /**
     * Lazily set by getInstance and dropped by clearInstance.
     */
    private static ScreenManager instance = null;
    private PuzzleSelectScreen puzzleSelectScreen = null;
    private PuzzleTypeMenu typeMenu = null;
    private CrosswordScreen cluesScreen = null;
    private AboutScreen aboutScreen = null;
    private InstructionsScreen instructionsScreen = null;
    private HelpScreen tutorialScreen = null;

    /**
     * startPuzzle replaces this with a fresh GameScreen, showPuzzle reuses it, and showClues reads
     * its puzzle, so showClues needs this to be set first.
     */
    public GameScreen puzzleScreen = null;
    /**
     * puzzleIndex and puzzleName start from whatever PuzzleStore holds when the manager is created.
     * A puzzleIndex of -1 means no puzzle has been chosen yet.
     */
    private int puzzleIndex = PuzzleStore.getCurrentIndex();
    public String puzzleName = PuzzleStore.getCurrentData();
    /**
     * Starts true. showMainMenu then sets it from whether puzzleIndex is still -1, and it is
     * passed to every GameScreen built here.
     */
    private boolean unselected = true;
    public boolean across;
    public int clueIndex;
    public int charIndex;
    public static ImageFont smallFont = null;
    public static ImageFont plainFont = null;
    public static ImageFont largeFont = null;
    public static ImageFont headerFont = null;
    public static ImageFont hintFont = null;
    public static ImageFont clueFont = null;
    public static ImageFont gridFont = null;
    public static ImageFont symbolFont = null;
    public static ImageFont buttonFont = null;
    public static ImageFont menuFont = null;
    /**
     * The constructor compares 240 against this value to choose one of two font sets.
     */
    private static int fontBreakpoint = 240;

    /**
     * Only the first call's MIDlet is used; once the instance exists, later arguments are ignored.
     */
    public static ScreenManager getInstance(MIDlet midlet)
    {
        return instance == null ? (instance = new ScreenManager(midlet)) : instance;
    }

    /**
     * The order matters. The splash screen must exist before the canvas, which takes it as its
     * first scene. The canvas must be current before the fonts are loaded, and the layout getters
     * later depend on both.
     */
    private ScreenManager(MIDlet _midlet)
    {
        midlet = _midlet;
        int menuFontIndex = -1;

        Image splash = null;
        Image logo = null;
        try
        {
            // If the splash image fails to load, the logo load is skipped, and the failed image
            // stays null and goes to SplashScreen as null.
            splash = Image.createImage("/splash.png");
            logo = Image.createImage("/logo.png");
        }
        catch (IOException e)
        {
        }
        splashScreen = new SplashScreen(_midlet, splash, logo, 16777215, 2000);
        display = GameCanvas.getInstance(splashScreen, 100);
        Display.getDisplay(_midlet).setCurrent(display);

        // Each set loads the hint and clue fonts from the same index, 8 or 9, and the menu font
        // reuses that index through menuFontIndex.
        if (240 >= fontBreakpoint)
        {
            ImageFont.getFont(8);
            plainFont = ImageFont.getFont(0);
            smallFont = ImageFont.getFont(4);
            largeFont = ImageFont.getFont(11);
            hintFont = ImageFont.getFont(8);
            headerFont = ImageFont.getFont(13);
            clueFont = ImageFont.getFont(8);
            ImageFont.getFont(8);
            gridFont = ImageFont.getFont(0);
            symbolFont = ImageFont.getFont(3);
            buttonFont = ImageFont.getFont(0);
            menuFontIndex = 8;
        }
        else
        {
            ImageFont.getFont(9);

            plainFont = ImageFont.getFont(3);
            smallFont = ImageFont.getFont(4);
            largeFont = ImageFont.getFont(10);
            hintFont = ImageFont.getFont(9);
            headerFont = ImageFont.getFont(12);
            clueFont = ImageFont.getFont(9);
            ImageFont.getFont(9);
            gridFont = ImageFont.getFont(3);
            symbolFont = ImageFont.getFont(1);
            buttonFont = ImageFont.getFont(3);
            menuFontIndex = 9;
        }
        menuFont = ImageFont.getFont(menuFontIndex);
    }

    public final void showSplash()
    {
        splashScreen.invalidate();
        display.setScene(splashScreen);
        // This asks the runtime to reclaim screens that are no longer shown before the splash is
        // displayed.
        System.gc();

    }

    /**
     * The main menu is built once. On later visits its resume item is rebuilt, but only when a
     * puzzle has been chosen.
     */
    public final void showMainMenu()
    {
        if (mainMenu == null)
        {
            mainMenu = new MainMenuScreen(midlet, display.getWidth(), display.getHeight());
        }
        else if (puzzleIndex != -1)
        {
            mainMenu.rebuildResumeItem();
        }
        unselected = (puzzleIndex == -1);
        mainMenu.invalidate();
        display.setScene(mainMenu);
        if (splashScreen != null)
        {
            // The splash is detached and its reference dropped further down, so it can be
            // collected after the first time the main menu is shown.
            splashScreen.setScreen(null);
        }
        // In device-softkey mode, the commands of the screen being left are removed. peek on an
        // empty stack throws, the exception is caught, and l stays null, so nothing is removed.
        if (softkeyMode.equals("1"))
        {
            SoftkeyMenu l = null;
            try
            {
                if ((l = (SoftkeyMenu) screenStack.peek()) != null)
                {
                    display.overlay.setVisible(false);
                }
            }
            catch (Exception ex)
            {
                if (l != null)
                {
                    display.overlay.setVisible(false);
                }
            }
            if (l != null)
            {
                l.removeCommands();
            }
        }
        // Clearing the stack makes the next pushed screen the only entry, so goBack from it lands
        // here again.
        screenStack.removeAllElements();
        splashScreen = null;
        System.gc();
    }

    /**
     * Example: with the stack holding [A, B, C], C is popped and its commands removed, then B is
     * popped and pushed again through pushScreen, which leaves [A, B] with B shown.
     */
    public final void goBack()
    {
        // With one screen or none on the stack there is nothing to go back to, so the main menu is
        // shown.
        if (screenStack.size() < 2)
        {
            showMainMenu();
        }
        else
        {
            ((SoftkeyMenu) screenStack.pop()).removeCommands();
            pushScreen((SoftkeyMenu) screenStack.pop());
        }
    }

    /**
     * The caught exception covers an empty stack, where l stays null and s is simply shown and
     * pushed. If s is already on top, it is repainted but not pushed a second time, and its
     * commands are left as they are.
     */
    private void pushScreen(SoftkeyMenu s)
    {
        SoftkeyMenu l = null;
        try
        {
            // The overlay is switched off only when a previous screen exists and the overlay has
            // been drawn over it; one that a new screen has just opened stays up.
            if (((l = (SoftkeyMenu) screenStack.peek()) != null) && (display.overlay.drawn))
            {
                display.overlay.setVisible(false);
            }

        }
        catch (Exception ex)
        {
            if (l != null)
            {
                display.overlay.setVisible(false);
            }

        }
        // invalidate comes before setScene so that the screen is fully redrawn when the canvas
        // shows it.
        s.invalidate();
        display.setScene(s);
        if (l != s)
        {
            if (softkeyMode.equals("1"))
            {
                if (l != null)
                {
                    l.removeCommands();
                }
                s.addCommands();
            }
            screenStack.push(s);
        }
    }

    /**
     * A box is chosen from a table of exact screen sizes. Most branches use a 2-pixel border, and
     * the 4-pixel-border sizes take the border twice more. For 240x320 the box is 240-8=232 wide
     * and 320-(18+4)=298 high. Branches that return early set their own line offset and insets;
     * the others fall through to the shared values further down.
     */
    public static BoxFrame getBoardLayout()
    {
        int w = 0, h = 0;
        // The height is taken from the display when the forced-height property string compares
        // equal to itself; otherwise it is parsed from that property.
        h = ("${canvas.forcedheight}").equals("${canvas.forcedheight}") ? display.getHeight() : Integer.parseInt("${canvas.forcedheight}");
        w = display.getWidth();

        int border = 2;
        if (boardLayout == null)
        {
            if ((w == 352) && (h == 416))
            {
                boardLayout = new BoxFrame(0, null, 13369345, 4, 2, w - (border * 4), h - (14 + border * 2));
                boardLayout.lineOffset = 12;
                return boardLayout;
            }
            else if ((w == 320) && (h == 240))
            {
                // The 320x240 box starts 60 pixels in, so its width is 320-120=200 and its height
                // 240-14=226.
                boardLayout = new BoxFrame(3, null, 13369345, 60, 2, w - (border * 60), h - (10 + border * 2));
                boardLayout.lineOffset = symbolFont.getHeight();
                boardLayout.insetX = 1;
                boardLayout.insetY = 1;
                boardLayout.outerColor = 16777215;
                boardLayout.innerColor = 13369344;
                return boardLayout;
            }
            else if ((w == 240) && (h == 320))
            {
                boardLayout = new BoxFrame(3, null, 13369345, 4, 4, w - (border * 4), h - (18 + border * 2));
                boardLayout.lineOffset = symbolFont.getHeight();
                boardLayout.insetX = 1;
                boardLayout.insetY = 1;
                boardLayout.outerColor = 16777215;
                boardLayout.innerColor = 13369344;
                return boardLayout;
            }
            else if ((w == 240) && ((h == 299) || (h == 300)))
            {
                // For 240x299 and 240x300 a fixed height of 278 is used instead of a value derived
                // from the display height.
                boardLayout = new BoxFrame(3, null, 13369345, 4, 4, w - (border * 4), 278);
                boardLayout.lineOffset = symbolFont.getHeight();
                boardLayout.insetX = 1;
                boardLayout.insetY = 1;
                boardLayout.outerColor = 16777215;
                boardLayout.innerColor = 13369344;
                return boardLayout;
            }
            else if ((w == 208) && (h == 208))
            {
                boardLayout = new BoxFrame(0, null, 13369345, 2, 0, w - (border * 2), h - (5 + border * 2));
            }
            else if ((w == 176) && (h == 208))
            {
                boardLayout = new BoxFrame(0, null, 13369345, 2, 1, w - (border * 2), h - (5 + border * 2));
            }
            else if ((w == 176) && (h == 204))
            {
                boardLayout = new BoxFrame(0, null, 13369345, 2, 0, w - (border * 2), h - (5 + border * 2));
            }
            else if ((w == 176) && (h == 200))
            {
                boardLayout = new BoxFrame(0, null, 13369345, 2, 0, w - (border * 2), h - (6 + border * 2));
            }
            else if ((w == 128) && (h == 160))
            {
                boardLayout = new BoxFrame(0, null, 13369345, 2, 0, w - (2 + border * 2), h - (16 + border * 2));
            }
            else if ((w == 176) && ((h == 220) || (h == 219)))
            {
                boardLayout = new BoxFrame(3, null, 13369345, 2, 2, w - (border * 2), 206);
                boardLayout.lineOffset = 6;
                boardLayout.insetX = 1;
                boardLayout.insetY = 2;
                boardLayout.outerColor = 16777215;
                boardLayout.innerColor = 13369344;
                return boardLayout;
            }
            else
            {
                boardLayout = new BoxFrame(0, null, 13369345, 2, 2, w - (border * 2), h - (10 + border * 2));
            }
            // These defaults apply only to the branches that did not return early, that is the 208
            // and 176 sizes other than 176x219/220, 128x160 and any unlisted size.
            boardLayout.lineOffset = 6;
            boardLayout.outerColor = 16777215;
            boardLayout.innerColor = 13369344;
            boardLayout.insetX = 1;
            boardLayout.insetY = 0;
        }
        return boardLayout;

    }

    /**
     * Sizes the hint area from the same table of screen sizes. Every listed size gets 3 as the
     * first constructor argument, and unlisted sizes get 1. For 128x160 the box is 128-6=122 wide
     * and 160-(26+4)=130 high.
     */
    public static BoxFrame getHintLayout()
    {
        int w = 0, h = 0;
        h = ("${canvas.forcedheight}").equals("${canvas.forcedheight}") ? display.getHeight() : Integer.parseInt("${canvas.forcedheight}");

        w = display.getWidth();

        int border = 2;
        if (hintLayout == null)
        {
            if ((w == 352) && (h == 416))
            {
                hintLayout = new BoxFrame(3, null, 13369345, 4, 16, w - (border * 4), h - (52 + border * 2));
                hintLayout.lineOffset = symbolFont.getHeight();
            }
            else if ((w == 320) && (h == 240))
            {
                hintLayout =
                        new BoxFrame(3, null, 13369345, 60, 2, w - (border * 60), h - (16 + border * 2));
                hintLayout.lineOffset = symbolFont.getHeight();
            }
            else if ((w == 240) && (h == 320))
            {
                hintLayout = new BoxFrame(3, null, 13369345, 4, 4, w - (border * 4), h - (28 + border * 2));
                hintLayout.lineOffset = symbolFont.getHeight();
            }
            else if ((w == 240) && ((h == 299) || (h == 300)))
            {
                hintLayout = new BoxFrame(3, null, 13369345, 4, 4, w - (border * 4), 268);
                hintLayout.lineOffset = symbolFont.getHeight();
            }
            else
            {
                // For all smaller and unlisted screens the line offset is a fixed 6, while the
                // four larger sizes above use the symbol font height.
                if ((w == 208) && (h == 208))
                {
                    hintLayout = new BoxFrame(3, null, 13369345, 2, 8, w - (border * 2), h - (24 + border * 2));
                }
                else if ((w == 176) && (h == 208))
                {
                    hintLayout =
                            new BoxFrame(3, null, 13369345, 2, 8, w - (border * 2), h - (24 + border * 2));
                }
                else if ((w == 176) && (h == 204))
                {
                    hintLayout =
                            new BoxFrame(3, null, 13369345, 2, 8, w - (border * 2), h - (24 + border * 2));
                }
                else if ((w == 176) && (h == 200))
                {
                    hintLayout =
                            new BoxFrame(3, null, 13369345, 2, 8, w - (border * 2), h - (24 + border * 2));
                }
                else if ((w == 128) && (h == 160))
                {
                    hintLayout = new BoxFrame(3, null, 13369345, 2, 8, w - (2 + border * 2), h - (26 + border * 2));
                }
                else if ((w == 176) && ((h == 220) || (h == 219)))
                {
                    hintLayout = new BoxFrame(3, null, 13369345, 2, 5, w - (border * 2), 200);
                }
                else
                {
                    hintLayout = new BoxFrame(1, null, 13369345, 2, 8, w - (border * 2), h - (16 + border * 2));
                }
                hintLayout.lineOffset = 6;
            }
            hintLayout.outerColor = 16777215;
            hintLayout.innerColor = 13369344;
            hintLayout.insetX = 1;
            // Only 176x219 and 176x220 get an insetY of 2; every other size gets 1.
            hintLayout.insetY = ((w == 176) && ((h == 220) || (h == 219))) ? 2 : 1;
        }
        return hintLayout;

    }

    /**
     * Every size passes 1 as the first constructor argument and gets the symbol font height as its
     * line offset. For 176x208 the box is 176-2=174 wide and 208-2=206 high.
     */
    public static BoxFrame getPanelLayout()
    {
        int w = 0, h = 0;
        h = ("${canvas.forcedheight}").equals("${canvas.forcedheight}") ? display.getHeight() : Integer.parseInt("${canvas.forcedheight}");
        w = display.getWidth();

        int border = 2;
        if (panelLayout == null)
        {
            if ((w == 352) && (h == 416))
            {
                panelLayout = new BoxFrame(1, null, 13369345, 4, 4, w - (border * 2), h - (border * 2));
            }
            else if ((w == 320) && (h == 240))
            {
                // As in the other getters, 320x240 starts 60 pixels in, giving a width of
                // 320-120=200 and a height of 238.
                panelLayout = new BoxFrame(1, null, 13369345, 60, 2, w - (border * 60), h - border);
            }
            else if ((w == 240) && (h == 320))
            {
                panelLayout = new BoxFrame(1, null, 13369345, 4, 4, w - (border * 4), h - (18 + border * 2));
            }
            else if ((w == 240) && ((h == 299) || (h == 300)))
            {
                panelLayout = new BoxFrame(1, null, 13369345, 4, 4, w - (border * 4), 298);
            }
            else if ((w == 208) && (h == 208))
            {
                panelLayout = new BoxFrame(1, null, 13369345, 2, 2, w - (border * 2), h - (border * 2));
            }
            else if ((w == 176) && (h == 208))
            {
                panelLayout = new BoxFrame(1, null, 13369345, 2, 2, w - border, h - border);
            }
            else if ((w == 176) && (h == 204))
            {
                panelLayout = new BoxFrame(1, null, 13369345, 2, 2, w - border, h - border);
            }
            else if ((w == 176) && (h == 200))
            {
                panelLayout = new BoxFrame(1, null, 13369345, 2, 2, w - border, h - border);
            }
            else if ((w == 128) && (h == 160))
            {
                panelLayout = new BoxFrame(1, null, 13369345, 2, 0, w - (border * 2), h - border);
            }
            else if ((w == 176) && ((h == 220) || (h == 219)))
            {
                panelLayout = new BoxFrame(1, null, 13369345, 2, 2, w - border, 214);
            }
            else
            {
                panelLayout = new BoxFrame(1, null, 13369345, 2, 2, w - (border * 2), h - (border * 2));
            }

            panelLayout.outerColor = 16777215;
            panelLayout.innerColor = 13369344;
            panelLayout.lineOffset = symbolFont.getHeight();
            panelLayout.insetX = 1;
            panelLayout.insetY = ((w == 176) && ((h == 220) || (h == 219))) ? 2 : 1;
        }
        return panelLayout;

    }

    public final void showPuzzleSelect()
    {
        if (puzzleSelectScreen == null)
        {
            puzzleSelectScreen = new PuzzleSelectScreen(midlet, display.getWidth(), display.getHeight());
        }
        // Statuses are refreshed on every visit, not only when the screen is first built, so
        // progress made since the last visit is shown.
        puzzleSelectScreen.refreshStatuses();
        pushScreen(puzzleSelectScreen);
    }

    /**
     * The chosen puzzle is kept both here and in PuzzleStore, and then the puzzle type menu is
     * opened.
     */
    public final void selectPuzzle(int index)
    {
        puzzleIndex = index;
        PuzzleStore.setCurrentIndex(index);
        // The type menu is reused, so it keeps whichever item was highlighted last time.
        if (typeMenu == null)
        {
            typeMenu = new PuzzleTypeMenu(midlet, display.getWidth(), display.getHeight());
        }
        pushScreen(typeMenu);
    }

    public final void startPuzzle(String clueSet)
    {
        puzzleName = clueSet;
        PuzzleStore.setCurrentData(clueSet);
        // A new GameScreen is always built here, so any earlier puzzle screen is replaced rather
        // than restored.
        puzzleScreen = new GameScreen(midlet, display.getWidth(), display.getHeight(), puzzleName, puzzleIndex, unselected);
        pushScreen(puzzleScreen);
    }

    /**
     * Reuses the existing puzzle screen when there is one and restores its state before showing
     * it. It builds a new screen from the stored index and name only when none exists yet.
     */
    public final void showPuzzle()
    {
        if (puzzleScreen == null)
        {
            puzzleScreen = new GameScreen(midlet, display.getWidth(), display.getHeight(), puzzleName, puzzleIndex, unselected);
        }
        puzzleScreen.restoreState();
        pushScreen(puzzleScreen);
    }

    public final void showClues()
    {
        if (cluesScreen == null)
        {
            // This dereferences puzzleScreen, so the clue screen can only be opened after a puzzle
            // screen exists.
            cluesScreen = new CrosswordScreen(midlet, display.getWidth(), display.getHeight(), puzzleScreen.puzzle, puzzleScreen.getCellSize());
        }
        else
        {
            // When the puzzle object has changed, both clue positions go back to the first clue so
            // that they do not point past the new puzzle's lists.
            if (cluesScreen.puzzle != puzzleScreen.puzzle)
            {
                cluesScreen.puzzle = puzzleScreen.puzzle;
                cluesScreen.acrossIndex = 0;
                cluesScreen.downIndex = 0;
            }
        }
        pushScreen(cluesScreen);
        // refresh runs after the push, so it sees the screen as the current scene.
        cluesScreen.refresh();
    }

    public final void showTutorial()
    {
        if (tutorialScreen == null)
        {
            tutorialScreen = new HelpScreen(midlet, display.getWidth(), display.getHeight());
        }
        pushScreen(tutorialScreen);
    }

    public final void showInstructions()
    {
        if (instructionsScreen == null)
        {
            instructionsScreen = new InstructionsScreen(midlet, display.getWidth(), display.getHeight());
        }
        pushScreen(instructionsScreen);
    }

    public final void showAbout()
    {
        if (aboutScreen == null)
        {
            aboutScreen = new AboutScreen(midlet, display.getWidth(), display.getHeight());
        }
        pushScreen(aboutScreen);
    }

    /**
     * Only the singleton reference is dropped; the static canvas, fonts and layout boxes remain.
     */
    public static void clearInstance()
    {

        instance = null;
    }

    /**
     * Progress is saved first, then the canvas is released and the singleton cleared, and only
     * then is the MIDlet told to end. It uses the static midlet kept from the last construction.
     */
    public static void exitApp()
    {

        PuzzleStore.save();

        if (display != null)
        {
            display.release();
        }
        clearInstance();
        midlet.notifyDestroyed();
    }

}
