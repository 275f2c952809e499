/*
 * Shows a scrollable help text with a single "Back" soft key that returns to the previous screen.
 */
package com.fenvidex.crossword.ui;

import com.fenvidex.common.ActionHandler;
import com.fenvidex.common.SwitchItem;

import javax.microedition.midlet.MIDlet;

public final class InstructionsScreen extends SoftkeyScreen implements ActionHandler {
  private MIDlet midlet = null;

  private SwitchItem helpText = null;

  //------------------------------------

  public InstructionsScreen(MIDlet MIDlet, int i, int j) {
    midlet = MIDlet;
    // No options menu is given, only the "Back" command.
    setCommands(new String[] { "Back" }, null, this);

    // Uses layout B, sized to the dimensions passed in.
    viewport = ScreenManager.getLayoutB();
    viewport.setSize(i, j);

    String s = "Instructions\n"
        + "--------------\n\n"
        + "\"Two sets of clues, but the answers are the same.\"\n\n"
        + "Fill in the grid using the clues given.\n\n"

        + "There are two sets of clues for each puzzle. "
        + "'Coffee Time' clues which are straightforward, and "
        + "'Cryptic' clues need more skill and patience to solve.\n\n"

        + "Enter your letters using the numberpad - just like texting. Use '0' to clear away mistakes,"
        + " or the 'Back'/'Clear' key (if your phone has one).\n\n"

        + "The 'Clues' soft key displays the list of Across and Down clues. "
        + "Press 'Grid' to get back to the main crossword.\n\n"

        + "'Check answers' in the Options menu tells you when you have completed the puzzle correctly.\n\n"

        + "If you're really stuck - try switching to the other clue set "
        + "using 'Switch clues'. If you're still stumped, use 'Reveal Letter' or 'Reveal Word'. "
        + "If you are truly desperate, click on 'Solve Puzzle'.\n\n"

        + "'Clear puzzle' clears the whole puzzle, so you can start afresh.\n\n"

        + "Read the in-game Tutorial for hints and tips.\n\n"

        + "Any questions or problems - please email us at help@mail.example.";
    // The text item fills the whole viewport, using the button font.
    helpText = new SwitchItem(s, 0, viewport.width, viewport.height, ScreenManager.fontButton.nativeFont);
    // Text and highlight use the same white colour.
    helpText.textColor = 0x00FFFFFF;
    helpText.highlightColor = 0x00FFFFFF;
    // The text can scroll, and it takes focus so that it receives key input.
    helpText.setScrollable(true);

    addItem(helpText);
    setFocusItem(helpText);
  }

  //------------------------------------

  public final void handleCommand(String s) {
    if (s.equals("Back"))
      ScreenManager.getInstance(midlet).goBack();
  }

  /**
   * Nothing is done when a dialog closes on this screen.
   */
  public final void dismiss() {
  }
}
