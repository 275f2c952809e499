/*
 * Shows an about page built from the MIDlet's application properties in one text field sized to
 * the hint layout. A single Back softkey, which this screen listens to itself, returns through the
 * ScreenManager.
 */
package com.fenvidex.crossword.ui;

import com.fenvidex.common.ItemListener;
import com.fenvidex.common.TextField;

import javax.microedition.midlet.MIDlet;

public final class AboutScreen extends SoftkeyScreen implements ItemListener{
	private MIDlet midlet = null;
	private TextField aboutBox = null;
	public AboutScreen(MIDlet midlet, int width, int height) {
		this.midlet = midlet;
		setLabels(new String[] {"Back"}, null, this);
		theme = ScreenManager.getHintLayout();
		// The size must be set before the text field reads theme.width and theme.height below.
		theme.setSize(width, height);
		// build the information about the title
		String jarSize;
		// A missing MIDlet-Jar-Size property yields null, so the text reads "unknown." instead.
		String gameSize = (jarSize = midlet.getAppProperty("MIDlet-Jar-Size")) != null ? "\nGame Size: " + jarSize + "." : "\nGame Size: unknown.";
		String aboutText = "2-Speed Morning Crossword designed and developed by Example Studio.\n" +
			"\nCopyright 2006/2007 Example Studio.\n" +
			"\nVersion: " + midlet.getAppProperty("MIDlet-Version") + "." + gameSize +
			" \n" +
			"\nVendor name: " + midlet.getAppProperty("MIDlet-Vendor") + ".";		
		// Text field showing the about text
		aboutBox = new TextField(aboutText, 0, theme.width, theme.height, ScreenManager.buttonFont.fontIndex);
		addItem(aboutBox);
	}

	public final void onItemSelected(String item) {
		// This must match the label given to setLabels exactly.
		if (item.equals("Back")) {
			ScreenManager.getInstance(midlet).goBack();
		}
	}
	public final void onCancel() {
		
	}
}
