/*
 * Shows a fixed guide to crossword clue types in a scrolling text field that fills the hint
 * layout, with a single Back softkey that returns through the screen manager. The text field is
 * added and selected in the constructor, so it is the screen's current item from the start.
 */
package com.fenvidex.crossword.ui;

import com.fenvidex.common.ItemListener;
import com.fenvidex.common.TextField;

import javax.microedition.midlet.MIDlet;

public final class HelpScreen extends SoftkeyScreen implements ItemListener {

    private MIDlet midlet = null;

    private TextField helpText = null;

    public HelpScreen(MIDlet midlet, int width, int height) {
        this.midlet = midlet;
        // Null right labels leave only the left Back softkey, so onItemSelected needs to recognise
        // just that label.
        this.setLabels(new String[]{"Back"},null,this);

        // The shared hint layout is resized to this screen, and the text field takes its width and
        // height.
        theme = ScreenManager.getHintLayout();
        theme.setSize(width, height);

        // The adjacent literals join with no separator, so each piece carries the space or
        // newline, at its start or end, where words meet; dropping one runs two words together.
        // Headings are underlined with dashes of matching length, and blank lines come from
        // doubled newlines.
        helpText = new TextField("Solving Crosswords\n------------------\n"+
            "There are several types of crossword clues.  These include:\n"+
            "\nSimple clues:\n-------------\n"+
            "Not very interesting but very easy,\n'Feline pet' (3) = CAT\n"+
            "\nDouble Clues\n------------\n"+
            "A bit more complicated than simple ones.  These put together "+
            "two ideas to hide the word(s).\n'Driving through a watery road' (4) = FORD\n"+
            "\nAnagrams\n--------\n"+
            "These rearrange the letters in the clue to give the answer. You "+
            "often get a hint that its an anagram with words like 'confused', "+
            "'broken', 'arrange', 'upset(s)' or 'muddled' being used, sometimes "+
            "with the direct hint '(Anag.)'.\n"+
            "'Arrange a trunk call to the panel' (8) = ELEPHANT\n"+
            "\nCryptic\n-------\n"+
            "These use a play on words where a double meaning is involved.\n"+
            "'Cost of not sitting' (8,6) = STANDING CHARGE. "+
            "This type of clue can be very complicated.\n"+
            "\nSound Clues\n-----------\n"+
            "These often use phrases such as 'sounds like' or 'we hear'  "+
            "The answer is found by thinking about how the clue's words sound.  "+
            "The answer may be straightforward or rely on a pun.\n'The king "+
            "has no successor, we hear' (4) = BALD  (No heir = No hair)\n"+
            "\nHidden Words\n------------\n"+
            "These clues take letters or parts of words to build up the answer.\n"+
            "'I see eager soldiers implement a new formation' (8) = REGIMENT\n"+
            "\nCrossword Jargon\n----------------\n"+
            "(Anag.), 'broken', 'confused' or 'muddled' are obvious hints of "+
            "an anagram, but there is other jargon.\n"+
            "\nNumbers often refer to their Roman equivalents, V=5, X=10, "+
            "L=50, C=100, D=500 and M=1000.\n"+
            "\nThe sporting connection for 'love' or 'a duck' will give 'O'.  "+
            "'North', 'South' etc. can signify 'N', 'S', etc. and are used "+
            "with other jargon such as 'in' or 'embraces', see below.\n"+
            "\nMany abbreviations are common: 'quiet(ly)' or 'soft(ly)' = "+
            "'p'  from the music term piano, similarly 'loud(ly)' or 'strong(ly)' "+
            "= 'f' from forte.\n"+
            "\nWords such as 'embraces', 'surrounds' or 'in' suggest that a one "+
            "part of the clue or even a single letter is taken and put in "+
            "between other letters.  'The Parliamentarian surrounds a duck' "+
            "(3) = 'MOP'.\n\n The words 'in' and 'about' are used in "+
            "different ways. 'In' can mean that the answer is hidden in the clue,\n"+
            "'A long time in a dungeon' (3) = EON or it can be used to simply"+
            " make the clue read better.\n\n'About' can be used to show that "+
            "one word will be split and put around another.\n"+
            "'Smells writing in the bee's attack' (8) = STINKING.  Or 'about' "+
            "can just be used to make the clue read better.\n"+
            "\nThere are many frequently used abbreviations used to help build "+
            "up words.  Some of these include 'Navy' = RN, 'Engineers' = RE, "+
            "'Conservative' = C, 'Doctor' = DR or GP,  'Resistance' = OHMS = "+
            " On Her Majesty's Service, 'Current' = AMP, and so on.  The use "+
            "of a proper noun or name may signal that an abbreviation is called for.\n\n"+
            "Good Luck!",
            0,theme.width,theme.height, ScreenManager.buttonFont.fontIndex);

        // The highlight and the scrollbar both use white (0xffffff).
        helpText.highlightColor = 0xffffff;
        helpText.scrollbarColor = 0xffffff;
        // The field is enabled before being added and selected, so it is active when it becomes
        // the current item.
        helpText.setEnabled(true);
        addItem(helpText);
        selectItem(helpText);

    }

    public final void onItemSelected(String label) {
        // Any other label is ignored.
        if (label.equals("Back")) {
            ScreenManager.getInstance(midlet).goBack();
        }
    }

    /**
     * Cancelling does nothing here; Back is the exit this screen handles.
     */
    public final void onCancel() {

    }

}
