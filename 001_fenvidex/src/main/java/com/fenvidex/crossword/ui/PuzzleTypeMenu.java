/*
 * Shows the two puzzle types as checkboxes under a header, with Back and Main Menu softkeys. Each
 * command string goes to ScreenManager: Back pops the screen stack, Main Menu returns to the main
 * menu, and either item title opens the puzzle of that name.
 */
package com.fenvidex.crossword.ui;

import com.fenvidex.common.ActionHandler;
import com.fenvidex.common.Checkbox;
import com.fenvidex.common.ImageLoader;
import com.fenvidex.common.TextLabel;

import javax.microedition.midlet.MIDlet;

public final class PuzzleTypeMenu extends SoftkeyScreen implements ActionHandler {

  /**
   * Passed to ScreenManager.getInstance on each command; it only matters if no manager exists yet.
   */
  private MIDlet midlet = null;

  public Checkbox coffeeItem = null;

  public Checkbox crypticItem = null;

  /**
   * Creates a puzzle menu with the specified MIDlet.
   */
  @SuppressWarnings({"rawtypes", "unchecked"})
  public PuzzleTypeMenu(final MIDlet midlet, final int screenWidth, final int screenHeight) {
    final int lwidth = screenWidth;
    final int lheight = screenHeight;

    // Initialize fields
    this.midlet = midlet;

    final long sel = 50L;

    this.coffeeItem =
    new Checkbox(ImageLoader.load("/coffee.png"), ScreenManager.fontButton, sel, "Coffee Time", "",
        CellStyles.zeroFrame, new int[]{1, 2, 3, 4});
    this.crypticItem =
    new Checkbox(ImageLoader.load("/cryptic.png"), ScreenManager.fontButton, sel, "Cryptic", "", CellStyles.zeroFrame,
        CellStyles.oneFrame);

    // Register menu and set softkey labels
    setCommands(new String[]{"Back"}, new String[]{"Main Menu"}, PuzzleTypeMenu.this);

    // getLayoutB returns one cached Layout shared by every screen that asks for it, so setSize
    // here resizes it for those screens too.
    viewport = ScreenManager.getLayoutB();
    viewport.setSize(lwidth, lheight);

    // Set first item as checked
    coffeeItem.setChecked(true);

    final TextLabel header = new TextLabel("Select puzzle type:", ScreenManager.fontMenu, ScreenManager.fontMenu
        .stringWidth("Select puzzle type:"));
    header.setY(header.getHeight() + 3);
    addItem(header);

    // Add items

    addItem(coffeeItem);
    addItem(crypticItem);
  }

  @Override
  public final void dismiss() {

  }

  /**
   * Matches the exact softkey and checkbox title strings set in the constructor; any other name is
   * ignored.
   */
  public final void handleCommand(final String name) {
    if (name.equals("Back"))
      ScreenManager.getInstance(midlet).goBack();
    else if (name.equals("Main Menu"))
      ScreenManager.getInstance(midlet).showMainMenu();
    else if (name.equals("Coffee Time")) {
      ScreenManager.getInstance(midlet).openPuzzle("Coffee Time");

    } else if (name.equals("Cryptic")) {
      ScreenManager.getInstance(midlet).openPuzzle("Cryptic");

    }
  }

}
