/*
 * Shows a vertical list of Widget items on a GameCanvas. It lays the items out, repaints them
 * piece by piece using dirty flags, and draws soft-key labels either as native Commands or by hand
 * on the canvas. Key presses are routed in a fixed order: a visible dialog first, then an open
 * option popup, then the focused widget, then focus movement, and finally soft-key handling.
 * focusIndex, optionIndex, softMenuMode and the dirty flags are shared by painting and key
 * handling. setScreen must run before painting or key handling, and setCommands before
 * attachCommands.
 */
package com.fenvidex.common;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This class shows a panel of components.
 */
public abstract class MenuScreen implements CommandListener {
	// The ${midpSoftkeys} string is replaced by the preprocessor;
	// "1" means the soft keys are native commands
	private String softkeyFlag = "${midpSoftkeys}";

    //reference to last command constructed
    private Command lastCommand = null;

    //Collections of commands to be added and removed
    private Vector commands = new Vector();
    /**
     * Passed to viewport.setText each time the background is repainted, and only when a viewport
     * exists.
     */
    public String panelText = null;

    /** Size of the screen this menu is on */
	public int screenWidth = 0;
	/**
	 * Copied from the canvas in setScreen and 0 until then; without a viewport, layoutItems
	 * spreads items over this height.
	 */
	public int screenHeight = 0;
	/**
	 * Cast to Displayable and Canvas by layout, painting and key handling, so it must be set
	 * through setScreen before any of them run.
	 */
	public GameCanvas screen = null;
	/** List of sprites in the menu */
    public Vector items = new Vector();
    /** The currently focused index */
    public int focusIndex = -1;
    
    /**
     * When true, the next paint clears the screen or repaints the viewport once and then resets
     * it; invalidate sets it again.
     */
    private boolean backgroundPending = true;
    
    /**
     * False makes the next paint call layoutItems; setRightLabels clears it because label changes
     * alter the space reserved for soft keys.
     */
    public boolean layoutValid = false;

	/** Contents of the Left/Right labels */
    public String[] leftLabels;
    /**
     * Only entry 0 is drawn when the popup is closed; more than one entry turns the right key into
     * a popup menu indexed by optionIndex. paintSoftkeys rewrites "Options" and "Cancel " entries
     * in this array in place, so any caller sharing the array sees those changes.
     */
    public String[] rightLabels;

    /** Font used for text items */
    public static Font font = null;
    
    /**
     * Popup width recomputed on every paint while softMenuMode is 1; stays -1 until the popup is
     * first drawn.
     */
    public int menuWidth = -1;
    /** Listener of user events */
    public ActionHandler listener = null;
    
    /**
     * Sum of item heights from the last layout, used to work out the padding between items.
     */
    public int contentHeight = 0;
    
    /**
     * When true, soft keys are drawn at the Layout positions and soft-key presses reach the
     * listener as "LEFTSOFTKEY" or "RIGHTSOFTKEY".
     */
    public boolean inDialog = false;
    
	/**
	 * -1 means closed, 1 means the right popup is open, and 2 is toggled by the left key when
	 * there are several left labels; paintSoftkeys draws a popup only for 1.
	 */
	public int softMenuMode = -1;
	
	/**
	 * -1 means no popup is open; otherwise it is the highlighted index in rightLabels, where index
	 * 0 is the bottom row.
	 */
	public int optionIndex = -1;
	
	/**
	 * Both flags are cleared by paint after redrawing; invalidate sets both.
	 */
	public boolean commandsDirty = true;
	public boolean titleDirty = true;
	
    /**
     * When null, items fill the whole screen over a white background; otherwise layout stays
     * inside this rectangle and the viewport paints the background.
     */
    public Layout viewport = null;
    
    /** Optional text shown at the bottom of the screen  */
    private String bottomText = null;
    /**
     * Both keep -9999 if their parse in the static block fails.
     */
    public static int backKeyCode = -9999;
    public static int cancelKeyCode = -9999;
    
    /** Flag to cycle certain objects iteratively */
    private boolean wrapAround = true;
    
    /**
     * When non-null, paint draws it to the left of the focused widget and erases its previous
     * position first.
     */
    private Image cursorImage = null;
    
    //used to remember cursor position
	public int highlightX;
	/**
	 * Together with highlightX, this is the last cursor position drawn, kept so the next paint can
	 * erase it.
	 */
	public int highlightY;
	/**
	 * Static, so every MenuScreen instance shares this one flag.
	 */
	public static boolean highlightDrawn = false;
	
	static {
		try {
			// If the preprocessor left the placeholder unreplaced, parseInt throws, the exception
			// is swallowed and the default stays.
			backKeyCode = Integer.parseInt("${key.back}");
		} catch (Exception e) { }
		try {
			// The literal always parses, so cancelKeyCode ends up as -204.
			cancelKeyCode = Integer.parseInt("-204");
		} catch (Exception e) { }
	}

	/** Set up the screen for this menu */
	public final void setScreen(GameCanvas screen) {
		// A null screen keeps the previously cached width and height.
		this.screen = screen;
		if (screen != null) {
			this.screenWidth = ((Displayable) screen).getWidth();
			this.screenHeight = ((Displayable) screen).getHeight();
		}
	}
    
	/** Attaches commands to the screen. */
	public final void attachCommands() {
		// Does nothing unless native soft keys are enabled, because only then does setCommands
		// fill the commands vector.
		if (softkeyFlag.equals("1")) {
			if( screen !=null ) {
				for( int i = 0; i < commands.size(); i++ ) {
					((Displayable) screen).addCommand((Command)commands.elementAt(i));
				}
				// The listener is registered only when labels exist, so commandAction always has
				// labels to report.
				if (leftLabels != null || rightLabels != null) {
					((Displayable) screen).setCommandListener(this);
				}
			}
		}
	}

	/**
	 * Removes the same Command objects that attachCommands added; setRightLabels calls it before
	 * discarding the vector so the old commands do not stay on the display.
	 */
	public final void detachCommands() {
		if (softkeyFlag.equals("1")) {
			if( screen !=null ) {
				for( int i = 0; i < commands.size(); i++ ) {
					((Displayable) screen).removeCommand((Command)commands.elementAt(i));
				}
			}
		}
	}
	

	/** Sets the soft key commands */
    public final void setCommands(String[] leftLabels, String[] rightLabels, ActionHandler lis) {
        // Stores the labels and the listener in every mode.
        this.leftLabels = leftLabels;
        this.rightLabels = rightLabels;
        this.listener = lis;

        // Appends one SCREEN Command per label, left labels first. The vector is never cleared
        // here, so setRightLabels replaces it before calling this method again.
        if (softkeyFlag.equals("1")) {
	        if (leftLabels != null) {
	            for (int i = 0; i < leftLabels.length; i++) {
	                lastCommand = new Command(leftLabels[i], Command.SCREEN, 1);
	                commands.addElement(lastCommand);
	            }
	        }
	        if (rightLabels != null) {
                for (int i = 0; i < rightLabels.length; i++) {
                    lastCommand = new Command(rightLabels[i], Command.SCREEN, 1);
                    commands.addElement(lastCommand);
                }
	        }
        }
    }
    
	/**
	 * The order matters: detach the old commands, start a fresh vector, rebuild, then attach.
	 * Clearing layoutValid makes the next paint lay items out again.
	 */
	public final void setRightLabels(String[] rightLabels) {
		detachCommands();
		commands = null;
		commands = new Vector();
		setCommands(leftLabels, rightLabels, this.listener);
		attachCommands();
		this.layoutValid = false;
	}
	
    /** Pile all items vertically, centered on the screen */
    public void layoutItems() {
        // Set first, so paint does not lay out again until something clears it.
        layoutValid = true;
        contentHeight = 0;
        // Space reserved for the soft-key bar when any labels exist; for example, a font height of
        // 12 reserves 17 pixels.
        int skheight = 0;
        if (leftLabels != null || rightLabels != null) {
			skheight = font.getHeight() + 5;
        }
        // Get the size
        for (int i = 0; i < items.size(); i++) {
            Widget item = (Widget)items.elementAt(i);
            contentHeight += item.getHeight();
            // The first focusable item becomes focused and selected only if nothing is focused
            // yet.
            if (focusIndex == -1 && item.isFocusable()) {
                item.setSelected(true);
                focusIndex = i;
            }
        }
        // Free space is split into items.size()+1 equal gaps. For example, height 200, skheight 17
        // and two items of 40 give pad=(200-17-80)/3=34, placing the items at y=34 and y=108. An
        // empty list divides by 1. Here pad is not clamped, so content taller than the screen
        // starts above y=0.
        if (viewport == null) {
	        
	        //Distribute the free space in pockets
	        int pad = (screenHeight - skheight - contentHeight) / (items.size() + 1);
	        int y = 0;
	        for (int i = 0; i < items.size(); i++) {
	            Widget item = (Widget)items.elementAt(i);
	            y += pad;
	            // ScrollPanels keep their own x and only move vertically; other items follow
	            // align, where 0 is left, 2 is right and anything else is centered.
	            if (item instanceof ScrollPanel) {
	                item.setPosition(item.x, y);
	            } else if (item.align == 0) { // left
	                item.setPosition(0, y);
	            } else if (item.align == 2) { // right
	                item.setPosition(((Displayable) screen).getWidth() - item.getWidth(), y);
	            } else {
	                item.setPosition((((Displayable) screen).getWidth() - item.getWidth()) / 2, y);
	            }
	            y += item.getHeight();
	        }
        } else {
        	//Distribute the free space in pockets
	        int pad = (viewport.height - contentHeight) / (items.size() + 1);
	        // Clamped so that content taller than the viewport is stacked from viewport.y with no
	        // gaps.
	        if (pad < 0) {
	        	pad = 0;
	        }
	        int y = viewport.y;
	        for (int i = 0; i < items.size(); i++) {
	            Widget item = (Widget)items.elementAt(i);
	            y += pad;
	            if (item instanceof ScrollPanel) {
	                item.setPosition(item.x, y);
	            } else if (item.align == 0) { // left
	                item.setPosition(viewport.x, y);
	            } else if (item.align == 2) { // right
	            	item.setPosition(viewport.width - item.getWidth() + viewport.x, y);
	            } else {
	            	// For example, viewport width 176 at x=0 and an item 100 wide give
	            	// x=(176-100)/2=38.
	            	item.setPosition((viewport.width - item.getWidth()) / 2 + viewport.x, y);
	            }
	            y += item.getHeight();
	        }
        }
    }

    /** Adds an item to the bottom */
    public final void addItem(Widget item) {
        // Neither this method nor insertItem or removeItem clears layoutValid or adjusts
        // focusIndex, so after changing the list the caller must do both when needed.
        items.addElement(item);
    }

    /** Adds an item at the given index */
    public final void insertItem(Widget item, int index) {
    	items.insertElementAt(item, index);
    }

    /** Remove an item at the given index */
    public final void removeItem(int index) {
    	items.removeElementAt(index);
    }

    /** Paint all items on the screen */
    public void paint(Graphics g) {
        // Steps run in order: layout, background, unfocused items, focused item and cursor, bottom
        // text, then soft keys.
        if (!layoutValid) {
            layoutItems();
        }
        if (backgroundPending) {
            backgroundPending = false;
    		if (viewport == null) {
                g.setColor(0xFF, 0xFF, 0xFF);
        		g.fillRect(0, 0, this.screenWidth, this.screenHeight);
    		} else {
    			// The clip is widened to the full screen so the viewport can paint its whole
    			// frame, then restored for the item painting below.
    			int x = g.getClipX();
    			int y = g.getClipY();
    			int w = g.getClipWidth();
    			int h = g.getClipHeight();
           		g.setClip(0, 0, this.screenWidth, this.screenHeight);
        		if (panelText != null) {
        			viewport.setText(panelText);
        		}
        		viewport.paint(g);
           		g.setClip(x, y, w, h);
    		}
        }
        // Draw all unfocused items
        for (int i = 0; i < items.size(); i++) {
            if (i != focusIndex) {
                Widget item = (Widget) items.elementAt(i);
				paintItem(item, g);
            }
        }
        // Then re-draw the focus item
        if (focusIndex != -1) {
            Widget focus = (Widget)items.elementAt(focusIndex);
            
            // Erase the cursor at its previous position
            if (cursorImage != null) {
            	// Erases only the 2/3 of the cursor width that lies left of the widget; the
            	// remaining third overlaps the widget, which is repainted just after.
            	if (highlightDrawn) {
					if (viewport != null) {
						g.setColor(viewport.backgroundColor);
					}
            		g.fillRect(highlightX, highlightY, 2 * cursorImage.getWidth() / 3, cursorImage.getHeight());
            	}
            	highlightDrawn = true;
            }
            paintItem(focus, g);
            if (cursorImage != null) {
            	// For container widgets the cursor goes beside the container's inner focused
            	// child, not beside the container itself.
            	if (focus instanceof ScrollPanel) {
            		focus = ((ScrollPanel)focus).focusedItem;
            	} else if (focus instanceof GridPanel) {
            		focus = ((GridPanel)focus).focused;
            	} else if (focus instanceof FocusPanel) {
            		focus = ((FocusPanel)focus).focusedItem;
            	} 
             	if (focus != null && focus.isFocusable()) {
                	// For example, a cursor 12x10 beside a widget at x=40, y=100 with height 20
                	// gives highlightX=40-8=32 and highlightY=100+(20-10)/2=105.
                	highlightX = focus.x - 2 * cursorImage.getWidth() / 3;
                	highlightY = focus.y + (focus.height - cursorImage.getHeight()) / 2;
                	g.drawImage(cursorImage, highlightX, highlightY, Graphics.TOP | Graphics.LEFT);
            	}
            	if (focus != null && focus.hint != null) {
            		viewport.paintHint(focus.hint, g);
            	}
            }
        }
        // Draws the bottom text only after an invalidate, so it is not redrawn on every frame.
        if (titleDirty) {
			titleDirty = false;
     		paintTitle(g);
   		}
   		// An open option popup is repainted on every paint even when not marked dirty.
   		if (commandsDirty || optionIndex != -1) {
            commandsDirty = false;
            paintSoftkeys(g);
        }
    }
    /**
     * Repaints an item only if it is dirty, or if it is a checked CheckItem that changed, or a
     * checked and selected OptionItem that changed.
     */
    private static void paintItem (Widget item, Graphics g) {
    	// Only paint if the item asks for it, or a checked item has changed
    	boolean actuallyDrawIt = false;
		if (item instanceof CheckItem) {
			CheckItem scb = (CheckItem)item;
			if (scb.isChecked()) {
				actuallyDrawIt = scb.hasChanged();
			}
		} else if (item instanceof OptionItem) {
			OptionItem optioni = (OptionItem)item;
			if (optioni.isChecked()) {
				if (optioni.isSelected()) {
					actuallyDrawIt = optioni.hasChanged();
				}
			}
		}
		if (item.isDirty() || actuallyDrawIt) {
			item.paint(g);
		}
    
    }

    /** Paints the menu title */
    public void paintTitle(Graphics g) {
		// Draws bottomText, not a title; for example, screen width 176 and text width 60 place it
		// at x=58, one font height above the bottom.
		String s = this.bottomText;
		
		if (s != null) {
			// Centered at the bottom of the screen
			font.drawString(s, g, (screenWidth - font.stringWidth(s)) / 2, screenHeight - font.getHeight());
		}
     }
    
    /** Paints the left/right menu options */
    public void paintSoftkeys(Graphics g) {
		// In dialog mode, both soft-key boxes are filled at the Layout positions and only the
		// first label of each side is drawn. A visible non-interactive dialog replaces both labels
		// with a right-hand "Cancel ".
		if (inDialog) {
			g.setColor(Layout.softkeyColor);
			g.fillRect(Layout.leftSoftkeyX, Layout.softkeyY, Layout.softkeyWidth, Layout.softkeyHeight);
			g.fillRect(Layout.rightSoftkeyX, Layout.softkeyY, Layout.softkeyWidth, Layout.softkeyHeight);
			int y = Layout.softkeyY + (Layout.softkeyHeight - font.getHeight()) / 2;
			if (screen.dialog.isVisible() && !screen.dialog.getInteractive()) {
		     	int x = Layout.rightSoftkeyX + (Layout.softkeyWidth - font.stringWidth("Cancel ")) / 2;
   		     	font.drawString("Cancel ", g, x, y);
			} else {
				if (this.leftLabels != null) {
	        		int x = Layout.leftSoftkeyX + (Layout.softkeyWidth - font.stringWidth(this.leftLabels[0])) / 2;
                	font.drawString(this.leftLabels[0], g, x, y);
        		}
				if (this.rightLabels != null) {
					int x = Layout.rightSoftkeyX + (Layout.softkeyWidth - font.stringWidth(this.rightLabels[0])) / 2;
   	        		font.drawString(this.rightLabels[0], g, x, y);
				}
			}
			return;
		} 
		// With native Commands, the platform shows the labels, so nothing is drawn.
		if (softkeyFlag.equals("1")) {
            // Native commands show the soft keys
            return;
        }
		
        // While a dialog is visible, no menu labels are drawn. A non-interactive dialog gets a
        // "Cancel " box at the bottom right, and a soft-left-only dialog gets its title in a box
        // at the bottom left.
        if (screen.dialog.isVisible()) {
    			if (!screen.dialog.getInteractive()) {
    			int h = 0;
                g.setClip(0, 0, this.screenWidth, this.screenHeight);
                g.setColor(0xFF, 0xFF, 0xFF);
                // Box geometry is text width+7 by font height+5, anchored 6 pixels in from the
                // right edge and 3 pixels above the text baseline area. For example, screen
                // 176x208, font height 12 and text width 40 give a box at x=130, y=193, size
                // 47x17, with the text at x=133, y=196.
                g.fillRect(((Displayable) screen).getWidth() - (font.stringWidth("Cancel ") + 6), this.screenHeight - (font.getHeight() + 3),
                           			font.stringWidth("Cancel ") + 7, font.getHeight() + 5);
               	g.setColor(0, 0, 0);
              	font.drawString("Cancel ", g, this.screenWidth - (font.stringWidth("Cancel ") + 3), this.screenHeight - font.getHeight());
              	g.drawRect(this.screenWidth - (font.stringWidth("Cancel ") + 6), this.screenHeight - (font.getHeight() + 3),
                                   			font.stringWidth("Cancel ") + 7, font.getHeight() + 5);
    			}
  			if (screen.dialog.getSoftLeftOnly()) {
    				String rightString = screen.dialog.title;
            	int h = 0;
                g.setClip(0, 0, this.screenWidth, this.screenHeight);
                g.setColor(0xFF, 0xFF, 0xFF);
                g.fillRect(0, this.screenHeight - (font.getHeight() + 3),
    	 	          	  		font.stringWidth(rightString) + 7, font.getHeight() + 5);
                g.setColor(0, 0, 0);
                font.drawString(rightString, g, 3, this.screenHeight - font.getHeight());
               	g.drawRect(-1, this.screenHeight - (font.getHeight() + 3),
						  		font.stringWidth(rightString) + 7, font.getHeight() + 5);
		   		}
					} else {      
				int h = 0;
            	commandsDirty = false;
				// h is the height of one popup row, the same as the soft-key box height.
				h = font.getHeight() + 5;
                g.setClip(0, 0, this.screenWidth, this.screenHeight);
                if (this.leftLabels != null) {
					// The left label is drawn only when there is exactly one; several left labels
					// draw nothing here.
					if (this.leftLabels .length == 1) {
                	    g.setColor(0xFF, 0xFF, 0xFF);
                	    g.fillRect(0, this.screenHeight - (font.getHeight() + 3),
 	          		            font.stringWidth(this.leftLabels[0]) + 7, font.getHeight() + 5);
                	    g.setColor(0, 0, 0);
                	    font.drawString(this.leftLabels[0], g, 3, this.screenHeight - font.getHeight());
               	    	g.drawRect(-1, this.screenHeight - (font.getHeight() + 3),
						  		font.stringWidth(this.leftLabels[0]) + 7, font.getHeight() + 5);
            	}
			}
			if (this.rightLabels != null) {
				if (this.rightLabels.length == 1) {
               	    g.setColor(0xFF, 0xFF, 0xFF);
                	g.fillRect(((Displayable) screen).getWidth() - (font.stringWidth(this.rightLabels[0]) + 6), this.screenHeight - (font.getHeight() + 3),
                               font.stringWidth(this.rightLabels[0]) + 7, font.getHeight() + 5);
                	g.setColor(0, 0, 0);
                	font.drawString(this.rightLabels[0], g, this.screenWidth - (font.stringWidth(this.rightLabels[0]) + 3), this.screenHeight - font.getHeight());
                	g.drawRect(this.screenWidth - (font.stringWidth(this.rightLabels[0]) + 6), this.screenHeight - (font.getHeight() + 3),
                               font.stringWidth(this.rightLabels[0]) + 7, font.getHeight() + 5);
            	} else {
		    		// With several right labels and the popup closed, only entry 0 is drawn, as
		    		// the label that opens the popup.
		    		if (this.softMenuMode == -1) {
                    	// The closed menu shows "Options"
                		if (this.rightLabels[0].equals("Cancel ")) {
                			// Restores the closed label, which the open popup renamed to "Cancel "
                			// below.
                			this.rightLabels[0] = "Options";
                		}
                    	g.setColor(0xFF, 0xFF, 0xFF);
                    	g.fillRect(this.screenWidth - (font.stringWidth(this.rightLabels[0]) + 6), this.screenHeight - (font.getHeight() + 3),
                          	  font.stringWidth(this.rightLabels[0]) + 7,
                          	  font.getHeight() + 5);
                    	g.setColor(0, 0, 0);
                    	font.drawString(this.rightLabels[0], g, this.screenWidth - (font.stringWidth(this.rightLabels[0]) + 3), this.screenHeight - font.getHeight());
                    	g.drawRect(((Displayable) screen).getWidth() - (font.stringWidth(this.rightLabels[0]) + 6), this.screenHeight - (font.getHeight() + 3),
							  font.stringWidth(this.rightLabels[0]) + 7, font.getHeight() + 5);
                    
                 	} else if (this.softMenuMode == 1) {
                        // The popup width is the widest label plus 6, but never narrower than
                        // "Options" plus 6.
                        this.menuWidth = -1;
                        for (int i = 0; i < this.rightLabels.length; i++) {
                            if (this.menuWidth < font.stringWidth(this.rightLabels[i])) {
                                this.menuWidth = (font.stringWidth(this.rightLabels[i]));
                            }
                        }
                        this.menuWidth += 6;
                        if (this.menuWidth < font.stringWidth("Options") + 6) {
                           	this.menuWidth = font.stringWidth("Options") + 6;
                        }
               		
                   	 	// Rows are stacked upward from the bottom: row index sits at
                   	 	// screenHeight-h*index, and the row at optionIndex+1 is tinted. For
                   	 	// example, h=17, three labels and height 208 give rows at y=191, 174 and
                   	 	// 157, and optionIndex 0 highlights the bottom row.
                   	 	for (int index = 1; index <= (this.rightLabels.length); index++) {
                     	if (this.optionIndex + 1 == index) {
                          	g.setColor(0xFF, 0x78, 0x78);
                    	} else {
                            g.setColor(0xFF, 0xFF, 0xFF);
                        }
                                            
                        g.fillRect(this.screenWidth - this.menuWidth, this.screenHeight - (h * index), this.menuWidth, h);
                        g.setColor(0, 0, 0);
                        if (this.rightLabels[index - 1].equals("Options")) {
                            // While the popup is open, the "Options" entry reads "Cancel ", so
                            // choosing it reports "Cancel " to the listener.
                            this.rightLabels[index - 1] = "Cancel ";
                        }
                        font.drawString(this.rightLabels[(index - 1)], g, this.screenWidth - (this.menuWidth - 3), this.screenHeight - (h * index) + 3);
					    g.drawRect(this.screenWidth - this.menuWidth, this.screenHeight - (h * index),
	  	                           this.menuWidth, font.getHeight() + 5);
                    	}
                	}
            	}
        	}
   		}
	}

    /** Finds the previous sprite that is focusable */
    public final int findPrevFocusable(int index) {
        // The starting index itself is checked, so callers pre-decrement before calling. Below 0,
        // the search restarts from the last item when wrapAround is set, otherwise from 0.
        if (index < 0) {
            if (wrapAround) {
                return findPrevFocusable(items.size()-1);
            } else {
                return findPrevFocusable(0);
            }
        }
        Widget item = (Widget) items.elementAt(index);
        if (item.isFocusable()) {
            return index;
        }
        index--;
        return findPrevFocusable(index);
    }
    
    /** Finds the next sprite that is focusable */
    public final int findNextFocusable(int index) {
        // Mirrors findPrevFocusable: the starting index is checked first, and past the end the
        // search restarts at 0 when wrapAround is set, otherwise at the last item.
        if (index >= items.size()) {
            if (wrapAround) {
                return findNextFocusable(0);
            } else {
                return findNextFocusable(items.size()-1);
            }
        }
        Widget item = (Widget) items.elementAt(index);
        if (item.isFocusable()) {
            return index;
        }
        index++;
        return findNextFocusable(index);
    }

	public void handleHeldKey(int keyCode) {
		// Held keys are ignored while a popup is open. Otherwise they go to the focused widget,
		// and the menu invalidates if that widget asked for a repaint.
		if (this.optionIndex == -1) {
		    int gameAction = ((Canvas) screen).getGameAction(keyCode);
            if (focusIndex != -1) {
               	Widget component = (Widget) items.elementAt(focusIndex);
	       		if (component.handlesHeldKeys() && component.keyHeld(keyCode, gameAction)) {
	           		if (component.repaintRequested) {
	               		component.repaintRequested = false;
	               		invalidate();
	           		}
	           		return;
	       		}
            }
       	}
	}

    /** Convenience method for derived menus that handles low level keys */
    public final boolean handleKeyAction(int keyCode, int gameAction) {
    	// Returns true when the key was consumed here. A visible dialog takes every key while
    	// inDialog is set, and an open popup takes every key; otherwise false lets
    	// handleKeyPressed continue.
    	if (this.inDialog) {
    		
    		if (screen.dialog.isVisible()) {
    			screen.dialog.handleKey(keyCode, gameAction);
    			return true;//stop passing usual stuff along
    		}
    	}
        if (this.optionIndex != -1) {
            // An option menu is on; it is drawn bottom-up
            if (gameAction == Canvas.UP) {
            	// UP increases the index because rows are drawn bottom-up, wrapping from the top
            	// row to 0; for example, with three labels, index 2 plus UP gives 0.
            	this.optionIndex++;
               	if (this.optionIndex > this.rightLabels.length - 1) {
                  	this.optionIndex = 0;
               	}
                this.commandsDirty = true;
                return true;
            } else if (gameAction == Canvas.DOWN) {
            	this.optionIndex--;
                if (this.optionIndex < 0) {
                  	this.optionIndex = this.rightLabels.length - 1;
                }
				this.commandsDirty = true;
                return true;
         	} else if (gameAction == Canvas.FIRE) {
    	     	// The listener gets the label text, not its index, and the popup is closed
    	     	// afterward.
    	     	this.listener.handleAction(this.rightLabels[this.optionIndex]);
        	 	softMenuMode = -1;
        	  	invalidate();
  	         	this.optionIndex = -1;
                return true;
         	} else if (keyCode == cancelKeyCode) {
        	 	softMenuMode = -1;
          		invalidate();
         		this.optionIndex = -1;
  	        	return true;
    	    } else if (keyCode == backKeyCode) {
        		softMenuMode = -1;
	         	invalidate();
          		this.optionIndex = -1;
            } else {
    			// Any other key goes to handleSoftKey, so pressing the right soft key again
    			// toggles the popup closed.
    			handleSoftKey(keyCode, ((Canvas) screen).getKeyName(keyCode));
	    	}
		    return true;
        }
        return false;
    }

    /** Handles softkey commands */
  	public final boolean handleSoftKey(int keyCode, String key) {
  		// Both the numeric code as text and the key name are compared against the fixed strings
  		// and preprocessor-filled values. The method returns false when the key matches neither
  		// group or the matching side has no labels.
  		String fire = "" + keyCode;

        // If the keycode is unknown, see if its the left/right/cancel key
        if (fire.equals("-202") || fire.equals("${key.softleft.alt}") ||
        	key.equals("-202") || key.equals("${key.softleft.alt}")) {
        	
        	if (inDialog) {
        		listener.handleAction("LEFTSOFTKEY");
        		return true;
        	}
        	
            // Any press in this group closes the right popup.
            this.optionIndex = -1;
            if (this.leftLabels != null) {
    			if (this.leftLabels.length == 1) {
    	            this.softMenuMode = -1;
    							// Use text, not index, to work with multiples
    				this.listener.handleAction(this.leftLabels[0]);
    				invalidate();
    		        return true;
    	    	} else {
    		    	// Toggles the left-menu mode between 2 and closed.
    		    	this.softMenuMode = (int)((this.softMenuMode == 2) ? -1 : 2);
    			    invalidate();
    				return true;
    	        }
            }
		} else if (fire.equals("-203") || fire.equals("${key.softright.alt}") ||
			key.equals("-203") || key.equals("${key.softright.alt}")) {
				
			if (inDialog) {
        		listener.handleAction("RIGHTSOFTKEY");
        		return true;
        	}
				
            if (this.rightLabels != null) {						
    			if (this.rightLabels.length == 1) {
				    this.softMenuMode = -1;
										// Use text, not index, to work with multiples
				    this.listener.handleAction(this.rightLabels[0]);
				    invalidate();
				    return true;
			    } else {
                    // "Cancel"/Options popup
				    if (softMenuMode == 1) {
				        this.softMenuMode = -1;
				        this.optionIndex = -1;
				    } else {
				        this.softMenuMode = 1;
				        this.optionIndex = 0;
				    }
				    invalidate();
				    return true;
				}
			}
        }
        return false;
	}

    /** Forward a key press to the selected item */
    public void handleKeyPressed(int keyCode) {
		String keyName = ((Canvas) screen).getKeyName(keyCode);
		int gameAction = ((Canvas) screen).getGameAction(keyCode);
		
		// Key codes in the soft-key group get gameAction 0 so the platform cannot also map them to
		// a direction or FIRE.
		String fire = "" + keyCode;

        if (fire.equals("-202") || fire.equals("${key.softleft.alt}") ||
            fire.equals("-203") || fire.equals("${key.softright.alt}")) {
			gameAction = 0;
	
       	} 
		// In the pointer build, directions are remapped to the number keys 2, 8, 4 and 6.
		if ("${pointer}".equals("1")) {
           	// Map directional keys to number keys for touch screen
           	if (gameAction == Canvas.UP) {
               	keyCode = Canvas.KEY_NUM2;
       		} else if (gameAction == Canvas.DOWN) {
               	keyCode = Canvas.KEY_NUM8;
           	} else if (gameAction == Canvas.LEFT) {
               	keyCode = Canvas.KEY_NUM4;
       		} else if (gameAction == Canvas.RIGHT) {
               	keyCode = Canvas.KEY_NUM6;
           	}		
           	// 9999 matches none of UP, DOWN or FIRE, so in this build the focus-moving code below
           	// never runs and widgets see only the number keys.
           	gameAction = 9999;
       	}

        if (handleKeyAction(keyCode, gameAction)) {
            // Menu specific key-handling
            return;
        }
        // A selected focused widget gets the key first; if it consumes the key, menu navigation is
        // skipped.
        if (focusIndex != -1) {
            Widget component = (Widget) items.elementAt(focusIndex);
            if (component.isSelected() && component.keyPressed(keyCode, gameAction)) {
                // Item specific key-handling
                if (component.repaintRequested) {
                    component.repaintRequested = false;
                    invalidate();
                }
                return;
            }
        }
        // Top level key-handling
        if (focusIndex != -1) {
            Widget component = (Widget) items.elementAt(focusIndex);
            if (gameAction == Canvas.UP) {
                component.setFocused(false);
                component.setSelected(false);
                // Pre-decremented because the finder checks its start index; for example, focus at
                // 3 with item 2 unfocusable and item 1 focusable moves focus to 1.
                focusIndex = findPrevFocusable(--focusIndex);
                component = (Widget) items.elementAt(focusIndex);
                component.setFocused(true);
                // A SwitchItem only receives focus here; its selection is toggled by FIRE instead.
                if (!(component instanceof SwitchItem)) {
                    component.setSelected(true);
                }
            } else if (gameAction == Canvas.DOWN) {
                component.setFocused(false);
                component.setSelected(false);
                focusIndex = findNextFocusable(++focusIndex);
                component = (Widget) items.elementAt(focusIndex);
                component.setFocused(true);
                if (!(component instanceof SwitchItem)) {
                    component.setSelected(true);
                }
            } else if (gameAction == Canvas.FIRE) {
                // FIRE toggles a SwitchItem's selection and marks it dirty so paintItem redraws
                // it.
                if (component instanceof SwitchItem) {
                    if (component.isSelected()) {
                        component.setSelected(false);
                    } else {
                        component.setSelected(true);
                    }
                    component.setDirty(true);
                } else if (component.action != null) {
                    // Other items with an action string report it to the listener.
                    listener.handleAction(component.action);
                }
            }
        }
        // Runs for every key not consumed earlier, including keys that just moved focus.
        handleSoftKey(keyCode, keyName);
  	}

    /** Calling invalidate() will force all items to repaint entirely */
    public void invalidate() {
    	this.backgroundPending = true;
    	this.commandsDirty = true;
		this.titleDirty = true;
			for (int i = 0; i < items.size(); i++) {
	   	        Widget item = (Widget) items.elementAt(i);
            	item.setDirty(true);
        	}
		
		if( screen!=null && screen.dialog.isVisible() ) {
			screen.dialog.refresh(true);
		}
	}

    /**
     * ScrollPanels are handed the item to focus internally. Other widgets are selected only if
     * they are that exact object, and focusIndex changes only when such a match is found.
     * setFocused is not called.
     */
    public final void setFocusItem(Widget item) {
        for (int index = 0; index < items.size(); index++) {
            Widget widget = (Widget) items.elementAt(index);
            if (widget instanceof ScrollPanel) {
                ((ScrollPanel) widget).setFocusedItem(item);
            } else {
                boolean hasFocus = (widget == item);
                if (hasFocus) {
                    focusIndex = index;
                }
                widget.setSelected(hasFocus);
            }
        }
    }	
	
	/**
	 * Painted by paintTitle, so a change shows only after the next invalidate.
	 */
	public final void setBottomText(String s) {
		bottomText = s;
	}
	
	public final String getBottomText() {
		return bottomText;
	}

	/**
	 * Native command labels reach the listener in the same way as drawn soft-key labels, and then
	 * the whole menu is repainted.
	 */
	public void commandAction(Command command, Displayable displayable){
		listener.handleAction(command.getLabel());
		invalidate();
    }
	
} // class MenuScreen
