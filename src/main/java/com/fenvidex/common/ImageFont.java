/*
 * Draws, measures, cuts and wraps text using a strip image that holds one glyph per char from 32
 * to 126, laid out left to right. Each font index selects an image path, a height and a table of
 * glyph widths, and each glyph is drawn by clipping to its width and shifting the strip left by
 * the glyph's offset. getFont caches one instance per image path and colour, and rebuilds that
 * index's offset table from the widths times scaleX. Drawing and measuring both read these tables,
 * so scaleX should be set before fetching a font.
 */
package com.fenvidex.common;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageFont {
    /**
     * Multiplies every width, height and offset; the offset tables only take a new value at the
     * next getFont call.
     */
    public static int scaleX = 1;

    /**
     * Keyed by image path joined with the rgb value in decimal, e.g. "/small.png-1" for an
     * uncoloured font, so each colour of an image is loaded and recoloured once.
     */
    private static Hashtable cache = new Hashtable();
    private Image            image;
    /**
     * Index into imagePaths, fontHeights, charWidthTables and charOffsetTables, which all share
     * the same order.
     */
    public  int              fontIndex;
    
    private static int height0 = 14;
    /**
     * Unscaled glyph widths; the entry for char c sits at c - 32, so the 95 entries cover 32 to
     * 126.
     */
    private static int[] charWidths0 ={
  	    5,  3,  6,  8, 8, 9,  9,  3,
  	    5,  5,  7,  7, 4, 8, 3,  7,
  	    8,  5,  8,  8, 8, 8, 8, 8,
          8,   8,  3,  4,  8,  8,  8, 8,
          9,  8,  8,  8,  8,  8,  8,  9, 
          8,  3,  8,  8,  8,  9,  8, 9,
          9,  10,  9,  8,  9,  9,  9,  9,
          9,  9,  8,  5,  7,  5, 8,  9,
          4,   9,  8,  8,  8,  8,  6, 8,
          8,  3,  6,  8,  3,  9, 8, 8,
          8,  8,  8,  8,  8,  9,  8,  9,
          8,  8,  8,  6,  3,  6,  9};
    
    /**
     * Left x of each glyph inside the strip, scaled; getFont fills it.
     */
    private static int[] charOffsets0 = new int[charWidths0.length];
    
    private static int height1 = 5;
    private static int[] charWidths1 = {    
        3,  3,  3,  3, 3, 3,  3,  3,
        3,  3,  3,  3, 3, 3,  3,  3, 
        4,  2,  4,  4, 4, 4,  4,  4,
        4,  4,  3,  3, 3, 3,  3,  3,
        5,  5,  5,  5, 5, 5,  5,  5,
        2,  4,  5,  4, 6, 5,  5,  5,
        6,  5,  5,  6, 5, 5,  6,  5,
        5,  5,  3,  3, 3, 3,  3,  3,
        5,  5,  5,  5, 5, 5,  5,  5,
        2,  4,  5,  4, 6, 5,  5,  5,
        6,  5,  5,  6, 5, 5,  6,  5,
        5,  5,  3,  3, 3, 3,  3
    };
    
    private static int[] charOffsets1 = new int[charWidths1.length];

    private static int height2 = 14;
    private static int[] charWidths2 ={
	      5,  3,  6,  8, 8, 9,  9,  3,
	  5,  5,  7,  7, 4, 8, 3,  7,
	  8,  5,  8,  8, 8, 8, 8, 8,
           8,   8,  3,  4,  8,  8,  8, 8,
           9,  8,  8,  8,  8,  8,  8,  9, 
           8,  3,  8,  8,  8,  9,  8, 9,
           9,  10,  9,  8,  9,  9,  9,  9,
           9,  9,  8,  5,  7,  5, 8,  9,
           4,   9,  8,  8,  8,  8,  6, 8,
           8,  3,  6,  8,  3,  9, 8, 8,
           8,  8,  8,  8,  8,  9,  8,  9,
           8,  8,  8,  6,  3,  6,  9};
    
    private static int[] charOffsets2 = new int[charWidths2.length];

    private static int height3 = 10;
    private static int[] charWidths3 = {
	  5,  2,  4,  7, 6,11,  7,  2,
	  3,  3,  6,  6, 2,  4,   2,  5,
	  6,  4,  6,  6, 7,  6,   6,  7,
	  6,  6,  2,  2, 4,  4,   4,  5,
	  9,  6,  6,  6, 6,  6,   6,  6,
	  6,  2,  6,  6, 6,  10,  6,  6,
          6,  6,  6,  6, 8,  6,   6,  10,
          6,  6,  6,  3, 5,  3,   4,  6,
          3,  6,  6,  5, 6,  6,   4,  6,
          6,  2,  4,  6, 2,  8,   6,   6,
          6,  6,  6,  6, 4,  6,   6,  8, 
          6,  6,  5,  4, 2,  4,   5};
    private static int[] charOffsets3 = new int[charWidths3.length];
    
    private static int height4 = 7;
    private static int[] charWidths4= {
	  3,  2,  4,  6, 5, 5,   6,  2,
	  3,  3,  4,  4, 2, 3,   2,  4,
	  5,  2,  5,  5, 5, 5,   5,  5,
	  5,  5,  2,  2, 4, 4,   4, 5,
	  8,  5,  5,  5, 5, 5,   5,  5,
	  5,  2,  5,  5, 4, 8,   5,  5,
          5,  5,  5,  5, 4,  5,   5,  8,
          6,  5,  5,  3, 4,  3,   4,  5,
          3,  5,  5,  4, 5,  5,   4,  5,
          5,  2,  2,  5, 2,  8,   5,  5,
          5,  5,  4,  4, 3,  5,   5,  8, 
          5,  5,  5,  4, 2,  4,   5};
    private static int[] charOffsets4 = new int[charWidths4.length];

    private static int height5 = 7;
    private static int[] charWidths5= {
	  3,  2,  4,  6, 5, 5,   5,  2,
	  3,  3,  4,  4, 2, 3,   2,  4,
	  5,  3,  5,  5, 4, 5,   5,  5,
	  5,  5,  2,  2, 4, 4,   4,  5,
	  8,  5,  5,  5, 5, 5,   5,  5,
	  5,  2,  5,  5, 4, 8,   5,  5,
          5,  5,  5,  5, 4,  5,   5,  8,
          5,  5,  5,  3, 4,  3,   4,  5,
          3,  5,  5,  4, 5,  5,   4,  5,
          5,  2,  3,  5, 3,  8,   5,  5,
          5,  5,  4,  5, 3,  5,   5,  8, 
          5,  5,  5,  4, 2,  4,   5};
    private static int[] charOffsets5 = new int[charWidths5.length];

    private static int height6 = 8;
    private static int[] charWidths6= {
	  3,  2,  4,  6, 6, 6,   6,  2,
	  3,  3,  4,  6, 2, 4,   2,  4,
	  5,  4,  5,  5, 5, 5,   5,  4,
	  5,  5,  2,  2, 4, 4,   4,  5,
	  8,  5,  5,  5, 5, 5,   5,  5,
	  5,  3,  5,  5, 5, 8,   5,  5,
          5,  5,  5,  5, 6,  5,   5,  8,
          5,  5,  5,  3, 4,  3,   4,  5,
          3,  5,  5,  5, 5,  5,   3,  5,
          5,  3,  2,  5, 3,  8,   5,  5,
          5,  5,  5,  4, 3,  5,   5,  8, 
          5,  5,  5,  4, 2,  4,   5};
    private static int[] charOffsets6 = new int[charWidths6.length];

    private static int height7 = 7;
    private static int[] charWidths7= {
	  8,  4,  4,  8, 8, 0,   0,  0,
	  0,  0,  0,  0, 0, 0,   0,  0,
	  0,  0,  0,  0, 0, 0,   0,  0,
	  0,  0,  0,  0, 0, 0,   0,  0,
	  0,  0,  0,  0, 0, 0,   0,  0,
	  0,  0,  0,  0, 0, 0,   0,  0,
          0,  0,  0,  0, 0,  0,   0,  0,
          0,  0,  0,  0, 0,  0,   0,  0,
          0,  0,  0,  0, 0,  0,   0,  0,
          0,  0,  0,  0, 0,  0,   0,  0,
          0,  0,  0,  0, 0,  0,   0,  0, 
          0,  0,  0,  0, 0,  0,   0};
    private static int[] charOffsets7  = new int[charWidths7.length];

    private static int height8 = 11;
    private static int[] charWidths8= {
	  3,  2,  4,  6, 5, 9,   6,  2,
	  3,  3,  4,  6, 3, 3,   2,  4,
	  5,  4,  5,  5, 6, 5,   5,  5,
	  5,  5,  2,  3, 5, 5,   5,  5,
	  9,  6,  6,  7, 6, 6,   5,  7,
	  6,  2,  5,  6, 5, 8,   7,  7,
          6,  7,  7,  6, 6,  7,   6,  8,
          7,  6,  6,  3, 4,  3,   4,  6,
          3,  5,  5,  5, 5,  5,   4,  5,
          5,  2,  3,  5, 2,  8,   5,  5,
          5,  5,  4,  5, 4,  5,   6,  8, 
          6,  6,  5,  4, 2,  4,   6};
    private static int[] charOffsets8 = new int[charWidths8.length];

    private static int height9 = 12;
    private static int[] charWidths9= {
	  4,  2,  4,  8, 6, 11,  8,  2,
	  4,  4,  4,  8, 3, 4,   2,  4,
	  6,  4,  6,  6, 6, 6,   6,  6,
	  6,  6,  2,  3, 6, 6,   6,  6,
	  11,  8,  6,  7, 7, 6,   6,  7,
	  7,  2,  5,  6, 6, 8,   7,  7,
          6,  7,  8,  6, 6,  7,   8,  10,
          8,  8,  7,  3, 4,  3,   6,  7,
          3,  6,  6,  5, 6,  6,   4,  6,
          6,  2,  3,  5, 2,  8,   6,  6,
          6,  6,  4,   5, 4,  6,   6,  8, 
          6,  6,  5,  4, 2,  3,   6};
    private static int[] charOffsets9 = new int[charWidths9.length];

    private static int height10 = 13;
    private static int[] charWidths10= {
	  7,  3,  6,  7, 8, 9,   10,  3,
	  4,  4,  6,  9, 3, 5,   3,  5,
	  8,  5,  8,  8, 8, 8,   8,  8,
	  8,  8,  3,  3, 8, 8,   8,  9,
	  15,  10,  9,  9, 9, 8,   8,  10,
	  9,  3,  8,  9, 8, 12,  9,  10,
           8,  10,  10,  8, 9,  9,   10,  14, 
          8,  9,  9,  5, 5, 5,   7,  9,
          4,  8,  8,  7, 8,  8,   6,  8,
          8,  3,  5,  7, 3, 11,  8,  8,
          8,  8,  6,  7, 6,  8,   8,  12, 
          7,  8,  6,  6, 2,  6,   8};
    private static int[] charOffsets10 = new int[charWidths10.length];

    /**
     * Order matters: position n here pairs with position n of fontHeights and of both tables, and
     * several images reuse the metrics of another set (8, 11 and 13 use set 0; 9, 10 and 12 use
     * set 3).
     */
    private static String[] imagePaths = {
    	"/default.png", "/small.png", "/redNumbers.png", "/pfNova.png",  //0-3
        "/pfNeutron.png", "/pfProton.png", "/pfPepito.png",  //4-6
        "/gridCorners.png", //7
        "/defaultWhite.png", "/pfNovaWhite.png",  //8-9
        "/pfNovaYellow.png", "/defaultYellow.png",  //10-11
        "/pfNovaDarkBlue.png","/defaultDarkBlue.png",  //12-13
        "/fpSmall.png", "/fpMedium.png", "/fpLarge.png"  //14-16
    							};
    private static int[] fontHeights  = {
         height0, height1, height2, height3, height4, height5, height6, height7, height0,
         height3, height3, height0, height3, height0, height8, height9, height10 };
    private static int[][] charWidthTables = {
         charWidths0, charWidths1, charWidths2, charWidths3, charWidths4, charWidths5, charWidths6,
         charWidths7, charWidths0, charWidths3, charWidths3, charWidths0, charWidths3, charWidths0,
         charWidths8, charWidths9, charWidths10  };
    /**
     * Indices that share a width set also share the same offset array, so rebuilding one of them
     * rebuilds it for all of them.
     */
    private static int[][] charOffsetTables = {
         charOffsets0, charOffsets1, charOffsets2, charOffsets3, charOffsets4, charOffsets5, charOffsets6,
         charOffsets7, charOffsets0, charOffsets3, charOffsets3, charOffsets0, charOffsets3, charOffsets0,
         charOffsets8, charOffsets9, charOffsets10  };  

    /**
     * Index 0 with rgb -1, which leaves the image colours as loaded.
     */
    public static ImageFont getFont() { return getFont(0, -1); }

    public static ImageFont getFont(int index) { return getFont(index, -1); }
    
    public static ImageFont getFont(int index, int rgb)
    {
        ImageFont font;
        if ((font = (ImageFont)cache.get(imagePaths[index]+rgb)) == null) {
        	font = new ImageFont(index, rgb);
            cache.put(imagePaths[index]+rgb, font);
        }
        // Runs on every call, including cache hits, so a changed scaleX is picked up; e.g. widths
        // 5, 3 at scaleX 2 give offsets 0, 10, 16.
        charOffsetTables[index][0] = 0;
        for (int n = 1; n < charOffsetTables[index].length; n++)
            charOffsetTables[index][n] = charOffsetTables[index][n-1] +
                charWidthTables[index][n-1]*scaleX;
        return font;
    }

    private ImageFont(int fontIndex, int rgb)
    {
        this.fontIndex = fontIndex;
        image = ImageCache.loadImage(imagePaths[fontIndex]);
        // -1 keeps the loaded image; any other value is a colour to paint the glyphs with.
        if (rgb != -1)
        {
        	int[] tmp = null;
			int width = image.getWidth();
			int height = image.getHeight();
			tmp = new int[width*height];
			image.getRGB(tmp,0,width, 0, 0, width, height);

	        // recolour every non-white pixel, make white ones transparent
	        for (int k = 0; k<tmp.length; k++)
	        {
	            // Keeps the source alpha byte and adds rgb into the low 24 bits, so rgb must fit
	            // in 0xRRGGBB or the sum carries into alpha; pure white becomes 0, fully
	            // transparent.
	            tmp[k] = (tmp[k] & 0xFFFFFF) != 0xFFFFFF ? (tmp[k] & 0xFF000000) + rgb : 0;
	        }
	        // processAlpha is true so the zeroed pixels show through.
	        image = Image.createRGBImage(tmp, width, height, true);
        }   
    }

    /**
     * Draws from (x, y) as top-left, advancing by each scaled width; null or empty draws nothing.
     * Chars outside 32..126 draw as '?', CR as a space.
     */
    public final void drawString(String string, Graphics g, int x, int y)
    {
    	if (string != null && string.length() != 0)
        {
	        // The clip is saved because clipRect only intersects with it and each glyph must start
	        // from the caller's clip again.
	        int clipX      = g.getClipX();
	        int clipY      = g.getClipY();
	        int clipWidth  = g.getClipWidth();
	        int clipHeight = g.getClipHeight();
	        char ch[] = string.toCharArray();
	        for (int n = 0, len = string.length(); n < len; n++) {
	        	char c;
	        	if ((c = ch[n]) < 32 || c >= 127)
	        		c = c == 0x0D ? 32 : '?';
	            // Narrows drawing to this glyph's cell; the strip is then drawn shifted left by
	            // the glyph's offset so only that glyph lands at x.
	            g.clipRect(x, y, charWidthTables[fontIndex][c - 32] * scaleX,
	                         fontHeights[fontIndex] * scaleX);
	            g.drawImage(image, x - charOffsetTables[fontIndex][c - 32], y,
	                          Graphics.TOP | Graphics.LEFT);
	            // Without this restore the next glyph's cell would be intersected with the
	            // previous one and draw nothing.
	            g.setClip(clipX, clipY, clipWidth, clipHeight);
	            x += charWidthTables[fontIndex][c - 32] * scaleX;
	        }
	        g.setClip(clipX, clipY, clipWidth, clipHeight);
    	}
    }

    /**
     * One step of drawString, with the caller's clip restored afterwards.
     */
    public final void drawChar(char c, Graphics g, int x, int y)
    {
        if (c < 32 || c >= 127) c = c == 0x0D ? 32 : '?';
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.clipRect(x, y, charWidthTables[fontIndex][c - 32]*scaleX,
                         fontHeights[fontIndex]*scaleX);
        g.drawImage(image, x - charOffsetTables[fontIndex][c - 32], y,
                          Graphics.TOP | Graphics.LEFT);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public final int stringWidth(String string) { return measureWidth(string, fontIndex); }

    /**
     * Sums scaled widths after the same char substitution as drawing; e.g. two chars of width 4
     * and 3 at scaleX 2 give 14.
     */
    private static int measureWidth(String string, int fontIndex) {
        if (string == null || string.length() == 0) return 0;
        int width = 0;
        for (int n = 0; n < string.length(); n++) {
            char c;
            if ((c = string.charAt(n)) < 32 || c >= 127) c = c == 0x0D ? 32 : '?';
            width += charWidthTables[fontIndex][c - 32] * scaleX;
        }
        return width;
    }
    
    /**
     * Returns the number of chars that fit in the specified width,
     * counting a last char of which more than half fits.
     */
    public final int fitCharCount(String str, int width) {
    	// Walks chars while subtracting scaled widths from width. E.g. width 10 and chars of width
    	// 4: remaining 6 and 2 count two chars, the third leaves -2, and since 2 is not under half
    	// of 4 it is not counted. Half is taken with integer division before scaling.
    	if (str == null || str.length() == 0) return 0;
        int count = 0;
        char c;
        int charWidth;
    	for (char ch: str.toCharArray()) {
            if ((ch) < 32 || ch >= 127) c = (ch) == 0x0D ? 32 : '?'; else c = ch;

    		charWidth = charWidthTables[fontIndex][c - 32]*scaleX;
    		width-=charWidth;
    		// A char that ends exactly at the width leaves 0 and falls to the else branch, where 0
    		// is under half its width, so it is still counted.
    		if (width > 0)
    			count++;
    		else { // if more than half final char fits
    			if (-width < charWidthTables[fontIndex][c - 32]/2*scaleX) {
    				count++;
    			}
    			break;
    		}
    	}
    	return count;
    }
    
    /**
     * Breaks a string purely by char width, with no regard to words; returns null for null or
     * empty input.
     */
    private static Vector wrapChars(String str, int lineWidth, int fontIndex){
    	if (str == null || str.length() == 0) return null;
    	int lineWidthInitial=lineWidth;
    	Vector out = new Vector();
    	StringBuffer sb = new StringBuffer();
        char c;
        for (int n = 0; n < str.length(); n++) {
            if ((c = str.charAt(n)) < 32 || c >= 127) c = c == 0x0D ? 32 : '?';
            
            lineWidth -= charWidthTables[fontIndex][c - 32] * scaleX;

            // wrap
            if (lineWidth<0) {
            	// E.g. lineWidth 10 and chars of width 4: the third char takes the budget to -2,
            	// so the first two are emitted as one line.
            	out.addElement(sb.toString());
            	sb = new StringBuffer();
            	// reset width, less the char that starts the new line
            	lineWidth=lineWidthInitial - charWidthTables[fontIndex][c - 32] * scaleX;
            }

            // The char that overflowed opens the new buffer, matching the budget already reduced
            // by its width.
            sb.append(c);
	    }
	    out.addElement(sb.toString());
    	return out;
    }
    
    public final int getHeight() {
    	// Scaled by the same factor as widths.
    	return fontHeights[fontIndex]*scaleX;
    }
    
    /**
     * Same substitution as drawing: CR measures as a space, other chars outside 32..126 as '?'.
     */
    public final int charWidth(int ch){
    	// Takes an int so callers can pass a code point or char directly.
    	if (ch<32 || ch>=127) ch = ch == 0x0D ? 32 : '?'; 
        return charWidthTables[fontIndex][ch - 32] * scaleX;
    }
    
    public final String truncate(String str, int width, int startIndex) {
    	return truncateWithFont(str, width, startIndex, fontIndex);
    }
    
    /**
     * Returns a substring that will fit in a specified number of pixels.
     * @param str the string to be chopped 
     * @param width the width to chop to
     * @return a substring
     */
    private static String truncateWithFont(String str, int width, int startIndex, int fontIndex) {
    	// A null or empty string comes back as given.
    	if (str == null || str.length() == 0) return str;
    	// A startIndex past the end gives null; a startIndex equal to the length gives "".
    	if (startIndex > str.length()) return null;
        // Greedy from startIndex: stops at the first char that would pass width, e.g. width 7 and
        // two chars of width 4 keep only the first.
        StringBuffer out = new StringBuffer();
        char c;
        int w=0, charWidth;
        for (int n = startIndex; n < str.length(); n++) {
            if ((c = str.charAt(n)) < 32 || c >= 127) c = c == 0x0D ? 32 : '?';
            charWidth = charWidthTables[fontIndex][c - 32] * scaleX;
	        if (w+charWidth > width) break;
	        w+=charWidth;
            // Appends the substituted char, so the result holds '?' or a space where the source
            // had chars outside 32 to 126.
            out.append(c);
	    }
    	
    	return out.toString();
    }
    
    public static int getWrappedHeight(String text, int wdt, boolean wordWrap, int fontIndx) {
    	// Needs no instance; the font index is passed in.
    	Vector wrapped = wrapTextWithFont(text, wdt, wordWrap, fontIndx);
    	// Line count times scaled height, so empty text still counts one line.
    	return wrapped.size()*fontHeights[fontIndx]*scaleX;
    }
    
    public final Vector wrapText(String text, int wdt, boolean wordWrap) {
		return wrapTextWithFont(text, wdt, wordWrap, fontIndex);
    }
    
    /**
	 * Splits text into lines that fit the given width, breaking at spaces,
	 * "<br>", "<p>" and newlines.
	 */
	private static Vector wrapTextWithFont(String text, int width, boolean wordWrap, int fontIndex){
		Vector lines = new Vector();
		// One empty line rather than none, so callers and getWrappedHeight always get at least one
		// row.
		if (text == null || text.length() == 0) {
			lines.addElement("");
			return lines;
		}

		int initialWidth = width;
		StringBuffer line = new StringBuffer();
		// The flag is only reported; wrapping proceeds by words either way.
		if (!wordWrap) {
			System.out.println("WARNING! ImageFont.wrapText: char by char word splitting no longer supported");
		}

		// collect words
		char c;
		// spaceIndx is the nearest delimiter of the four kinds. nextSpaceIndx holds the next real
		// space and is kept while breaks before it are consumed.
		int linePos = 0, nextSpaceIndx = 0, spaceIndx = 0, linebreakIndx = -1, brIndx = -1, pIndx = -1;
		String br = "<br>", p = "<p>";
		boolean foundBr = false, foundLineBreak = false, foundP=false, finished = false;
		// Finds the first delimiter: "<br>" wins over an earlier-found space when it comes first,
		// "<p>" over both, and a newline over whichever was chosen.
		spaceIndx = nextSpaceIndx = text.indexOf(' ', linePos);
		brIndx = text.indexOf(br, linePos);
		pIndx = text.indexOf(p, linePos);
		linebreakIndx = text.indexOf('\n', linePos);
		if (spaceIndx != -1 || brIndx != -1 || pIndx != -1){
			if (brIndx != -1 && (spaceIndx == -1 || brIndx < spaceIndx)){
				spaceIndx = brIndx;
				foundBr = true;
			}
			if (pIndx != -1 && (spaceIndx == -1 || pIndx < spaceIndx)){
				spaceIndx = pIndx;
				foundP = true;
				foundBr = false;
			}
			if (linebreakIndx != -1 && linebreakIndx < spaceIndx){
				spaceIndx = linebreakIndx;
				foundLineBreak = true;    				
				foundBr = foundP = false;
			}
		}
		else{ // last line
			if (linebreakIndx != -1){
				spaceIndx=linebreakIndx;
				foundLineBreak = true;
			}
		}
		// No delimiter at all: the whole text is one line, even if wider than width.
		if (spaceIndx == -1){ // 1st line
		    lines.addElement(text.substring(0, text.length()));
		    return lines;
		}
		// Each pass takes one segment from linePos to spaceIndx; width holds the pixels still free
		// on the current line.
		while(true){
			int lineWidth = 0;
			// add text up to (including) space/break
			String textBit = null;
			// Break markers are dropped from the output, while a word keeps its trailing space.
			if (foundBr || foundLineBreak || foundP)
				textBit = text.substring(linePos, spaceIndx);
			else
				textBit = text.substring(linePos, spaceIndx+1);
			if (textBit.length() != 0){
		        char ch[] = textBit.toCharArray();
		        for (int n = 0; n < ch.length; n++) {
		            if ((c = ch[n]) < 32 || c >= 127) c = c == 0x0D ? 32 : '?';
		            lineWidth += charWidthTables[fontIndex][c - 32]*scaleX;
		        }
		        // A segment wider than a whole line fills what is left of the current line, then
		        // the rest is cut char by char; its last piece starts the next line with width
		        // reduced by its measured size.
		        if (lineWidth>initialWidth){
		        	String chunk = (String)truncateWithFont(textBit, width, 0, fontIndex);
		        	line.append(chunk);
		        	lines.addElement(line.toString());// prev line
		        	line = new StringBuffer();
			        // wrap extra chunk
		        	textBit = textBit.substring(chunk.length());
		        	Vector trunkLines = wrapChars(textBit, initialWidth, fontIndex);
		        	
			        // add extra bits to text
		        	for (int i = 0; i < trunkLines.size()-1; i++){
		        		lines.addElement(trunkLines.elementAt(i));
		        	}
		        	textBit = (String)trunkLines.lastElement();// rest
		        	width = initialWidth;
		        	width -= measureWidth(textBit, fontIndex);
		        }
		        else{ // check if width is exceeded
		        	// The segment fits some line: it joins the current one, or on overflow the
		        	// current line is emitted and the segment starts a fresh one.
		        	width -= lineWidth;
			        if (width<0){
			        	// start a new line
			        	lines.addElement(line.toString());
			        	line = new StringBuffer();
			        	width = initialWidth;
			        	width -= lineWidth;
			        }
		        }
				
				line.append(textBit);
			}

			// a break ends the current line
			if (foundBr || foundLineBreak){
				width=initialWidth;
				lines.addElement(line.toString());
				line = new StringBuffer();				            			
			}
			else if (foundP){
				// After "<p>" the next segment drives width negative, which emits the still empty
				// line first, leaving one blank line between paragraphs.
				width=-1;// next word starts after an empty line
				lines.addElement(line.toString());
				line = new StringBuffer();				            			
			}

			if (!finished){
				// find next word
				if (foundBr) {
					// Only the consumed marker's index is looked up again; the other indices still
					// point ahead of linePos and stay valid.
					linePos = spaceIndx+br.length();
					brIndx = text.indexOf(br, linePos);
					foundBr = false;
				}
				else if (foundP) {
					linePos = spaceIndx+p.length();
					pIndx = text.indexOf(p, linePos);
					foundP = false;
				}
				else if (foundLineBreak) {
					linePos = spaceIndx+1;
					linebreakIndx = text.indexOf('\n', linePos);
					foundLineBreak = false;
				}
				else{
		  			linePos = spaceIndx+1;
		  			nextSpaceIndx = text.indexOf(' ', linePos);
				}
				// nextSpaceIndx is only refreshed after a space is consumed, so a space found
				// earlier is kept while breaks before it are handled.
				spaceIndx = nextSpaceIndx;
				if (nextSpaceIndx != -1 || brIndx != -1 || pIndx != -1){
					if (brIndx != -1 && (spaceIndx == -1 || brIndx < spaceIndx)){
						spaceIndx = brIndx;
						foundBr = true;
					}
					if (pIndx != -1 && (spaceIndx == -1 || pIndx < spaceIndx)){
						spaceIndx = pIndx;
						foundP = true;
						foundBr = false;
					}
					if (linebreakIndx != -1 && linebreakIndx < spaceIndx){
						spaceIndx = linebreakIndx;
						foundLineBreak = true;    				
						foundBr = foundP = false;
					}
				}
				else{ // last line
					if (linebreakIndx != -1){
						spaceIndx=linebreakIndx;
						foundLineBreak = true;
					}
				}
				// Nothing left to split on: the last segment runs to the end of the text and the
				// next pass, seeing finished, emits the final line.
				if (spaceIndx == -1){
					spaceIndx = text.length()-1;
					finished = true;
				}
			}
			else{
				// After a trailing break this final line can be empty.
				lines.addElement(line.toString());
				break;
			}
		}
		
		return lines;
	}
}
