/*
 * Shows a fixed block of instruction text in a TextField sized to the hint layout. The only
 * softkey, "Back", returns to the previous screen through ScreenManager.goBack. onCancel does
 * nothing, so dismissing an overlay here has no effect.
 */
package com.fenvidex.crossword.ui;

import com.fenvidex.common.ItemListener;
import com.fenvidex.common.TextField;

import javax.microedition.midlet.MIDlet;

/** Shows the game instructions. */
public final class InstructionsScreen extends SoftkeyScreen implements ItemListener {
    private MIDlet midlet = null;
    /** Used to display the instructions. */
    private TextField instructions = null;

    public InstructionsScreen(MIDlet pMidlet, int pWidth, int pHeight) {
        midlet = pMidlet;
        this.setLabels(new String[] { "Back" }, null, this);
        theme = ScreenManager.getHintLayout();
        theme.setSize(pWidth, pHeight);

        // Plain text with newlines for paragraphs; the TextField wraps and lays it out using the
        // button font.
        String hints = "Instructions\n--------------\n\n\"Two sets of clues, but the answers are the same.\"\n\nFill in the grid using the clues given.\n\nThere are two sets of clues for each puzzle. 'Coffee Time' clues which are straightforward, and 'Cryptic' clues need more skill and patience to solve.\n\nEnter your letters using the numberpad - just like texting. Use '0' to clear away mistakes, or the 'Back'/'Clear' key (if your phone has one).\n\nThe 'Clues' soft key displays the list of Across and Down clues. Press 'Grid' to get back to the main crossword.\n\n'Check answers' in the Options menu tells you when you have completed the puzzle correctly.\n\nIf you're really stuck - try switching to the other clue set using 'Switch clues'. If you're still stumped, use 'Reveal Letter' or 'Reveal Word'. If you are truly desperate, click on 'Solve Puzzle'.\n\n'Clear puzzle' clears the whole puzzle, so you can start afresh.\n\nRead the in-game Tutorial for hints and tips.\n\nAny questions or problems - please email us at help@support.example.";

        this.instructions = new TextField(hints, 0, theme.width, theme.height,
                ScreenManager.buttonFont.fontIndex);
        instructions.highlightColor = 0xffffff;
        instructions.scrollbarColor = 0xffffff;
        // Enabling and selecting the field gives it key focus, which it needs to scroll the long
        // text.
        instructions.setEnabled(true);
        this.addItem(instructions);
        this.selectItem(instructions);
    }

    /** Handle button presses. */
    public void onItemSelected(String pName) {
        if (pName.equals("Back")) {
            ScreenManager.getInstance(midlet).goBack();
        }
    }

    /**
     * Left empty because this screen opens no question dialogs.
     */
    public void onCancel() {
        // Nothing
    }

}
