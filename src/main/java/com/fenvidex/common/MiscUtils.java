/*
 * Two static helpers: splitting a string on one delimiter char, and filling a vertical colour
 * gradient one row at a time.
 */
package com.fenvidex.common;

import javax.microedition.lcdui.Graphics;

public final class MiscUtils {
    
	public static String[] split(String line, char delim) {
        // Counts delimiters first to size the array exactly; empty fields are kept, e.g. "a,,b"
        // gives "a", "", "b" and "a," gives "a", "".
        int count = 1;
        for (int n = 0; n < line.length(); n++)
            if (line.charAt(n) == delim) count++;
        String array[] = new String[count];
        int start;
        int ptr = 0;
        int end = line.indexOf(delim, start = 0);
        while (end != -1) {
            array[ptr++] = line.substring(start, end);
            end = line.indexOf(delim, start = end + 1);
        }
        array[ptr] = line.substring(start, line.length());
        return array;
    }
    
    public static void drawGradientBar(Graphics g, int x, int y, int w, int h, int rgb[]) {
        // rgb holds start and end pairs as r0, r1, g0, g1, b0, b1; the step is integer-divided per
        // row, e.g. red 0 to 100 over 8 rows steps by 12 and ends at 84.
        int rDelta = (rgb[1] - rgb[0]) / h;
        int gDelta = (rgb[3] - rgb[2]) / h;
        int bDelta = (rgb[5] - rgb[4]) / h;
        int r = rgb[0], g2 = rgb[2], b = rgb[4];
        for (int n = 0; n < h; n++) {
            g.setColor(r, g2, b);
            g.drawLine(x, y, x + w - 1, y);
            r += rDelta;
            g2 += gDelta;
            b += bDelta;
            y++;
        }
    }
}
