/*
 * Marks focusable widgets by extending ItemListener, adding no members.
 */
package com.fenvidex.common;

public interface Focusable extends ItemListener {
}
