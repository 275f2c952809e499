/*
 * Lays out a vertical list of Widget items on a GameCanvas, keeps track of the selected one,
 * paints them and routes key presses to them. It also provides left and right soft-key labels,
 * either as LCDUI Commands or as boxes and a pop-up menu drawn on the canvas. Callers add items
 * and labels and call setScreen before the first layout or paint. paint runs layout lazily and
 * repaints the background, hint and soft keys only while their dirty flags are set, and invalidate
 * sets all of those flags. handleKeyPressed offers a key first to an open soft menu or dialog
 * overlay, then to the selected item, then uses it to move the selection, and finally checks it as
 * a soft key; every choice reaches the ItemListener as a label string.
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
 *
 * <p>Description: Class to manage navigation through a series of GUI items, including
 * Soft key menu support
 * </p>
 */
public abstract class SoftkeyMenu
implements CommandListener {
	/**
	 * Only the value "1" selects native Commands: setLabels builds them, addCommands and
	 * removeCommands attach and detach them, and paintSoftkeys draws nothing outside dialogs.
	 */
	private String softkeyMode = "${midpSoftkeys}";
	private Command lastCommand=null;
	/**
	 * Filled by setLabels in left-then-right order and never cleared there, so only setRightLabels
	 * starts a fresh vector.
	 */
	private Vector commands = new Vector();

	String caption = null;
	protected int width = 0;
	protected int height = 0;
	protected GameCanvas screen = null;
	protected Vector items = new Vector();
	/**
	 * Index into items of the selected widget, or -1 while nothing is selected; layout picks the
	 * first focusable item while it is still -1.
	 */
	protected int selectedIndex = -1;
	/**
	 * When true, the next paint clears the background or paints the theme frame, then resets it;
	 * invalidate sets it again.
	 */
	private boolean pendingRedraw = true;
	protected boolean layoutValid = false;
	protected String[] leftLabels;
	protected String[] rightLabels;
	public static ImageFont font = null;
	protected int menuWidth = -1;
	protected ItemListener listener = null;
	protected int itemsHeight = 0;
	public boolean inDialog = false;
	/**
	 * -1 means no menu is open, 1 means the right-hand pop-up menu is open, and 2 is toggled by
	 * the left soft key when it has several labels.
	 */
	protected int softMenuState = -1;
	/**
	 * Highlighted row of the open right menu, or -1 when it is closed; row 0 is drawn lowest and
	 * higher indexes stack upward.
	 */
	protected int submenuIndex = -1;
	protected boolean softkeysDirty = true;
	protected boolean hintDirty = true;
	public BoxFrame theme = null;
	private String hint = null;
	/**
	 * Stays -9999 when the static initializer cannot parse the configured value.
	 */
	public static int backKeyCode = -9999;
	public static int clearKeyCode = -9999;
	private boolean wrapAround = true;
	private Image arrowImage = null;
	/**
	 * Where the arrow was last drawn, so the next paint can fill over it before drawing it at the
	 * selected item.
	 */
	int arrowX, arrowY;
	/**
	 * Static, so it is shared by every menu: once any menu has drawn an arrow, each later paint
	 * first erases the rectangle at arrowX, arrowY.
	 */
	static boolean arrowDrawn = false;

	static {
		// A value that Integer.parseInt rejects is caught and leaves the -9999 default in place.
		String backKey = "${key.back}";
		String clearKey = "-8";
		try {
			backKeyCode = Integer.parseInt(backKey);
		}
		catch (Exception e) {}
		try {
			clearKeyCode = Integer.parseInt(clearKey);
		}
		catch (Exception e) {}
	}

	/**
	 * Caches the canvas size for layout and painting; passing null keeps the previous width and
	 * height.
	 */
	public final void setScreen(GameCanvas screen) {
		this.screen = screen;
		if (screen != null) {
			width = screen.getWidth();
			height = screen.getHeight();
		}
	}

	/**
	 * Only the soft-key labels make this menu the command listener, so commandAction fires only
	 * when labels were set.
	 */
	public final void addCommands() {
		if (softkeyMode.equals("1") && screen != null) {
			for (int i = 0; i < commands.size(); i++) {
				screen.addCommand( (Command) commands.elementAt(i));
			}
      if (leftLabels != null || rightLabels != null) {
        screen.setCommandListener(this);
      }
    }
  }

	public final void removeCommands() {
		if (softkeyMode.equals("1") && screen != null) {
			for (int i = 0; i < commands.size(); i++) {
				screen.removeCommand((Command) commands.elementAt(i));
			}
		}
	}

	/**
	 * Stores the labels and listener. In mode "1" it also appends one SCREEN Command per label,
	 * left labels first, without removing Commands built by earlier calls.
	 */
	public final void setLabels(String[] left, String[] right, ItemListener listener) {
		leftLabels = left;
		rightLabels = right;
		this.listener = listener;
		if (softkeyMode.equals("1")) {
			if (left != null){
				for (int i = 0; i < left.length; i++) {
					String label = left[i];
					lastCommand = new Command(label, Command.SCREEN, 1);
					commands.addElement(lastCommand);
				}
			}
			if (right != null){
				for (int i = 0; i < right.length; i++) {
					String label = right[i];
					lastCommand = new Command(label, Command.SCREEN, 1);
					commands.addElement(lastCommand);
				}
			}
		}
	}


	/**
	 * The old Commands are detached before the vector is replaced; otherwise they would stay on
	 * the screen with no reference left to remove them. Clearing layoutValid makes the next paint
	 * lay out again.
	 */
	public final void setRightLabels(String[] rightLabels)
	{
		removeCommands();
		commands = new Vector();
		this.rightLabels = rightLabels;
		setLabels(this.leftLabels, rightLabels, listener);
		addCommands();
		layoutValid = false;
	}

	/**
	 * Sums the item heights and picks the initial selection, then places the items with equal
	 * gaps. Without a theme they fill the full screen height minus the soft-key strip; with a
	 * theme they fill the theme box.
	 */
	public void layout() {
		layoutValid = true;

		itemsHeight = 0;
		int softkeyHeight = 0;
	if(leftLabels!=null || rightLabels!=null)
		softkeyHeight = font.getHeight() + 5;
		for (int i = 0; i < items.size(); i++) {
			Widget item = (Widget)items.elementAt(i);
			itemsHeight += item.getHeight();
			// With no selection yet, the first item reporting isFocusable becomes selected and
			// highlighted.
			if (selectedIndex == -1 && item.isFocusable()) {
				item.setHighlighted(true);
				selectedIndex = i;
			}
		}

		if (theme == null) {
			// Example: height 200, soft-key strip 15, itemsHeight 125 and 4 items give gap = 60/5
			// = 12, so the first item starts at y = 12.
			int gap = (height - softkeyHeight - itemsHeight)/(items.size()+1);
			int y = 0;
			for (int i = 0; i < items.size(); i++) {
				Widget item = (Widget)items.elementAt(i);
				y += gap;
				int x = 0;
				// A ScrollList keeps its own posX. Otherwise alignment 0 is left-aligned, 2 is
				// right-aligned and anything else is centred.
				if (item instanceof ScrollList) {
					x = item.posX;
				}
				else if (item.alignment==0) {
					x = 0;
				}
				else if (item.alignment==2) {
					x = screen.getWidth() - item.getWidth();
				}
				else {
					x = (screen.getWidth() - item.getWidth())/2;
				}
				item.setPosition(x, y);
				y += item.getHeight();
			}
		}
		else {
			// Example: height 100, itemsHeight 70 and 2 items give gap = 30/3 = 10. When the
			// items are taller than the box, gap is clamped to 0 and they stack from offsetY.
			int gap = (theme.height - itemsHeight)/(items.size()+1);
		if(gap<0)
		  gap=0;
			int y = theme.offsetY;
			for (int i = 0; i < items.size(); i++) {
				Widget item = (Widget)items.elementAt(i);
				y += gap;
				int x = 0;
				if (item instanceof ScrollList) {
					x = item.posX;
				}
				else if (item.alignment==0) {
					x = theme.offsetX;
				}
				else if (item.alignment==2) {
					x = theme.offsetX + theme.width - item.getWidth();
				}
				else {
					// Centred in the box. width 120, item width 40 and offsetX 10 give x = 50.
					x = (theme.width - item.getWidth())/2 + theme.offsetX;
				}
				item.setPosition(x, y);
				y += item.getHeight();
			}
		}
	}

	/**
	 * Adding an item does not clear layoutValid, so an already laid-out menu keeps its old
	 * positions until layoutValid is cleared.
	 */
	public final void addItem(Widget i) {
		items.addElement(i);
	}

	public final void insertItem(Widget i, int index) {
		items.insertElementAt(i, index);
	}
	/**
	 * selectedIndex is not adjusted here, so removing an item at or before it shifts which widget
	 * it refers to.
	 */
	public final void removeItem(int index) {
		items.removeElementAt(index);
	}

	/**
	 * Non-selected items are painted first and the selected item last, so it is drawn over its
	 * neighbours; the arrow, hint and soft keys follow.
	 */
	public void paint(Graphics g) {
		if (!layoutValid) {
			layout();
		}
		if (pendingRedraw) {
			pendingRedraw = false;
			if (theme == null) {
				g.setColor(255, 255, 255);
				g.fillRect(0, 0, width, height);
			}
			else {
				// Saves the caller's clip, widens it to the whole screen while the theme frame
				// paints, then restores it.
				int x = g.getClipX();
				int y = g.getClipY();
				int w = g.getClipWidth();
				int h = g.getClipHeight();
				g.setClip(0, 0, width, height);
				if (caption != null) {
					theme.setText(caption);
				}
				theme.paint(g);
				g.setClip(x, y, w, h);
			}
		}

		for (int i = 0; i < items.size(); i++) {
			if (i != selectedIndex) {
				Widget item = (Widget)items.elementAt(i);
				paintItem(item, g);
			}
		}
		if (selectedIndex != -1) {
			Widget item = (Widget)items.elementAt(selectedIndex);
			if (arrowImage != null) {
				// Erases the previous arrow before the selected item repaints. The fill spans two
				// thirds of the image width, from arrowX up to the item's posX, and the item
				// repaints the rest.
				if (arrowDrawn) {
					if (theme != null) {
						g.setColor(theme.innerColor);
					}
					g.fillRect(arrowX, arrowY, arrowImage.getWidth()*2/3, arrowImage.getHeight());
				}
				arrowDrawn = true;
			}
			paintItem(item, g);
			if (arrowImage != null) {
				// For container widgets the arrow and tooltip follow the container's inner
				// selected child instead of the container itself.
				if (item instanceof ScrollList) {
					item = ((ScrollList) item).selectedItem;
				}
				else if (item instanceof ButtonGrid) {
					item = ((ButtonGrid) item).selected;
				}
				else if (item instanceof ChoiceGroup) {
					item = ((ChoiceGroup) item).selected;
				}
				if (item != null && item.isFocusable()) {
					// Example: a 12x12 arrow at an item with posX 30, posY 50 and height 20 gives
					// arrowX 22 and arrowY 54.
					arrowX = item.posX - arrowImage.getWidth()*2/3;
					arrowY = item.posY + (item.height - arrowImage.getHeight()) / 2;
					g.drawImage(arrowImage, arrowX, arrowY, Graphics.TOP | Graphics.LEFT);
				}
				if (item != null && item.tooltip != null) {
					// Tooltips are drawn through theme, so a tooltip needs a non-null theme.
					theme.drawText(item.tooltip, g);
				}
			}
		}
		if (hintDirty) {
			hintDirty = false;
			paintHint(g);
		}
		// While the right menu is open, the soft keys are repainted on every frame.
		if (softkeysDirty || submenuIndex!=-1) {
			softkeysDirty = false;
			paintSoftkeys(g);
		}
	}

	/**
	 * Animated items advance one frame per paint call, and MaskedInput only does so while
	 * highlighted. An item is repainted if it asks for it or if its frame advanced.
	 */
	private static void paintItem(Widget item, Graphics g)
	{
		boolean forceRedraw = false;
		if (item instanceof FrameAnimation)
		{
			FrameAnimation fi = (FrameAnimation) item;
			if (fi.isAnimating()) {
				forceRedraw = fi.advanceFrame();
			}
		}
		else if (item instanceof MaskedInput)
		{
			MaskedInput mi = (MaskedInput) item;
			if (mi.isAnimating() && mi.isHighlighted()) {
	  		forceRedraw = mi.advanceFrame();
			}
		}
		if (item.needsRedraw() || forceRedraw) {
			item.paint(g);
		}
	}

	public void paintHint(Graphics g) {
		if (hint != null) {
			// Centred on the bottom text line: width 176 and a hint 60 pixels wide give x = 58.
			font.drawString(hint, g, (width - font.stringWidth(hint))/2, height - font.getHeight());
		}
	}

	/**
	 * In dialogs it uses BoxFrame's shared soft-key rectangles and shows only the first label of
	 * each side. Outside dialogs it draws a Cancel box while an overlay is visible, or the plain
	 * label boxes and the right pop-up menu otherwise.
	 */
	public void paintSoftkeys(Graphics g) {
		if (inDialog) {
			g.setColor(BoxFrame.softkeyColor);
			g.fillRect(BoxFrame.leftSoftkeyX, BoxFrame.softkeyY, BoxFrame.softkeyWidth, BoxFrame.softkeyHeight);
			g.fillRect(BoxFrame.rightSoftkeyX, BoxFrame.softkeyY, BoxFrame.softkeyWidth, BoxFrame.softkeyHeight);
			int y = BoxFrame.softkeyY + (BoxFrame.softkeyHeight - font.getHeight())/2;
			// A visible overlay that is not interactive replaces both labels with a single Cancel
			// on the right.
			if (screen.overlay.isVisible() && ! screen.overlay.isInteractive()) {
				int x = BoxFrame.rightSoftkeyX + (BoxFrame.softkeyWidth - font.stringWidth("Cancel "))/2;
				font.drawString("Cancel ", g, x, y);
			}
			else {
				if (leftLabels != null) {
					int x = BoxFrame.leftSoftkeyX + (BoxFrame.softkeyWidth - font.stringWidth(leftLabels[0]))/2;
					font.drawString(leftLabels[0], g, x, y);
				}
				if (rightLabels == null) {
					return;
				}
				int x = BoxFrame.rightSoftkeyX + (BoxFrame.softkeyWidth - font.stringWidth(rightLabels[0]))/2;
				font.drawString(rightLabels[0], g, x, y);
			}
		}
		else {
			if (softkeyMode.equals("1"))
			{
				return;
			}
			if (screen.overlay.isVisible() ) {
				if (! screen.overlay.isInteractive() ) {
					g.setClip(0, 0, width, height);
					g.setColor(0xFFFFFF);
					g.fillRect(screen.getWidth() - (font.stringWidth("Cancel ") + 6), height - (font.getHeight() + 3), (font.stringWidth("Cancel ") + 7), (font.getHeight() + 5));
					g.setColor(0x000000);
					font.drawString("Cancel ", g, width - (font.stringWidth("Cancel ") + 3), height - font.getHeight());
					g.drawRect(width - (font.stringWidth("Cancel ") + 6), height - (font.getHeight() + 3), (font.stringWidth("Cancel ") + 7), (font.getHeight() + 5));
				}
				if (screen.overlay.getLeftAlert()  ) {
					String label = screen.overlay.leftLabel;
					g.setClip(0, 0, width, height);
					g.setColor(0xFFFFFF);
					g.fillRect(0, height - (font.getHeight() + 3), (font.stringWidth(label) + 7), (font.getHeight() + 5));
					g.setColor(0x000000);
					font.drawString(label, g, 3, height - font.getHeight());
					g.drawRect(-1, height - (font.getHeight() + 3), font.stringWidth(label) + 7, font.getHeight() + 5);
				}
			}
			else {
				softkeysDirty = false;
				int buttonHeight = font.getHeight() + 5;
				g.setClip(0, 0, width, height);
				// A left side with several labels gets no box here.
				if (leftLabels != null && leftLabels.length == 1) {
					g.setColor(0xFFFFFF);
					g.fillRect(0, height - (font.getHeight() + 3), (font.stringWidth(leftLabels[0]) + 7), (font.getHeight() + 5));
					g.setColor(0x000000);
					font.drawString(leftLabels[0], g, 3, height - font.getHeight());
					g.drawRect(-1, height - (font.getHeight() + 3), font.stringWidth(leftLabels[0]) + 7, font.getHeight() + 5);
				}
				if (rightLabels != null) {
					if (rightLabels.length == 1){
						g.setColor(0xFFFFFF);
						g.fillRect(screen.getWidth() - (font.stringWidth(rightLabels[0]) + 6), height - (font.getHeight() + 3), (font.stringWidth(rightLabels[0]) + 7), (font.getHeight() + 5));
						g.setColor(0x000000);
						font.drawString(rightLabels[0], g, width - (font.stringWidth(rightLabels[0]) + 3), height - font.getHeight());
						g.drawRect(width - (font.stringWidth(rightLabels[0]) + 6), height - (font.getHeight() + 3), (font.stringWidth(rightLabels[0]) + 7), (font.getHeight() + 5));
					}
					else {
						// Closed menu: only the first right label is shown. The open menu renames
						// an "Options" entry to "Cancel ", and this branch renames it back,
						// changing the array passed to setLabels.
						if (softMenuState == -1) {
							if (rightLabels[0] == "Cancel ") {
								rightLabels[0] = "Options";
							}
							g.setColor(0xFFFFFF);
							g.fillRect(width - (font.stringWidth(rightLabels[0]) + 6), height - (font.getHeight() + 3), (font.stringWidth(rightLabels[0]) + 7), (font.getHeight() + 5));
							g.setColor(0x000000);
							font.drawString(rightLabels[0], g, width - (font.stringWidth(rightLabels[0]) + 3), height - font.getHeight());
							g.drawRect(screen.getWidth() - (font.stringWidth(rightLabels[0]) + 6), height - (font.getHeight() + 3), (font.stringWidth(rightLabels[0]) + 7), (font.getHeight() + 5));
						}
						else if (softMenuState == 1) {
							// Menu width is the widest label plus 6, but never narrower than
							// "Options" plus 6. Example: labels 40 and 55 wide give 61.
							menuWidth = -1;
							for (int i = 0; i < rightLabels.length; i++) {
								if (menuWidth < font.stringWidth(rightLabels[i])) {
									menuWidth = font.stringWidth(rightLabels[i]);
								}
							}
							menuWidth += 6;
							if (menuWidth < font.stringWidth("Options") + 6) {
								menuWidth = font.stringWidth("Options") + 6;
							}
							// Row j is drawn with its top at height - buttonHeight*j, so row 1
							// sits on the bottom edge; the row matching submenuIndex + 1 gets the
							// highlight colour.
							for (int j = 1; j <= rightLabels.length; j++) {
								if (submenuIndex + 1 == j) {
									g.setColor(0xFF7878);
								}
								else {
									g.setColor(0xFFFFFF);
								}
								g.fillRect(width - menuWidth, height - buttonHeight*j, menuWidth, buttonHeight);
								g.setColor(0x000000);
								if (rightLabels[j-1] == "Options") {
									rightLabels[j-1] = "Cancel ";
								}
								font.drawString(rightLabels[j-1], g, width - (menuWidth - 3), height - buttonHeight*j + 3);
								g.drawRect(width - menuWidth, height - buttonHeight*j, menuWidth, font.getHeight() + 5);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Precondition: at least one item must report isFocusable, or the recursion never ends. This
	 * holds with and without wrapAround.
	 */
	public final int findPrevious(int i) {
		if (i < 0) {
			if (wrapAround) {
				return findPrevious(items.size() - 1);
			}
			return findPrevious(0);
		}

		Widget item = (Widget)items.elementAt(i);

		if (item.isFocusable()) {
			return i;
		}
		else {
			i--;
			return findPrevious(i);
		}
	}

	/**
	 * Scans forward to the next focusable index. Past the end it wraps to 0, or restarts at the
	 * last index when wrapping is off. Example: 4 items where only item 1 is focusable, starting
	 * at 2 with wrapping: 2, 3, then 0, then 1 is returned.
	 */
	public final int findNext(int i) {
		if (i >= items.size()) {
			if (wrapAround) {
				return findNext(0);
			}
			return findNext(items.size()-1);
		}

		Widget item = (Widget)items.elementAt(i);

		if (item.isFocusable()) {
			return i;
		}
		else {
			i++;
			return findNext(i);
		}
	}

	/**
	 * Repeated keys go only to the selected item's dispatchKey and only while no right menu is
	 * open; a key it does not consume is dropped without navigation or soft-key handling.
	 */
	public void handleHeldKey(int code) {
		if (submenuIndex == -1) {
			int gameAction = screen.getGameAction(code);
			if (selectedIndex != -1) {
				Widget item = (Widget)items.elementAt(selectedIndex);
				if (item.isEnabled() && item.dispatchKey(code, gameAction)) {
					// A consumed key that requests a repaint clears repaintRequested and repaints the whole
					// screen once.
					if (item.repaintRequested) {
						item.repaintRequested = false;
						invalidate();
					}
					return;
				}
			}
		}
	}
  
	/**
	 * Returns true when the key was consumed. A visible overlay inside a dialog takes every key,
	 * and while the right menu is open every key is consumed.
	 */
	protected final boolean handleSubmenuKey(int code, int gameAction)
	{
		if (inDialog && screen.overlay.isVisible()) {
			screen.overlay.handleKey(code, gameAction);
			return true;
		}
		if (submenuIndex != -1) {
			// UP raises the index because row 0 is the bottom row; both directions wrap around the
			// label count.
			if (gameAction == Canvas.UP) {
				submenuIndex++;
				if (submenuIndex > rightLabels.length - 1) {
					submenuIndex = 0;
				}
				softkeysDirty = true;
				return true;
			}
			else if (gameAction == Canvas.DOWN) {
				submenuIndex--;
				if (submenuIndex < 0) {
					submenuIndex = rightLabels.length-1;
				}
				softkeysDirty = true;
				return true;
			}
			else if (gameAction == Canvas.FIRE) {
				// FIRE reports the highlighted label, then closes the menu and forces a full
				// redraw.
				listener.onItemSelected(rightLabels[submenuIndex]);
				softMenuState = -1;
				invalidate();
				submenuIndex = -1;
				return true;
			}
			else if (code == clearKeyCode) {
				softMenuState = -1;
				invalidate();
				submenuIndex = -1;
				return true;
			}
			else if (code == backKeyCode) {
				softMenuState = -1;
				invalidate();
				submenuIndex = -1;
			}
			else {
			  // Any other key, such as a soft key, can still toggle or close the menu through
			  // handleSoftKey.
			  String keyName = screen.getKeyName(code);
			  handleSoftKey(code, keyName);
			}
			return true;
		}
		return false;
	}

	protected final boolean handleSoftKey(int code, String keyName)
	{
		// The key code is compared as a decimal string: -6 is the left soft key, -7 the right one,
		// and each side also accepts an alternative value matched against either the code or the
		// key name.
		String sCode = code + "";
		if (sCode.equals("-6") || sCode.equals("${key.softleft.alt}") || keyName.equals("-6") || keyName.equals("${key.softleft.alt}")) {
			// Dialogs report fixed strings instead of their labels.
			if (inDialog) {
				listener.onItemSelected("LEFTSOFTKEY");
				return true;
			}
			submenuIndex = -1;
			if (leftLabels != null) {
				// A single label is reported at once; several labels toggle softMenuState between
				// 2 and closed.
				if (leftLabels.length == 1) {
					softMenuState = -1;
					listener.onItemSelected(leftLabels[0]);
					invalidate();
					return true;
				}
				else {
					if (softMenuState == 2) {
						softMenuState = -1;
					}
					else {
						softMenuState = 2;
					}
					invalidate();
					return true;
				}
			}
		}
		else if (sCode.equals("-7") || sCode.equals("${key.softright.alt}") || keyName.equals("-7") || keyName.equals("${key.softright.alt}")) {
			if (inDialog) {
				listener.onItemSelected("RIGHTSOFTKEY");
				return true;
			}
			if (rightLabels != null) {
				if (rightLabels.length == 1) {
					softMenuState = -1;
					listener.onItemSelected(rightLabels[0]);
					invalidate();
					return true;
				}
				else {
					if (softMenuState == 1) {
						softMenuState = -1;
						submenuIndex = -1;
					}
					else {
						// Opening the right menu highlights row 0, the bottom row.
						softMenuState = 1;
						submenuIndex = 0;
					}
					invalidate();
					return true;
				}
			}
		}
		// Also returned when the pressed soft key's side has no labels.
		return false;
	}

	public void handleKeyPressed(int code)
	{
		String keyName = screen.getKeyName(code);
		int gameAction = screen.getGameAction(code);
		String sCode = code + "";
		// Soft-key codes get game action 0, so a device that maps them to a direction or FIRE does
		// not also move the selection.
		if (sCode.equals("-6") || sCode.equals("${key.softleft.alt}") || sCode.equals("-7") || sCode.equals("${key.softright.alt}")) {
			gameAction = 0;
		}

    // When this comparison holds, directions become numeric key codes 2, 8, 4 and 6, and game
    // action 9999 keeps every later direction branch from matching.
    if ("${pointer}".equals("1"))
    {
      if (gameAction == Canvas.UP) {
        code = Canvas.KEY_NUM2;
      }
      else if (gameAction == Canvas.DOWN) {
        code = Canvas.KEY_NUM8;
      }
      else if (gameAction == Canvas.LEFT) {
        code = Canvas.KEY_NUM4;
      }
      else if (gameAction == Canvas.RIGHT) {
        code = Canvas.KEY_NUM6;
      }
      gameAction = 9999;
    }
    
		if (handleSubmenuKey(code, gameAction)) {
			return;
		}

		if (selectedIndex != -1) {
			Widget item = (Widget)items.elementAt(selectedIndex);
			// Only a highlighted item receives keys. A TextField reached by navigation is not
			// highlighted, so it needs FIRE before it takes input.
			if (item.isHighlighted() && item.handleKey(code, gameAction)) {
				if (item.repaintRequested) {
					item.repaintRequested = false;
					invalidate();
				}
				return;
			}
		}
		if (selectedIndex != -1) {
			Widget item = (Widget)items.elementAt(selectedIndex);
			if (gameAction == Canvas.UP) {
				// The old item loses its highlight before the search, and findPrevious or findNext
				// must find a focusable item or the recursion does not end.
				item.setChanged(false);
				item.setHighlighted(false);
				selectedIndex--;
				selectedIndex = findPrevious(selectedIndex);
				item = (Widget)items.elementAt(selectedIndex);
				item.setChanged(true);
				if(!(item instanceof TextField))
					item.setHighlighted(true);
			}
			else if (gameAction == Canvas.DOWN) {
				item.setChanged(false);
				item.setHighlighted(false);
				selectedIndex++;
				selectedIndex = findNext(selectedIndex);
				item = (Widget)items.elementAt(selectedIndex);
				item.setChanged(true);
				if(!(item instanceof TextField))
					item.setHighlighted(true);
			}
			else if (gameAction == Canvas.FIRE) {
				// FIRE toggles a TextField's highlight to start or stop input; other items with a
				// label report it to the listener.
				if (item instanceof TextField) {
					item.setHighlighted(!item.isHighlighted());
					item.setNeedsRedraw(true);
				}
				else if (item.label != null) {
					listener.onItemSelected(item.label);
				}
			}
		}

		// Reached whenever the item did not consume the key, including after navigation, so soft
		// keys still work with an item selected.
		handleSoftKey(code, keyName);
	}

	/**
	 * Marks the background, hint, soft keys, every item and a visible overlay for repaint on the
	 * next paint.
	 */
	public void invalidate() {
		pendingRedraw = true;
		softkeysDirty = true;
		hintDirty = true;
		for (int j = 0; j < items.size(); j++) {
			Widget item = (Widget)items.elementAt(j);
			item.setNeedsRedraw(true);
		}
		if (screen != null && screen.overlay.isVisible()) {
			screen.overlay.setNeedsRedraw(true);
		}
	}

	/**
	 * ScrollList items are asked to select the widget themselves and keep their own highlight.
	 * Other items are unhighlighted except the match, and selectedIndex is unchanged when no
	 * direct match exists.
	 */
	public final void selectItem(Widget itemRequired)
	{
		for (int i = 0; i < items.size(); i++) {
			Widget item = (Widget)items.elementAt(i);
			if (item instanceof ScrollList) {
				((ScrollList)item).select(itemRequired);
			}
			else {
				boolean highlight = false;
				if (item == itemRequired) {
					selectedIndex = i;
					highlight = true;
				}
				item.setHighlighted(highlight);
			}
		}
	}

	/**
	 * hintDirty is not set here, so a new hint appears at the next paint after invalidate.
	 */
	public final void setHint(String hint) {
		this.hint = hint;
	}

	public final String getHint() {
		return this.hint;
	}

	// implement CommandListener
	public void commandAction(Command c, Displayable s) {
		// Native Commands report their label exactly as the drawn soft keys do, so the listener
		// handles both modes the same way.
		listener.onItemSelected(c.getLabel());
		invalidate();
	}



}
