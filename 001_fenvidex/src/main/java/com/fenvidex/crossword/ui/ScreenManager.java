/*
 * A single, lazily created manager builds the splash screen and canvas, picks a font set, and
 * moves among screens that are built on first use, keeping a stack of MenuScreens. showScreen
 * pushes each shown screen unless it is already on top, and goBack steps back one level.
 * showMainMenu shows the main menu without pushing it and empties the stack. Three static layout
 * getters build a Layout once from the canvas size and cache it. The puzzle type index and name
 * are saved through PuzzleStore as they change, and shutdown clears that store and exits.
 */
package com.fenvidex.crossword.ui;

import com.fenvidex.common.Font;
import com.fenvidex.common.GameCanvas;
import com.fenvidex.common.Layout;
import com.fenvidex.common.MenuScreen;
import com.fenvidex.crossword.data.PuzzleStore;

import java.io.IOException;
import java.util.Stack;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class ScreenManager {

  /**
   * When this equals "1", showScreen and showMainMenu attach and detach screen commands;
   * SoftkeyScreen tests its own field with the same text to skip drawing labels.
   */
  public String softkeyMode = "${midpSoftkeys}";

  /**
   * Built once by getLayoutA, getLayoutB and getLayoutC, and kept across reset, because reset
   * clears only instance.
   */
  private static Layout layoutC = null, layoutA = null, layoutB = null;

  public static GameCanvas canvas = null;

  private SplashScreen splashScreen = null;

  private MainMenuScreen mainMenu = null;

  private static MIDlet midlet = null;

  /**
   * Holds the screens shown through showScreen, with the current one on top; showMainMenu empties
   * it.
   */
  private Stack screenStack = new Stack();

  private static ScreenManager instance = null;

  private HelpScreen helpScreen = null;

  private PuzzleTypeMenu puzzleTypeMenu = null;

  private GridScreen gridScreen = null;

  private CreditsScreen creditsScreen = null;

  private InstructionsScreen instructionsScreen = null;

  private SettingsScreen settingsScreen = null;

  public CrosswordScreen puzzleScreen = null;

  /**
   * -1 is treated as no stored puzzle number; showMainMenu derives newPuzzle from it.
   */
  private int puzzleIndex = PuzzleStore.loadIndex();

  public String puzzleName = PuzzleStore.loadName();

  private boolean newPuzzle = true;

  public boolean across;

  public int clueIndex, charIndex;

  public static Font fontPlain = null, fontBold = null, fontTitle = null, fontLarge = null, fontSmall = null,
      fontCaption = null, fontHint = null, fontLabel = null, fontButton = null, fontMenu = null;

  private static int compactThreshold = (240);

  /**
   * Lazy singleton: dlet is used only when no instance exists, and later calls return the existing
   * manager whatever MIDlet they pass.
   */
  public static ScreenManager getInstance(final MIDlet dlet) {
    if (instance == null)
      instance = new ScreenManager(dlet);
    return instance;
  }

  /**
   * Creates a new screen manager instance with the supplied MIDlet and attempts to load the splash
   * screen graphic resources.
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  private ScreenManager(final MIDlet midlet) {
    // Initialize fields
    ScreenManager.midlet = midlet;

    // If createImage throws, the exception is swallowed and any image not yet loaded stays null.
    // For example, a failing logo leaves splash loaded and logo null, and both are passed to
    // SplashScreen as they are.
    Image splash = null;
    Image logo = null;
    try {
      splash = Image.createImage("/splash.png");
      logo = Image.createImage("/logo.png");
    } catch (final IOException e) {
    }
    // Create splash screen then canvas and show it
    splashScreen = new SplashScreen(midlet, splash, logo, 0xFFFFFF, 2000);

    // canvas is static and read by the layout getters and every show method; it is assigned here
    // before the display shows it.
    canvas = GameCanvas.create(splashScreen, 100);

    compat.Platform.show(Display.getDisplay(midlet), canvas);

    // Load fonts, choosing the set by screen size
    int menuFontId;
    // Each branch assigns all the public font fields from one set of ids, and fontMenu then takes
    // the id the branch stored in menuFontId.
    if (176 >= compactThreshold) {
      Font.getFont(8);
      ScreenManager.fontBold = Font.getFont(0);
      ScreenManager.fontPlain = Font.getFont(4);
      ScreenManager.fontTitle = Font.getFont(11);
      ScreenManager.fontSmall = Font.getFont(8);
      ScreenManager.fontLarge = Font.getFont(13);
      ScreenManager.fontCaption = Font.getFont(8);
      Font.getFont(8);
      ScreenManager.fontHint = Font.getFont(0);
      ScreenManager.fontLabel = Font.getFont(3);
      ScreenManager.fontButton = Font.getFont(0);
      menuFontId = 8;
    } else {
      Font.getFont(9);
      ScreenManager.fontBold = Font.getFont(3);
      ScreenManager.fontPlain = Font.getFont(4);
      ScreenManager.fontTitle = Font.getFont(10);
      ScreenManager.fontSmall = Font.getFont(9);
      ScreenManager.fontLarge = Font.getFont(12);
      ScreenManager.fontCaption = Font.getFont(9);
      Font.getFont(9);
      ScreenManager.fontHint = Font.getFont(3);
      ScreenManager.fontLabel = Font.getFont(1);
      ScreenManager.fontButton = Font.getFont(3);
      menuFontId = 9;
    }
    ScreenManager.fontMenu = Font.getFont(menuFontId);
  }

  /**
   * Marks the splash invalid before handing it to the canvas; System.gc is only a request to the
   * VM.
   */
  public final void showSplash() {
    ((MenuScreen) splashScreen).invalidate();
    canvas.show(splashScreen);
    System.gc();
  }

  /**
   * Builds the main menu on first use; on later calls it restores the menu's state only while
   * puzzleIndex is not -1. It then shows the menu without pushing it, releases the splash and
   * empties the stack, so goBack from the next screen shown returns here.
   */
  public final void showMainMenu() {
    // Load main menu
    if (mainMenu == null)
      mainMenu = new MainMenuScreen(midlet, canvas.getWidth(), canvas.getHeight());

    else if (puzzleIndex != -1)
      mainMenu.restoreState();

    // newPuzzle is recalculated only here, so a puzzle chosen through setPuzzleType does not change
    // it until the main menu is shown again.
    this.newPuzzle = (this.puzzleIndex == -1);

    mainMenu.invalidate();

    // Show main menu and dispose of the splash screen
    canvas.show(mainMenu);

    // Clearing the splash's screen reference here, and nulling the field below, drops both
    // references to it; once the field is null this block is skipped.
    if (splashScreen != null) {
      ((MenuScreen) splashScreen).setScreen(null);
    }

    // Before the stack is emptied, the overlay is closed and the top screen's commands are
    // detached. Stack.peek throws EmptyStackException on an empty stack, which leaves screen null
    // so nothing is closed or detached; if setOpen itself throws, the catch calls it once more.
    if (this.softkeyMode.equals("1")) {
      MenuScreen screen = null;
      try {
        screen = (MenuScreen) screenStack.peek();
        if (screen != null) {
          this.canvas.overlay.setOpen(false);
        }
      } catch (final Exception e) {
        if (screen != null) {
          this.canvas.overlay.setOpen(false);
        }
      }

      if (screen != null) {
        screen.detachCommands();
      }
    }
    screenStack.removeAllElements();

    splashScreen = null;
    System.gc();
  }

  /**
   * With fewer than two entries there is nothing to return to, so the main menu is shown.
   * Otherwise the top two entries are popped and the previous one is pushed again by showScreen.
   * Example: stack [settings, help] pops help and detaches its commands, then pops settings;
   * showScreen finds the stack empty and pushes settings, leaving [settings].
   */
  public final void goBack() {
    // Return to main menu if no more items left in stack
    if (screenStack.size() < 2) {
      showMainMenu();
      return;
    }
    // Discard current screen
    final MenuScreen current = (MenuScreen) screenStack.pop();
    current.detachCommands();

    // Re-show previous screen
    final MenuScreen back = (MenuScreen) screenStack.pop();
    showScreen(back);
  }

  /**
   * Closes an open overlay of the top screen, shows the given screen, and pushes it unless it is
   * already the top entry, so showing the same screen twice keeps one entry. On an empty stack
   * peek throws, screen2 stays null, and only the push happens.
   */
  private void showScreen(final MenuScreen screen) {
    // Hide overlaid screen if open
    MenuScreen screen2 = null;
    try {
      screen2 = (MenuScreen) screenStack.peek();
      if (screen2 != null && this.canvas.overlay.open)
        canvas.overlay.setOpen(false);
    } catch (final Exception e) {
      if (screen2 != null) {
        this.canvas.overlay.setOpen(false);
      }
    }
    // Display next screen
    screen.invalidate();
    canvas.show(screen);
    // In softkey mode "1" the commands move from the old top screen to the new one; otherwise
    // nothing is attached here.
    if (screen2 != screen) {
      // Push next screen onto stack
      if (this.softkeyMode.equals("1")) {
        if (screen2 != null) {
          screen2.detachCommands();
        }
        screen.attachCommands();
      }

      screenStack.push(screen);
    }

  }

  /**
   * Computes width and height on every call but uses them only while layoutA is unset, so the
   * first call fixes the layout from then on, even after reset. Exact canvas sizes pick hand-set
   * geometry, and any other size takes the general branch.
   */
  public static Layout getLayoutA() {
    // When strForcedHeight differs from its initial text it is parsed as the height, and a
    // non-numeric value would throw NumberFormatException; otherwise the canvas height is used.
    // The width always comes from the canvas.
    final String strForcedHeight = "${canvas.forcedheight}";
    int height = 0;
    int width = 0;

    final int fontBoldSize = 6;

    // get canvas size
    if (!strForcedHeight.equals("${canvas.forcedheight}"))
      height = Integer.parseInt(strForcedHeight);
    else
      height = canvas.getHeight();
    width = canvas.getWidth();

    if (ScreenManager.layoutA == null) {
      // 352x416 returns early after setting only fontIndex, so background, border colour, columns
      // and rows are not assigned in this method.
      if (width == 352 && height == 416) {
        ScreenManager.layoutA = new Layout(0, null, 0xCC0001, 2 * 2, 2, 344, 398);
        ScreenManager.layoutA.fontIndex = 12;
        return ScreenManager.layoutA;
      } else if (width == 320 && height == 240) {
        ScreenManager.layoutA = new Layout(3, null, 0xCC0001, 60, 2, 200, 226);
        ScreenManager.layoutA.fontIndex = GridScreen.getCellPadding();

        ScreenManager.layoutA.columns = 1;
        ScreenManager.layoutA.rows = 1;
        ScreenManager.layoutA.background = 0xFFFFFF;
        ScreenManager.layoutA.borderColor = 0xCC0000;
        return ScreenManager.layoutA;
      } else if (width == 240 && height == 320) {
        ScreenManager.layoutA = new Layout(3, null, 0xCC0001, 2 * 2, 2 * 2, 232, 298);
        ScreenManager.layoutA.fontIndex = GridScreen.getCellPadding();

        ScreenManager.layoutA.columns = 1;
        ScreenManager.layoutA.rows = 1;
        ScreenManager.layoutA.background = 0xFFFFFF;
        ScreenManager.layoutA.borderColor = 0xCC0000;
        return ScreenManager.layoutA;
      } else if (width == 240 && (height == 299 || height == 300)) {
        ScreenManager.layoutA = new Layout(3, null, 0xCC0001, 2 * 2, 2 * 2, 232, 278);
        ScreenManager.layoutA.fontIndex = GridScreen.getCellPadding();

        ScreenManager.layoutA.columns = 1;
        ScreenManager.layoutA.rows = 1;
        ScreenManager.layoutA.background = 0xFFFFFF;

        ScreenManager.layoutA.borderColor = 0xCC0000;
        return ScreenManager.layoutA;
      }

      else if (width == 208 && height == 208)
        ScreenManager.layoutA = new Layout(0, null, 0xCC0001, 2, 0, 208 - 4, 204 - 5);
      else if (width == 176 && height == 208)
        ScreenManager.layoutA = new Layout(0, null, 0xCC0001, 2, 1, 176 - 4, 208 - 9);
      else if (width == 176 && height == 204)
        ScreenManager.layoutA = new Layout(0, null, 0xCC0001, 2, 0, 176 - 4, 204 - 9);
      else if (width == 176 && height == 200)
        ScreenManager.layoutA = new Layout(0, null, 0xCC0001, 2, 0, 176 - 4, 200 - 10);
      else if (width == 128 && height == 160)
        ScreenManager.layoutA = new Layout(0, null, 0xCC0001, 2, 0, 128 - 6, 160 - 20);
      else if (width == 176 && (height == 220 || height == 219))
      {
        ScreenManager.layoutA = new Layout(3, null, 0xCC0001, 2, 2, 176 - 4, 220 - 14);
        ScreenManager.layoutA.fontIndex = fontBoldSize;

        ScreenManager.layoutA.columns = 1;
        ScreenManager.layoutA.rows = 2;
        ScreenManager.layoutA.background = 0xFFFFFF;
        ScreenManager.layoutA.borderColor = 0xCC0000;
        return ScreenManager.layoutA;

      } else
        ScreenManager.layoutA = new Layout(0, null, 0xCC0001, 2, 2, width - 4, height - 14);
      // Shared settings for the 208 to 128 wide sizes above and for any unlisted size. An unlisted
      // size gets a 2-pixel margin: a 160x200 canvas builds Layout(0, null, 0xCC0001, 2, 2, 156,
      // 186), then fontIndex 6 and rows 0.
      ScreenManager.layoutA.fontIndex = fontBoldSize;
      ScreenManager.layoutA.background = 0xFFFFFF;
      ScreenManager.layoutA.borderColor = 0xCC0000;

      ScreenManager.layoutA.columns = 1;
      ScreenManager.layoutA.rows = 0;
    }
    return ScreenManager.layoutA;
  }

  /**
   * Same caching and height rule as getLayoutA. The four largest sizes take fontIndex from
   * GridScreen.getCellPadding and all others take 6; every size shares the colours, single column
   * and row count set after the branch.
   */
  public static Layout getLayoutB() {
    final String strForcedHeight = "${canvas.forcedheight}";
    int height = 0;
    int width = 0;

    final int fontBoldSize = 6;

    // get canvas size
    if (!strForcedHeight.equals("${canvas.forcedheight}"))
      height = Integer.parseInt(strForcedHeight);
    else
      height = canvas.getHeight();
    width = canvas.getWidth();

    if (ScreenManager.layoutB == null) {
      if (width == 352 && height == 416) {
        ScreenManager.layoutB = new Layout(3, null, 0xCC0001, 2 * 2, 4 * 4, 344, 360);
        ScreenManager.layoutB.fontIndex = GridScreen.getCellPadding();
      } else if (width == 320 && height == 240) {
        ScreenManager.layoutB = new Layout(3, null, 0xCC0001, 60, 2, 200, 220);
        ScreenManager.layoutB.fontIndex = GridScreen.getCellPadding();
      } else if (width == 240 && height == 320) {
        ScreenManager.layoutB = new Layout(3, null, 0xCC0001, 2 * 2, 2 * 2, 232, 288);
        ScreenManager.layoutB.fontIndex = GridScreen.getCellPadding();
      } else if (width == 240 && (height == 299 || height == 300)) {
        ScreenManager.layoutB = new Layout(3, null, 0xCC0001, 2 * 2, 2 * 2, 232, 268);
        ScreenManager.layoutB.fontIndex = GridScreen.getCellPadding();
      } else {
        if (width == 208 && height == 208)
          ScreenManager.layoutB = new Layout(3, null, 0xCC0001, 2, 4 * 2, 208 - 4, 204 - 24);
        else if (width == 176 && height == 208)
          ScreenManager.layoutB = new Layout(3, null, 0xCC0001, 2, 4 * 2, 176 - 4, 208 - 28);
        else if (width == 176 && height == 204)
          ScreenManager.layoutB = new Layout(3, null, 0xCC0001, 2, 4 * 2, 176 - 4, 204 - 28);
        else if (width == 176 && height == 200)
          ScreenManager.layoutB = new Layout(3, null, 0xCC0001, 2, 4 * 2, 176 - 4, 200 - 28);
        else if (width == 128 && height == 160)
          ScreenManager.layoutB = new Layout(3, null, 0xCC0001, 2, 4 * 2, 128 - 6, 160 - 30);
        else if (width == 176 && (height == 220 || height == 219))
          ScreenManager.layoutB = new Layout(3, null, 0xCC0001, 2, 2 * 2 + 1, 176 - 4, 220 - 20);
        else
          ScreenManager.layoutB = new Layout(1, null, 0xCC0001, 2, 4 * 2, width - 4, height - 20);
        ScreenManager.layoutB.fontIndex = fontBoldSize;
      }
      ScreenManager.layoutB.background = 0xFFFFFF;
      ScreenManager.layoutB.borderColor = 0xCC0000;

      ScreenManager.layoutB.columns = 1;
      // Two rows only at width 176 with height 220 or 219, otherwise one; & and | on booleans give
      // the same result as && and || here.
      ScreenManager.layoutB.rows = (((width == 176) & ((height == 220) | (height == 219))) ? 2 : 1);
    }
    return ScreenManager.layoutB;
  }

  /**
   * Same caching and height rule; every size shares the settings after the branch, with fontIndex
   * from GridScreen.getCellPadding.
   */
  public static Layout getLayoutC() {
    final String strForcedHeight = "${canvas.forcedheight}";
    int height = 0;
    int width = 0;

    // get canvas size
    if (!strForcedHeight.equals("${canvas.forcedheight}"))
      height = Integer.parseInt(strForcedHeight);
    else
      height = canvas.getHeight();
    width = canvas.getWidth();
    if (ScreenManager.layoutC == null) {
      if (width == 352 && height == 416)
        ScreenManager.layoutC = new Layout(1, null, 0xCC0001, 2 * 2, 2 * 2, 352 - 4, 416 - 4);
      else if (width == 320 && height == 240) {
        ScreenManager.layoutC = new Layout(1, null, 0xCC0001, 60, 2, 200, 240 - 2);
      } else if (width == 240 && height == 320) {
        ScreenManager.layoutC = new Layout(1, null, 0xCC0001, 2 * 2, 2 * 2, 240 - 8, 320 - 22);
      } else if (width == 240 && (height == 299 || height == 300)) {
        ScreenManager.layoutC = new Layout(1, null, 0xCC0001, 2 * 2, 2 * 2, 240 - 8, 300 - 2);
      } else if (width == 208 && height == 208)
        ScreenManager.layoutC = new Layout(1, null, 0xCC0001, 2, 2, 208 - 4, 208 - 4);
      else if (width == 176 && height == 208)
        ScreenManager.layoutC = new Layout(1, null, 0xCC0001, 2, 2, 176 - 2, 208 - 2);
      else if (width == 176 && height == 204)
        ScreenManager.layoutC = new Layout(1, null, 0xCC0001, 2, 2, 176 - 2, 204 - 2);
      else if (width == 176 && height == 200)
        ScreenManager.layoutC = new Layout(1, null, 0xCC0001, 2, 2, 176 - 2, 200 - 2);
      else if (width == 128 && height == 160)
        ScreenManager.layoutC = new Layout(1, null, 0xCC0001, 2, 0, 128 - 4, 160 - 2);
      else if (width == 176 && (height == 220 || height == 219))
        ScreenManager.layoutC = new Layout(1, null, 0xCC0001, 2, 2, 176 - 2, 220 - 6);
      else
        ScreenManager.layoutC = new Layout(1, null, 0xCC0001, 2, 2, width - 4, height - 4);
      ScreenManager.layoutC.background = 0xFFFFFF;
      ScreenManager.layoutC.borderColor = 0xCC0000;
      ScreenManager.layoutC.fontIndex = GridScreen.getCellPadding();
      ScreenManager.layoutC.columns = 1;
      // Only exactly 176x220 gets two rows; 176x219 shares that size's geometry above but gets one
      // row here, unlike in getLayoutB.
      ScreenManager.layoutC.rows = ((width == 176 && height == 220) ? 2 : 1);
    }
    return ScreenManager.layoutC;
  }

  /**
   * Reuses the help screen once built, restoring its state before each show.
   */
  public final void showHelp() {
    // Create help screen
    if (helpScreen == null)
      helpScreen = new HelpScreen(midlet, canvas.getWidth(), canvas.getHeight());

    helpScreen.restoreState();

    // Show screen
    showScreen(helpScreen);
  }

  /**
   * Stores and persists the chosen index before showing the type menu, which is built once and
   * reused.
   */
  public final void setPuzzleType(final int index) {
    this.puzzleIndex = index;
    PuzzleStore.saveIndex(index);
    if (puzzleTypeMenu == null)
      puzzleTypeMenu = new PuzzleTypeMenu(midlet, canvas.getWidth(), canvas.getHeight());

    showScreen(puzzleTypeMenu);
  }

  /**
   * Saves the name and then builds a new CrosswordScreen, replacing any earlier one, whereas
   * showPuzzle reuses puzzleScreen. If the new screen's puzzle is a different object, the next
   * showGrid resets the grid's position.
   */
  public final void openPuzzle(final String name) {
    this.puzzleName = name;
    PuzzleStore.saveName(name);
    puzzleScreen = new CrosswordScreen(midlet, canvas.getWidth(), canvas.getHeight(), puzzleName, puzzleIndex, newPuzzle);
    showScreen(puzzleScreen);
  }

  /**
   * Builds the puzzle screen only if none exists, from the stored name and index; restoreState
   * runs before each show.
   */
  public final void showPuzzle() {
    // Create puzzle screen
    if (puzzleScreen == null)
      puzzleScreen = new CrosswordScreen(midlet, canvas.getWidth(), canvas.getHeight(), puzzleName, puzzleIndex, newPuzzle);

    puzzleScreen.restoreState();

    // Show screen
    showScreen(puzzleScreen);
  }

  /**
   * Needs puzzleScreen set by openPuzzle or showPuzzle first, since it reads puzzleScreen.puzzle.
   * When that puzzle object differs from the grid's, the grid takes the new one and restarts
   * startIndex and offset at 0. Here restoreState runs after showScreen, the reverse of showHelp
   * and showPuzzle.
   */
  public final void showGrid() {
    if (gridScreen == null)
      gridScreen = new GridScreen(midlet, canvas.getWidth(), canvas.getHeight(), puzzleScreen.puzzle,
          puzzleScreen.getGridHeight());

    else if (gridScreen.puzzle != puzzleScreen.puzzle) {
      gridScreen.puzzle = puzzleScreen.puzzle;
      gridScreen.startIndex = 0;
      gridScreen.offset = 0;
    }

    showScreen(gridScreen);
    gridScreen.restoreState();
  }

  public final void showSettings() {
    if (settingsScreen == null)
      settingsScreen = new SettingsScreen(midlet, canvas.getWidth(), canvas.getHeight());
    showScreen(settingsScreen);
  }

  public final void showInstructions() {
    if (instructionsScreen == null)
      instructionsScreen = new InstructionsScreen(midlet, canvas.getWidth(), canvas.getHeight());

    showScreen(instructionsScreen);
  }

  public final void showCredits() {
    if (creditsScreen == null)
      creditsScreen = new CreditsScreen(midlet, canvas.getWidth(), canvas.getHeight());

    showScreen(creditsScreen);
  }

  /**
   * Clears only the singleton; the static canvas, fonts and midlet stay until a new instance
   * overwrites them, and the cached layouts are never rebuilt.
   */
  public static void reset() {
    ScreenManager.instance = null;
  }

  /**
   * Clears stored puzzle data, disposes the canvas if one was made and drops the singleton, then
   * exits through the platform.
   */
  public static void shutdown() {
    PuzzleStore.clear();
    if (canvas != null)
      canvas.dispose();
    reset();
    compat.Platform.exit();
  }
}
