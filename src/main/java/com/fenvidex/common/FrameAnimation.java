package com.fenvidex.common;

/**
 * <p>Animated menu item.</p>
 */
public abstract class FrameAnimation extends Widget
{
    protected int[] primaryFrames;
    protected int[] altFrames;

    private int[] activeFrames;

    protected int frameIndex;
    protected long frameDelay;
    
    private long lastFrameTime = 0;
    private boolean animationEnabled = true;
    private boolean paused = false;

    public FrameAnimation(final int[] primaryFrames, final int[] altFrames,
            long frameDelay)
    {
        super();

        // Animation starts enabled.
        setAnimationEnabled(true);
        
        setAnimationFrames(primaryFrames, altFrames);

        this.frameDelay = frameDelay;
    }

    /**
     * <p>Increment to the next frame when more than the frame-delay has
     * passed since the last frame change.</p>
     *
     * @return true if the current frame just changed, false otherwise.
     */
    public final boolean advanceFrame()
    {
        long delta = System.currentTimeMillis() - lastFrameTime;

        // lastFrameTime starts at 0, so the first call always advances a frame.
        if (delta > frameDelay)
        {
            // Wraps after the last frame: with 4 frames, index 3 goes back to 0.
            frameIndex = (frameIndex + 1 < activeFrames.length ? frameIndex + 1 : 0);
            lastFrameTime = System.currentTimeMillis();
            setNeedsRedraw(true);
            return true;
        }

        return false;
    }
    
    public final void setAnimationFrames(final int[] primary,final int[] alt)
    {
    	this.primaryFrames = primary;
        this.altFrames = alt;
        // Takes the alternate set when already highlighted, so replacing frames keeps the current
        // look.
        activeFrames = (isHighlighted() ? alt : primary);

        // reset the animation frame back to the first one.
        frameIndex = 0;
    }
    
    public final int currentFrame()
    {
        return activeFrames[frameIndex];
    }
    
    public void setHighlighted(boolean hl) 
    {
    	// Returning early when nothing changes keeps a running animation from restarting at frame
    	// 0.
    	if(hl == isHighlighted())
    		return;
    	
    	super.setHighlighted(hl);
    	
    	activeFrames = (hl ? altFrames : primaryFrames);
        setNeedsRedraw(true);
        frameIndex = 0;
    }
    
    public final void setChanged(final boolean flag)
    {
        super.setChanged(flag);

        // Switches sets unconditionally: setChanged(false) goes back to the primary frames even
        // while the item is still highlighted.
        activeFrames = (flag ? altFrames : primaryFrames);
        frameIndex = 0;
    }
    
    public final boolean isAnimating()
    {
    	// Animates only when enabled and either selected or highlighted.
    	return (this.animationEnabled && (isChanged() || 
        		isHighlighted()));
    }
  
    public final void setAnimationEnabled(final boolean flag)
    {
        this.animationEnabled = flag;
    }
    
    public final boolean isPaused()
    {
    	return this.paused;
    }
}
