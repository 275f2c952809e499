package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the Nokia UI API's FullCanvas, which no package registry serves:
 * a plain MIDP Canvas. GameCanvas uses only Canvas members on it and sets full screen mode itself.
 */
public abstract class FullCanvas extends Canvas {
}
