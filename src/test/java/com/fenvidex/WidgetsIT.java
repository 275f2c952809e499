/*
 * Drives widgets inside the launched MIDlet by building each one, positioning and highlighting it,
 * then sending key presses and checking its text, selection or listener callbacks. startMidlet has
 * to run first, because the shared Graphics and font come from it. The paint calls between presses
 * exercise drawing in each state, but no pixel is checked.
 */
package com.fenvidex;

import static com.fenvidex.Emulator.*;
import static org.junit.Assert.*;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The four widgets no screen sets up, each created the way a screen would create it, then
 * painted and driven with keys the way SoftkeyMenu passes them (key code and game action).
 */
public class WidgetsIT {

	/**
	 * Off-screen 240x320 graphics shared by every test; it is painted on but never read.
	 */
	private static Graphics g;
	/**
	 * Font 0 from ImageFont.getFont, shared by the buttons, the masked input, the grid and the
	 * field width measurement.
	 */
	private static Object font;

	@BeforeClass
	public static void startMidlet() throws Exception {
		start("memory");
		g = Image.createImage(240, 320).getGraphics();
		font = call(type("common.ImageFont"), "getFont", 0);
	}

	/** Sends a key to the widget as SoftkeyMenu does: the key code with its game action. */
	private static Object press(Object widget, int code, int gameAction) throws Exception {
		// The return value of handleKey is passed back, but no test here reads it.
		return call(widget, "handleKey", code, gameAction);
	}

	/**
	 * Each character goes in as a key code equal to its char value with game action 0, so '2'
	 * sends 50.
	 */
	private static void digits(Object widget, String keys) throws Exception {
		for (int i = 0; i < keys.length(); i++)
			press(widget, keys.charAt(i), 0);
	}

	private static Object textInput(String text, int mode, int w, int h, int maxChars) throws Exception {
		// Text, mode, width, height and maximum length pass straight through; the last int is 0
		// for every input built here.
		return type("common.TextInput").getConstructor(String.class, int.class, int.class, int.class, int.class, int.class)
				.newInstance(text, mode, w, h, maxChars, 0);
	}

	/** Buttons on the 80x20 two-frame image, so each is 40x20. */
	private static Object buttons(String... labels) throws Exception {
		Object image = call(type("common.ImageCache"), "loadImage", "/shortbutton.png");
		// Typed as a Widget array so that items.getClass() matches the ChoiceGroup and ButtonGrid
		// constructor signatures looked up below.
		Object items = Array.newInstance(type("common.Widget"), labels.length);
		for (int i = 0; i < labels.length; i++)
			Array.set(items, i, type("common.WrappedLabel").getConstructor(Image.class, type("common.ImageFont"), long.class,
					String.class, String.class, int[].class, int[].class)
					.newInstance(image, font, 50L, labels[i], labels[i], new int[] { 0 }, new int[] { 1 }));
		return items;
	}

	/** An ItemListener from the MIDlet's class loader that records the chosen labels. */
	private static Object listener(final List<String> chosen) throws Exception {
		Class itemListener = type("common.ItemListener");
		// The proxy interface is loaded from the MIDlet's own class loader; an ItemListener from
		// the test's loader would be a different type and fail the constructor match.
		return Proxy.newProxyInstance(itemListener.getClassLoader(), new Class[] { itemListener }, (proxy, method, args) -> {
			if (method.getName().equals("onItemSelected"))
				chosen.add((String) args[0]);
			return null;
		});
	}

	@Test
	public void textInputTypesByMultiTapAndMovesTheCursor() throws Exception {
		// Mode 1, width 120, height -1, at most 10 characters.
		Object input = textInput("", 1, 120, -1, 10);
		call(input, "setPosition", 10, 40);
		call(input, "setHighlighted", true);
		call(input, "paint", g);

		// Two quick taps on 2 give B, and one tap on 3 gives D.
		digits(input, "22");
		digits(input, "3");
		assertEquals("BD", call(input, "getText"));
		// five quick taps reach the digit, a sixth runs into the padding and back to the first letter
		digits(input, "77777");
		assertEquals("BD7", call(input, "getText"));
		press(input, '7', 0);
		assertEquals("BDP", call(input, "getText"));

		// Cursor at 3 after "BDP"; two LEFT presses move it to 1, so 4 inserts G there; '#' then
		// deletes G, the character before the cursor.
		press(input, LEFT, Canvas.LEFT);
		press(input, LEFT, Canvas.LEFT);
		digits(input, "4");
		assertEquals("BGDP", call(input, "getText"));
		press(input, '#', 0);
		assertEquals("BDP", call(input, "getText"));
		// Two RIGHT presses bring the cursor back to the end, so '#' removes P.
		press(input, RIGHT, Canvas.RIGHT);
		press(input, RIGHT, Canvas.RIGHT);
		press(input, '#', 0);
		assertEquals("BD", call(input, "getText"));
		call(input, "paint", g);
	}

	@Test
	public void maskedInputTypesFreshAndShowsStarsWhenLeft() throws Exception {
		// A 4-character digit editor wrapped by a MaskedInput labelled "PIN".
		Object editor = textInput("", 4, 60, 20, 4);
		Object masked = type("common.MaskedInput").getConstructor(String.class, type("common.ImageFont"), int.class,
				int.class, type("common.TextInput"), boolean.class).newInstance("PIN", font, 10, 60, editor, true);
		call(masked, "setPosition", 0, 80);
		call(masked, "setHighlighted", true);
		call(masked, "paint", g);

		// After "123" the LEFT press puts the cursor before 3, so '#' deletes 2.
		digits(masked, "123");
		press(masked, LEFT, Canvas.LEFT);
		press(masked, '#', 0);
		assertEquals("13", call(editor, "getText"));
		call(masked, "paint", g);

		// Leaving the field keeps the real digits in plainText and shows one star per digit in the
		// editor.
		call(masked, "setHighlighted", false);
		assertEquals("13", get(masked, "plainText"));
		assertEquals("**", call(editor, "getText"));
		call(masked, "paint", g);

		// Coming back starts a fresh value, so 5 replaces the stars rather than being appended.
		call(masked, "setHighlighted", true);
		digits(masked, "5");
		assertEquals("5", call(editor, "getText"));
		call(masked, "paint", g);
	}

	@Test
	public void textInputAndTextFieldTakeRepeatedDigitsAndTypeWhereTheCursorShows() throws Exception {
		Object pin = textInput("", 4, 60, 20, 4);
		call(pin, "setHighlighted", true);
		call(pin, "paint", g);
		// Mode 4 takes each press as its digit, so the second 1 adds a digit instead of cycling.
		digits(pin, "11");
		assertEquals("11", call(pin, "getText"));
		// 0 and 1 have no letters; a full input keeps its last letter when a key is pressed twice
		Object name = textInput("", 3, 120, -1, 2);
		call(name, "setHighlighted", true);
		call(name, "paint", g);
		// The limit of 2 is reached with A and D, so the 4 presses add nothing.
		digits(name, "20134");
		press(name, '4', 0);
		assertEquals("AD", call(name, "getText"));

		// an editable field with no cursor image set, wrapped after "AB "
		Object field = type("common.TextField").getConstructor(String.class, int.class, int.class, int.class, int.class)
				.newInstance("AB CD", 3, ((Integer) call(font, "stringWidth", "AB C")).intValue() + 5, 40, 0);
		call(field, "setHighlighted", true);
		call(field, "paint", g);
		// Four RIGHT presses cross the wrap, so the 2 lands between the space and C as a lowercase
		// a.
		for (int i = 0; i < 4; i++)
			press(field, RIGHT, Canvas.RIGHT);
		digits(field, "2");
		assertEquals("AB aCD", get(field, "internalBuffer").toString());
		// After two LEFT presses, '#' removes the space before the a.
		press(field, LEFT, Canvas.LEFT);
		press(field, LEFT, Canvas.LEFT);
		press(field, '#', 0);
		assertEquals("ABaCD", get(field, "internalBuffer").toString());
		// Never highlighted or painted, yet this field still takes both 1s.
		Object number = type("common.TextField").getConstructor(String.class, int.class, int.class, int.class, int.class)
				.newInstance("", 4, 60, 20, 0);
		digits(number, "11");
		assertEquals("11", get(number, "internalBuffer").toString());
	}

	@Test
	public void choiceGroupMovesAndReportsTheChosenLabel() throws Exception {
		List<String> chosen = new ArrayList<String>();
		Object items = buttons("Yes", "No", "Maybe");
		Object group = type("common.ChoiceGroup").getConstructor(int.class, int.class, items.getClass(), type("common.ItemListener"))
				.newInstance(240, 20, items, listener(chosen));
		call(group, "setPosition", 0, 120);
		call(group, "setHighlighted", true);
		call(group, "paint", g);

		// One RIGHT moves Yes to No; two more wrap through Maybe back to Yes, and LEFT wraps from
		// Yes to Maybe.
		press(group, RIGHT, Canvas.RIGHT);
		assertSame(Array.get(items, 1), get(group, "selected"));
		press(group, RIGHT, Canvas.RIGHT);
		press(group, RIGHT, Canvas.RIGHT);
		assertSame(Array.get(items, 0), get(group, "selected"));
		press(group, LEFT, Canvas.LEFT);
		assertSame(Array.get(items, 2), get(group, "selected"));
		call(group, "paint", g);

		// FIRE reports the selected label exactly once to the listener.
		press(group, FIRE, Canvas.FIRE);
		assertEquals(java.util.Arrays.asList("Maybe"), chosen);
	}

	@Test
	public void buttonGridMovesAndReportsTheChosenLabel() throws Exception {
		List<String> chosen = new ArrayList<String>();
		Object items = buttons("One", "Two", "Three", "Four", "Five", "Six");
		Object grid = type("common.ButtonGrid").getConstructor(int.class, int.class, int.class, items.getClass(),
				type("common.ItemListener"), type("common.ImageFont"), boolean.class, boolean.class, boolean.class)
				.newInstance(240, 100, 3, items, listener(chosen), font, true, true, false);
		call(grid, "setPosition", 0, 150);
		call(grid, "setHighlighted", true);
		call(grid, "paint", g);
		// two rows of three 40x20 cells: gaps of (240 - 120) / 4 = 30 across and
		// (100 - 40 - 14) / 3 = 15 down, the label's line counted in
		assertEquals(100, call(Array.get(items, 4), "getX"));
		assertEquals(150 + 15 + 20 + 15, call(Array.get(items, 4), "getY"));

		// RIGHT reaches Two and DOWN reaches Five; LEFT and UP then return to One.
		press(grid, RIGHT, Canvas.RIGHT);
		press(grid, DOWN, Canvas.DOWN);
		assertSame(Array.get(items, 4), get(grid, "selected"));
		press(grid, LEFT, Canvas.LEFT);
		press(grid, UP, Canvas.UP);
		assertSame(Array.get(items, 0), get(grid, "selected"));
		// wraps from the top row to the bottom one
		press(grid, UP, Canvas.UP);
		assertSame(Array.get(items, 3), get(grid, "selected"));
		// A digit key picks the cell with that position, so 6 selects Six at index 5.
		press(grid, '6', 0);
		assertSame(Array.get(items, 5), get(grid, "selected"));
		call(grid, "paint", g);
		// The selection label's text is read after painting the grid.
		assertEquals("Six", get(get(grid, "selectionLabel"), "text"));

		press(grid, FIRE, Canvas.FIRE);
		assertEquals(java.util.Arrays.asList("Six"), chosen);
	}

	/** Wrapping left or right skips unfocusable end items and reaches those beyond them. */
	@Test
	public void choiceGroupAndButtonGridWrapPastUnfocusableEnds() throws Exception {
		Object items = buttons("A", "B", "C", "D", "E");
		Object cells = buttons("A", "B", "C", "D", "E");
		// A and E are made unfocusable in both rows, so wrapping has to skip them.
		for (Object row : new Object[] { items, cells }) {
			call(Array.get(row, 0), "setFocusable", false);
			call(Array.get(row, 4), "setFocusable", false);
		}
		// No listener is given, and no FIRE is sent to this group.
		Object group = type("common.ChoiceGroup").getConstructor(int.class, int.class, items.getClass(), type("common.ItemListener"))
				.newInstance(240, 20, items, null);
		// B, C, D, then past E and A to B
		for (int i = 0; i < 4; i++)
			press(group, RIGHT, Canvas.RIGHT);
		assertSame(Array.get(items, 1), get(group, "selected"));
		// LEFT from B wraps past A and E to D.
		press(group, LEFT, Canvas.LEFT);
		assertSame(Array.get(items, 3), get(group, "selected"));

		Object grid = type("common.ButtonGrid").getConstructor(int.class, int.class, int.class, cells.getClass(),
				type("common.ItemListener"), type("common.ImageFont"), boolean.class, boolean.class, boolean.class)
				.newInstance(240, 40, 5, cells, null, font, false, true, false);
		// 4 selects D, and RIGHT then wraps past E and A to B.
		press(grid, '4', 0);
		press(grid, RIGHT, Canvas.RIGHT);
		assertSame(Array.get(cells, 1), get(grid, "selected"));
		press(grid, LEFT, Canvas.LEFT);
		assertSame(Array.get(cells, 3), get(grid, "selected"));
	}
}
