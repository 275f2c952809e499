/*
 * Builds the game's main menu as a grid of six icon buttons under a title header, and routes each
 * selected label to the matching ScreenManager screen. The resume button's icon is greyed when
 * PuzzleStore's current index is -1, and rebuildResumeItem later swaps in the coloured icon at
 * slot 1. Save and Exit opens a yes/no overlay question with this menu as listener, and onCancel
 * exits only when that overlay is modal and confirmed.
 */
package com.fenvidex.crossword.ui;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import com.fenvidex.common.GridMenu;
import com.fenvidex.common.ImageCache;
import com.fenvidex.common.ItemListener;
import com.fenvidex.common.SoftkeyMenu;
import com.fenvidex.common.TextLabel;
import com.fenvidex.common.WrappedLabel;
import com.fenvidex.crossword.data.PuzzleStore;

public final class MainMenuScreen extends GridMenu implements ItemListener {
    private MIDlet midlet = null;
    public WrappedLabel newGameItem = new WrappedLabel(
	    ImageCache.loadImage("/ico-h-1.png"), ScreenManager.buttonFont,45L, 
	    "New game", "", Palette.zeroFrame, Palette.oneFrame);
    /**
     * Built in the constructor rather than here, because its icon depends on PuzzleStore state at
     * construction time.
     */
    public WrappedLabel resumeItem;
    public WrappedLabel tutorialItem = new WrappedLabel(
	    ImageCache.loadImage("/ico-h-3.png"), ScreenManager.buttonFont,45L,
	    "Tutorial", "", Palette.zeroFrame, Palette.oneFrame);
    public WrappedLabel helpItem = new WrappedLabel(
	    ImageCache.loadImage("/ico-h-4.png"), ScreenManager.buttonFont,45L,
	    "Help", "", Palette.zeroFrame, Palette.oneFrame);
    public WrappedLabel aboutItem = new WrappedLabel(
	    ImageCache.loadImage("/ico-h-5.png"), ScreenManager.buttonFont,45L,
	    "About", "", Palette.zeroFrame, Palette.oneFrame);
    public WrappedLabel saveExitItem = new WrappedLabel(
	    ImageCache.loadImage("/ico-h-6.png"), ScreenManager.buttonFont,45L,
	    "Save and Exit", "", Palette.zeroFrame, Palette.oneFrame);

    /**
     * @param midlet
     *            the MIDlet that this screen manages
     */
    public MainMenuScreen(MIDlet midlet, int width, int height) {
	super(2, 3, ScreenManager.menuFont);
	// This is a class-level assignment, so it changes the symbol font for every SoftkeyMenu, not
	// just this screen.
	SoftkeyMenu.font = ScreenManager.symbolFont;
	this.midlet = midlet;
	setLabels(null, null, this);
	
	// Greyed-out icon when there is no game to resume
	Image resumeIcon = ImageCache
		.loadImage(PuzzleStore.getCurrentIndex() == -1 ? "/ico-h-2-grey.png"
			: "/ico-h-2.png");

	resumeItem = new WrappedLabel(
		resumeIcon,
		ScreenManager.buttonFont,45L, "Resume game", "",
		Palette.zeroFrame, Palette.oneFrame);

	TextLabel header = new TextLabel("2-Speed Sun Crossword",
		ScreenManager.menuFont, ScreenManager.menuFont
			.stringWidth("2-Speed Sun Crossword"));
	header.setHeight(header.getHeight() + 3);
	setHeader(header);

	
	// Insertion order fixes grid positions; rebuildResumeItem relies on resume being index 1.
	addItem(newGameItem);
	addItem(resumeItem);
	addItem(tutorialItem);
	addItem(helpItem);
	addItem(aboutItem);
	addItem(saveExitItem);

	// The theme width set here later sizes the exit question box.
	theme = ScreenManager.getPanelLayout();
	theme.setSize(width, height);
    }

    public final void onItemSelected(final String label) {
	// Buttons are matched by the start of their label text, so renaming a button's text must be
	// mirrored in these checks.
	if (label.startsWith("New game"))
	{
	    ScreenManager.getInstance(midlet).showPuzzleSelect();
	} else if (label.startsWith("Resume game")) {
	    // With no current puzzle (-1) the greyed resume button does nothing.
	    if (PuzzleStore.getCurrentIndex() != -1) {
		ScreenManager.getInstance(midlet).showPuzzle();
	    }
	} else if (label.startsWith("Tutorial")) {
		    ScreenManager.getInstance(midlet).showTutorial();
	} else if (label.startsWith("Help")) {
	    ScreenManager.getInstance(midlet).showInstructions();
	} else if (label.startsWith("About")) {
	    ScreenManager.getInstance(midlet).showAbout();
	} else if (label.startsWith("Save and Exit")) {
	    WrappedLabel yesButton = new WrappedLabel(
		    ImageCache.loadImage("/shortbutton.png"),
		    ScreenManager.plainFont,50L,"Yes", "YES", Palette.zeroFrame, Palette.oneFrame);
	    WrappedLabel noButton = new WrappedLabel(
		    ImageCache.loadImage("/shortbutton.png"),
		    ScreenManager.plainFont,50L,"No", "NO", Palette.zeroFrame, Palette.oneFrame);

	    ScreenManager.display.overlay.showQuestion(
		    "Exit, are you sure?", yesButton, noButton, this,
		    theme.width * 5 / 6, ScreenManager.plainFont);
	}
    }

    public final void onCancel() {
	// A cancel with no modal overlay, or an unconfirmed one, leaves the menu open.
	if (ScreenManager.display.overlay.modal
		&& ScreenManager.display.overlay.isConfirmed()) {
	    ScreenManager.getInstance(midlet);
	    ScreenManager.exitApp();
	}
    }

    /**
     * Always loads the coloured icon, so it belongs after a game exists; layout() must follow the
     * swap so the grid reflects the new item.
     */
    public final void rebuildResumeItem() {
	removeItem(1); // Resume button. Must do this as the button has changed
	// colour
	resumeItem = new WrappedLabel(ImageCache
		.loadImage("/ico-h-2.png"),
		ScreenManager.buttonFont,45L, "Resume game", "", Palette.zeroFrame, Palette.oneFrame);
	insertItem(resumeItem, 1); // Resume is the second item
	layout();
    }
}
