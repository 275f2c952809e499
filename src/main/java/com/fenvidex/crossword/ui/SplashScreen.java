/*
 * Each paint fills the screen with the background color, draws the current image and then checks
 * the elapsed time. As a result, the image swap and the move to the main menu happen only while
 * the screen is being painted.
 */
package com.fenvidex.crossword.ui;

import com.fenvidex.common.ItemListener;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Shows an image on a solid background, swaps to a second image halfway, and moves to the main
 * menu once durationMs has passed.
 */
public final class SplashScreen extends SoftkeyScreen implements ItemListener {



    private boolean finished = false;
    Image image = null;
    Image fadeImage = null;
    int background;
    MIDlet midlet = null;
    int durationMs = -1;
    long startTime = -1;

    public SplashScreen(MIDlet midlet, Image image, Image fadeImage, int background, int durationMs) {
        setLabels(new String[]{"Back"},null,this);
        this.image = image;
        this.fadeImage = fadeImage;
        this.background = background;
        this.midlet = midlet;
        this.durationMs = durationMs;
    }





    public final void paint(Graphics g) {
        g.setColor(background);
        g.fillRect(0,0,screen.getWidth(), screen.getHeight());

        int w = 0;
        int h = 0;
        int offsetX = 0;
        int offsetY = 0;
        if (screen.getWidth() > image.getWidth()) {
            w = screen.getWidth();
            h = image.getWidth();
        } else {
            w = image.getWidth();
            h = screen.getWidth();
        }
        // The offset is half the difference between the screen and image widths; for example, 240
        // and 200 give 20. Vertically, the image is centred only when the screen is taller;
        // otherwise it is drawn at the top.
        offsetX = ((w-h)/2);

        if (screen.getHeight() > image.getHeight()) {
            offsetY = ((screen.getHeight() - image.getHeight())/2);
        }
        g.drawImage(image,offsetX,offsetY,Graphics.TOP|Graphics.LEFT);

        updateFade();
    }



    // Swaps to the second image halfway through, then leaves the splash once the duration has passed.
    private void updateFade() {
        // Timing starts at the first paint, not at construction.
        if (startTime==-1) startTime = System.currentTimeMillis();

        // The finished flag stops the main menu from being requested again on later paints.
        if (!finished) {
            if (startTime + durationMs < System.currentTimeMillis()) {
                finished = true;
                ScreenManager.getInstance(midlet).showMainMenu();
            } else if (startTime+(durationMs/2) < System.currentTimeMillis()) {
                // The swapped image appears on the next paint, since this frame has already drawn.
                image = fadeImage;
            }
        }
    }


    /**
     * The Back softkey is ignored here.
     */
    public final void onItemSelected(String title) {

    }
}
