/*
 * Loads resource images by path once, keeping each in a static table so repeat requests reuse it.
 */
package com.fenvidex.common;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class ImageCache {
	private static Hashtable imageCache = new Hashtable();

	public static Image loadImage(String name) {
			return fetchImage(name);
	}
	
	private static Image fetchImage(String name) {
		Image image = null;
	    boolean isLoaded = false;
		
		if ((image = (Image) imageCache.get(name)) != null) {
			isLoaded = true;
		}
		try {
			if (image == null) {
				image = Image.createImage(name);
			}
		} catch (Exception e) {
			System.out.println("No such image in resources: " + name);
		}
		// Failed loads return null and stay uncached, so each later call retries.
		if (image != null && isLoaded == false) {
			imageCache.put(name, image);
		}
		return image;
	}
}
