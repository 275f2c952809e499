package com.fenvidex.common;

/**
 * Interface used to receive notification of menu events.
 */
public interface ItemListener
{
    /**
     * Called when a menu item is selected.
     *
     * @param id the string identifying the selected item.
     */
    public void onItemSelected(final String id);

    /**
     * Called when the user cancels a menu.
     */
    public void onCancel();
}
