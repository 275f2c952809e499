package com.fenvidex.common;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Popup shown over a SoftkeyMenu in one of three layouts: list mode (stacked items), two-pane (a
 * left and right choice) or plain (title plus an optional centred label or image). Visible
 * means the screen is up, and setVisible(false) dismisses it.
 */
public final class MenuScreen extends Widget {

	protected PopupFrame panel = null;
	protected SoftkeyMenu controller = null;
	private boolean interactive = true;
	private boolean leftAlert = false;
	public boolean modal = false;
	public WrappedLabel centerItem = null;
	private Image image;
	private boolean visible = false;
	public boolean drawn = false; 
	public boolean twoPane=false;
	WrappedLabel leftItem = null;
	WrappedLabel rightItem = null;
	int leftItemY, rightItemY,leftItemX, rightItemX;
	public boolean listMode=false;
	private Vector items; // widgets we're holding
	Widget w;
	int focusIndex;
	
	String title = null;
	public String leftLabel = null; // label of the left softkey while the overlay is up

	public MenuScreen() {
		super();
		panel = new PopupFrame();
	}

	public final void showMessage(String message, SoftkeyMenu applicationFrame, int targetWidth, boolean interactive, int fontIndex) {
			// Shares the lock with paint so a repaint never sees the layout fields half reset.
			synchronized(this) {
			this.panel.setup(null, message, targetWidth, -1, null, fontIndex);
			this.width = this.panel.width;
			this.height = this.panel.height;

			this.controller=applicationFrame;
			this.interactive = interactive;
			// Every layout field is reset so nothing from an earlier two-pane or list screen
			// carries over.
			this.image = null;
			this.centerItem = null;
			this.twoPane = false;
			this.listMode = false;
			// Only the two-pane layout reserves extra height below the title, so the height is read
			// again once it is cleared.
			this.panel.setExtraHeight(0);
			this.height = this.panel.height;
			this.setVisible(true);
			setNeedsRedraw(true);
			applicationFrame.invalidate();
			}
	}

	public final void showQuestion(String message, WrappedLabel leftItem, WrappedLabel rightItem,
			SoftkeyMenu applicationFrame, int targetWidth, ImageFont font) {

		this.panel.setup(null, message, targetWidth, -1, null, font.fontIndex);
		this.width = this.panel.width;
		this.height = this.panel.height;
		this.leftItem = leftItem;
		this.rightItem = rightItem;
		this.controller=applicationFrame;
		
		this.leftItemY = this.panel.textBox.height  + this.panel.topCornerHeight ;
		this.rightItemY= this.leftItemY;
		// The right item is centred on the first third of the panel and the left item on the
		// second. For example, with a panel width of 120 and items 30 wide, rightItemX = 40 - 15 =
		// 25 and leftItemX = 80 - 15 = 65.
		this.rightItemX = this.panel.getWidth()/3 - rightItem.getWidth()/2;
		this.leftItemX =  this.panel.getWidth()*2/3 - leftItem.getWidth()/2;
		
		// This reserves the button row plus 10 pixels. The height is read again afterwards so it
		// includes that row.
		this.panel.setExtraHeight(leftItem.height+10);
		this.height = this.panel.height;

		// The right item starts highlighted, so isConfirmed stays false until the user moves.
		rightItem.setHighlighted(true);

		this.modal = true;
		this.twoPane = true;
		this.listMode = false;
		this.image = null;
		this.centerItem = null;
		this.setVisible(true);
		applicationFrame.invalidate();
		setNeedsRedraw(true);

	}

	/**
	 * This always returns true, so the screen takes every key while it is shown.
	 */
	public final boolean handleKey(int keyCode, int gameAction) {
		
		if (listMode){
			if(gameAction == Canvas.UP){ // up
				w = (Widget)items.elementAt(focusIndex);
				w.setHighlighted(false);
				focusIndex--;
				// Wraps around the ends. With 3 items, UP at 0 goes to 2. The list must not be
				// empty.
				if (focusIndex <0){
					focusIndex = items.size()-1;
				}
				w = (Widget)items.elementAt(focusIndex);
				w.setHighlighted(true);
				setNeedsRedraw(true);
				
				
			}
			else if(gameAction == Canvas.DOWN){ // down
				w = (Widget)items.elementAt(focusIndex);
				w.setHighlighted(false);
				focusIndex++;
				if (focusIndex >items.size()-1){
					focusIndex = 0;
				}
				w = (Widget)items.elementAt(focusIndex);
				w.setHighlighted(true);
				setNeedsRedraw(true);
				
				
			}
			else if(gameAction == Canvas.FIRE){
				
				w = (Widget)items.elementAt(focusIndex);
				setVisible(false);			
				controller.listener.onItemSelected(w.getLabel());
				controller.invalidate();
				
			}
			// either soft key closes the list
			String gameActionText = "" + gameAction;
			// Codes are compared as decimal strings, so they can match either the literal numbers
			// or the build-substituted values, on both gameAction and keyCode.
			String keyCodeText = "" + keyCode;
			if (gameActionText.equals("-7") || gameActionText.equals("${key.softright.alt}") || keyCodeText.equals("-7") || keyCodeText.equals("${key.softright.alt}"))
			{
				setVisible(false);
			}
			else if (gameActionText.equals("-6") || gameActionText.equals("${key.softleft.alt}") || keyCodeText.equals("-6") || keyCodeText.equals("${key.softleft.alt}"))
			{
				setVisible(false);
			}

			return true; // eat key event
			
		}
		
		if(twoPane){
			// With only two items, either direction toggles between them.
			if (gameAction == Canvas.RIGHT||  gameAction == Canvas.LEFT ){ //RIGHT or LEFT
				if (leftItem.isHighlighted()){
					leftItem.setHighlighted(false);
					rightItem.setHighlighted(true);
				}
				else{
					leftItem.setHighlighted(true);
					rightItem.setHighlighted(false);
				}
				setNeedsRedraw(true);
			}
			else if(gameAction == Canvas.FIRE){
				
				setVisible(false);
				// FIRE reports a cancel whichever item is lit, so the caller reads isConfirmed
				// for the choice.
				controller.listener.onCancel();
				controller.invalidate();
				return true;
			}
			return true;              
		}
					
		// a screen that is not interactive only reacts to one soft key
		if (!this.interactive) {
			// In the leftAlert state only the left soft key is reported, as "ALERTLEFTSOFTKEY",
			// and the screen stays up.
			if (this.leftAlert) {
				String gameActionText = "" + gameAction;
				String keyCodeText = "" + keyCode;
				if (gameActionText.equals("-6") || gameActionText.equals("${key.softleft.alt}") || keyCodeText.equals("-6") || keyCodeText.equals("${key.softleft.alt}"))
				{
					controller.listener.onItemSelected("ALERTLEFTSOFTKEY");
				}				
				return true;
			} else {
				String gameActionText = "" + gameAction;
				String keyCodeText = "" + keyCode;
				if (gameActionText.equals("-7") || gameActionText.equals("${key.softright.alt}") || keyCodeText.equals("-7") || keyCodeText.equals("${key.softright.alt}"))
				{
					// The right soft key cancels only when a controller is attached.
					if (controller != null) {
						controller.listener.onCancel();
						setVisible(false);
					}
				}
				return true;				
			}
		}
		
		// any key closes an interactive screen
		setVisible(false);
		return true;
	}

	/**
	 * List items are stacked downward from the top corner. Two-pane items use the offsets computed
	 * in showQuestion, which must run first.
	 */
	public final void setPosition(int x, int y) {
		this.posX = x;
		this.posY = y;
		this.panel.setPosition(x, y);
		if (listMode && items!=null){
			int yHeight=this.posY+this.panel.topCornerHeight;
			for (int i=0; i<this.items.size(); i++){
				Widget w=(Widget)this.items.elementAt(i);
				w.posX = this.posX + this.panel.leftCornerWidth;
				
				w.posY = yHeight;
				yHeight+=w.getHeight();
			}
				
		}
		if(this.twoPane){
			this.leftItem.setPosition(this.posX + this.leftItemX, this.posY +this.leftItemY);
			this.rightItem.setPosition(this.posX + this.rightItemX, this.posY + this.rightItemY);
		}
	}

	public final void paint(Graphics g) {
		synchronized(this){
		drawn= true;
		
		if (listMode){
			this.panel.paint(g);
			for (int i=0; i<this.items.size(); i++){
				Widget item = (Widget)this.items.elementAt(i);
				item.paint(g);
				
			}
			
			return;
		}
		
		
		if(this.twoPane){

			this.panel.paint(g);
			this.leftItem.paint(g);
			this.rightItem.paint(g);				
			return;
		}

		this.panel.paint(g);

		// The centre item is placed again on every paint, centred under the title, and it takes
		// precedence over the image.
		if (this.centerItem != null) {
			this.centerItem.setNeedsRedraw(true);
			this.centerItem.setPosition(this.posX + (this.panel.width - this.centerItem.getWidth()) /2,
				this.posY + this.panel.topCornerHeight
				+ this.panel.textBox.getHeight());
			this.centerItem.paint(g);
		}
		else if (this.image != null) {
			g.drawImage(this.image, this.posX + (this.panel.width - this.image.getWidth()) /2,
					this.posY + this.panel.topCornerHeight
						+ this.panel.textBox.getHeight(), Graphics.TOP | Graphics.LEFT);
		}
		}
	}

	public final boolean advanceFrame() {

		if(this.twoPane){
			this.leftItem.advanceFrame();
			// Both items advance, but only the right item's result is returned.
			boolean changed=this.rightItem.advanceFrame();
			return changed;
		}
		// advance the centre item
		if (this.centerItem != null) {
			this.setNeedsRedraw(true);
			return this.centerItem.advanceFrame();
		}
		return false;
	}

	public final void setNeedsRedraw(boolean needsRedraw) {
		this.panel.setNeedsRedraw(needsRedraw);
		// In list mode items must be non-null.
		if(this.listMode){
			for (int i=0; i<this.items.size(); i++){
				w = (Widget)this.items.elementAt(i);
				w.setNeedsRedraw(needsRedraw);
			}
		}
		if(this.twoPane){
			this.leftItem.setNeedsRedraw(needsRedraw);
			this.rightItem.setNeedsRedraw(needsRedraw);
		}
	}

	public final boolean needsRedraw() {
		// Only the panel's flag is consulted, because setNeedsRedraw pushes the same value to the
		// children.
		return this.panel.needsRedraw();
	}

	public final boolean isInteractive() {
		return this.interactive;
	}

	public final boolean getLeftAlert() {
		return this.leftAlert;
	}

	public final boolean isConfirmed() {
		if (this.leftItem == null) { return false; }

		if (this.leftItem.isHighlighted() == true) { return true; }

		return false;
	}

	public final boolean isVisible() {
		return this.visible;
	}

	public final void setVisible(boolean visible) {
		this.visible = visible;
		if (visible) {
			drawn = false;
		} else {
			// Hiding needs a non-null controller.
			controller.invalidate();
		}
	}

}
