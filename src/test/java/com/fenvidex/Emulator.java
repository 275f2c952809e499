package com.fenvidex;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: runs the packaged MIDlet suite in MicroEmulator's headless mode (one at a time),
 * sends keys as the device sends them and reads the program's own state. The MIDlet's classes
 * live in the emulator's MIDlet class loader, so they are reached by name and reflection.
 */
public final class Emulator {

	public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, CLEAR = -8;
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

	private Emulator() {
	}

	/** Starts the suite at 240x320 with the given record store (memory or file). */
	public static void launch(String rms) throws Exception {
		String suite = System.getProperty("suite", "target/crossword");
		Headless.main(new String[] { "--rms", rms, "--resizableDevice", "240", "320", "--classpath",
				suite + ".jar", "com.fenvidex.Crossword", "--propertiesjad", suite + ".jad" });
	}

	/** Starts the suite and waits for the main menu. */
	public static Object start(String rms) throws Exception {
		launch(rms);
		return waitFor("MainMenuScreen", 10000);
	}

	/** Waits until the class of the current scene has the given simple name. */
	public static Object waitFor(String sceneName, long timeout) throws Exception {
		long end = System.currentTimeMillis() + timeout;
		while (System.currentTimeMillis() < end) {
			Object scene = scene();
			if (scene != null && scene.getClass().getName().endsWith("." + sceneName)) {
				Thread.sleep(300); // the first paint lays the screen out
				return scene;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no " + sceneName + " within " + timeout + " ms, scene is " + scene());
	}

	public static Class type(String name) throws ClassNotFoundException {
		return MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass("com.fenvidex." + name);
	}

	public static Object scene() throws Exception {
		if (MIDletBridge.getCurrentMIDlet() == null)
			return null;
		return get(type("common.GameCanvas"), "currentScene");
	}

	public static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** A key pressed and released, then time for the drawing loop to run. */
	public static void key(int code) throws Exception {
		DisplayAccess display = display(); // a key that ends the MIDlet is still released
		display.keyPressed(code);
		display.keyReleased(code);
		Thread.sleep(120);
	}

	public static void keys(int code, int times) throws Exception {
		for (int i = 0; i < times; i++)
			key(code);
	}

	/** Types digit keys; a '.' waits for the multi-tap time-out. */
	public static void typeKeys(String digits) throws Exception {
		for (int i = 0; i < digits.length(); i++) {
			char c = digits.charAt(i);
			if (c == '.')
				Thread.sleep(1500);
			else
				key(c);
		}
	}

	/** A field of an object, or a static field when target is a Class. */
	public static Object get(Object target, String name) throws Exception {
		Field f = field(target instanceof Class ? (Class) target : target.getClass(), name);
		return f.get(target instanceof Class ? null : target);
	}

	public static void set(Object target, String name, Object value) throws Exception {
		Field f = field(target instanceof Class ? (Class) target : target.getClass(), name);
		f.set(target instanceof Class ? null : target, value);
	}

	private static Field field(Class c, String name) throws NoSuchFieldException {
		for (; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** Calls the method of that name with as many arguments, on an object or a Class. */
	public static Object call(Object target, String name, Object... args) throws Exception {
		Class c = target instanceof Class ? (Class) target : target.getClass();
		for (; c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
					m.setAccessible(true);
					return m.invoke(target instanceof Class ? null : target, args);
				}
			}
		}
		throw new NoSuchMethodException(name);
	}
}
