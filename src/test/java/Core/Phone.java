package Core;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.sun.net.httpserver.HttpServer;

import unnamed.GameEngine;
import unnamed.Screen;

/**
 * Runs the MIDlet as MicroEmulator's headless runtime starts it, from a JAD that points the store
 * address at the stand-in, and drives it through the entry points the canvas calls. The canvas's
 * own frame thread is stopped after start, so ticks and paints happen only when a test asks.
 */
public class Phone {
	public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
	public static HttpServer store;
	public static GMain midlet;
	public static GameEngine engine;
	private static Image screen;

	public static void startStore() throws IOException {
		if (store == null) {
			store = stubs.StoreServer.start(0, "stubs/store.txt");
		}
	}

	public static void stopStore() {
		if (store != null) {
			store.stop(0);
			store = null;
		}
	}

	/** Deletes the phone's record stores, as a fresh install has none. */
	public static void wipe() {
		delete(new File(System.getProperty("user.home"), ".microemulator"));
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		f.delete();
	}

	/** Starts the MIDlet with the store stand-in running unless storeUp is false. */
	public static GameEngine start(boolean storeUp) throws Exception {
		String url = "http://127.0.0.1:1/highscore/?ctrl=listgamestore";
		if (storeUp) {
			startStore();
			url = "http://127.0.0.1:" + store.getAddress().getPort() + "/highscore/?ctrl=listgamestore";
		}
		File jad = new File("target/test.jad");
		FileWriter w = new FileWriter(jad);
		w.write("MIDlet-1: Rescue Hens, , Core.GMain\nMIDlet-Name: Rescue Hens\nMIDlet-Vendor: Rescue Hens\n"
				+ "MIDlet-Version: 1.0.0\nMicroEdition-Profile: MIDP-2.0\nMicroEdition-Configuration: CLDC-1.1\n"
				+ "Store-URL: " + url + "\n");
		w.close();
		if (midlet != null && engine.saveData != null) {
			midlet.destroyApp(true);
		}
		// A phone loads the classes afresh for each start; the statics that a start here finds
		// left over from the one before are set as a fresh load has them.
		Field regions = unnamed.RegionMap.class.getDeclaredField("regions");
		regions.setAccessible(true);
		if (regions.get(null) == null) {
			regions.set(null, new java.util.Vector());
		}
		org.microemu.app.Headless.main(new String[] {"--rms", "file", "--resizableDevice", "240", "320",
				"--appclassloader", "system", "Core.GMain", "--propertiesjad", jad.getPath()});
		Field selected = unnamed.MainMenu.class.getDeclaredField("selectedIndex");
		selected.setAccessible(true);
		selected.setByte(null, (byte) 0);
		midlet = GMain.instance;
		engine = GameEngine.instance;
		// The display shows the canvas on its own thread; once the canvas has started its frame
		// thread, that thread is stopped.
		Field thread = GMain.GameCanvas.class.getDeclaredField("thread");
		thread.setAccessible(true);
		for (int i = 0; i < 200 && thread.get(midlet.canvas) == null; i++) {
			Thread.sleep(10);
		}
		Thread frames = (Thread) thread.get(midlet.canvas);
		Field running = GMain.GameCanvas.class.getDeclaredField("running");
		running.setAccessible(true);
		running.setBoolean(midlet.canvas, false);
		frames.join(2000);
		screen = Image.createImage(240, 320);
		return engine;
	}

	/** One frame: an update, then a paint, as the canvas's loop does. */
	public static void tick() {
		engine.update();
		paint();
	}

	public static void ticks(int n) {
		for (int i = 0; i < n; i++) {
			tick();
		}
	}

	public static void paint() {
		Graphics g = screen.getGraphics();
		g.setClip(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
		engine.paint(g);
	}

	/** Ticks, about as fast as the phone does, until the current screen is of the given class. */
	public static Screen until(Class screenClass, int millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!screenClass.isInstance(engine.currentScreen)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("still on " + engine.currentScreen + ", waiting for " + screenClass.getSimpleName());
			}
			tick();
			Thread.sleep(5);
		}
		return engine.currentScreen;
	}

	/** A key pressed and released on the phone, then a frame. */
	public static void key(int code) {
		midlet.canvas.keyPressed(code);
		tick();
		midlet.canvas.keyReleased(code);
	}

	/** The phone hides the canvas, as when a call comes in. */
	public static void hide() {
		midlet.canvas.hideNotify();
	}

	/** The phone turns, or its screen changes size. */
	public static void resize(int width, int height) {
		midlet.canvas.sizeChanged(width, height);
	}

	public static void tap(int x, int y) {
		midlet.canvas.pointerPressed(x, y);
		midlet.canvas.pointerReleased(x, y);
		tick();
	}

	/** A private field of the given object, as the test reads it. */
	public static Object field(Object o, String name) throws Exception {
		for (Class c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(name);
	}

	public static int intField(Object o, String name) throws Exception {
		return ((Number) field(o, name)).intValue();
	}

	/** From the main menu, with nothing saved, the first row: a new game through the loading screen. */
	public static Screen newGame() throws Exception {
		while (intField(engine.currentScreen, "selectedIndex") != 0) {
			key(UP);
		}
		key(FIRE);
		return until(unnamed.ScoreBoardScreen.class, 2000);
	}

	/** Plays the current level, the cursor on each removable block in turn, until it is left. */
	public static void winLevel() throws Exception {
		Screen board = engine.currentScreen;
		for (int i = 0; i < 400 && engine.currentScreen == board; i++) {
			if (i % 30 == 0) {
				key(FIRE);
			}
			tick();
		}
	}

	/** From start through the splash and the music choice (music off) to the main menu. */
	public static Screen toMainMenu(boolean storeUp) throws Exception {
		start(storeUp);
		until(unnamed.MusicOptionsScreen.class, 5000);
		key(LEFT_SOFT);
		return until(unnamed.MainMenu.class, 1000);
	}
}
