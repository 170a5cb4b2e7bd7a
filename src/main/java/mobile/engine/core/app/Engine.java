package mobile.engine.core.app;

import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The full-screen Canvas the views are drawn on, its frame loop, and the services the game calls:
 * images, random numbers, vibration, preferences, records (RMS) and views.
 */
public final class Engine extends Canvas implements Runnable {

	public static final String appName = "flappy";
	public static int screenWidth, screenHeight;

	/** Milliseconds a frame lasts. */
	private static final int FRAME_TIME = 50;
	/** Milliseconds a queued view waits before it is shown. */
	private static final int TRANSITION_TIME = 1500;

	private static Display display;
	private static final Random random = new Random();
	private static final Hashtable preferences = new Hashtable();
	private static final Hashtable views = new Hashtable();
	private static View currentView, nextView;
	private static int transitionLeft;
	/** Whether the phone shows the canvas; views are paused while it does not. */
	private static boolean shown;

	private volatile boolean running;

	public Engine(MIDlet midlet) {
		setFullScreenMode(true);
		screenWidth = getWidth();
		screenHeight = getHeight();
		display = Display.getDisplay(midlet);
	}

	/** Shows the canvas and starts the frame loop. */
	public void start() {
		display.setCurrent(this);
		running = true;
		new Thread(this).start();
	}

	public void stop() {
		running = false;
	}

	public void run() {
		long last = System.currentTimeMillis();
		while (running) {
			long now = System.currentTimeMillis();
			step((int) (now - last));
			last = now;
			repaint();
			serviceRepaints();
			long wait = FRAME_TIME - (System.currentTimeMillis() - now);
			try {
				Thread.sleep(wait > 0 ? wait : 1);
			} catch (InterruptedException e) {
			}
		}
	}

	/** One frame of the loop: ends a due view transition, then updates the current view. */
	public static void step(int ms) {
		if (nextView != null && (transitionLeft -= ms) <= 0) {
			showView(nextView);
		}
		if (currentView != null) {
			currentView.update(ms);
		}
	}

	protected void paint(Graphics g) {
		if (currentView != null) {
			currentView.paint(g);
		}
	}

	protected void keyPressed(int keyCode) {
		if (currentView != null) {
			currentView.keyPressed(getGameAction(keyCode));
		}
	}

	protected void keyReleased(int keyCode) {
		if (currentView != null) {
			currentView.keyReleased(getGameAction(keyCode));
		}
	}

	protected void pointerPressed(int x, int y) {
		if (currentView != null) {
			currentView.pointerPressed(x, y);
		}
	}

	protected void pointerDragged(int x, int y) {
		if (currentView != null) {
			currentView.pointerDragged(x, y);
		}
	}

	protected void pointerReleased(int x, int y) {
		if (currentView != null) {
			currentView.pointerReleased(x, y);
		}
	}

	/** The phone hides the game (a call, another application): the current view pauses. */
	protected void hideNotify() {
		shown = false;
		if (currentView != null) {
			currentView.setPaused(true);
		}
	}

	protected void showNotify() {
		shown = true;
		if (currentView != null) {
			currentView.setPaused(false);
		}
	}

	/** Loads an image from the classpath root; null when it can't be loaded. */
	public static Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (Exception e) {
			return null;
		}
	}

	/** A random number from 0 to n - 1. */
	public static int randomInt(int n) {
		return random.nextInt(n);
	}

	/** The Engine always runs in full-screen mode. */
	public static boolean isFullScreen() {
		return true;
	}

	public static void vibrate(int ms) {
		display.vibrate(ms);
	}

	public static String getPreference(String key, String defaultValue) {
		String value = (String) preferences.get(key);
		return value != null ? value : defaultValue;
	}

	public static void setPreference(String key, String value) {
		preferences.put(key, value);
	}

	/** Stores data as the only record of the record store named key. */
	public static void saveRecord(String key, byte[] data) {
		try {
			RecordStore store = RecordStore.openRecordStore(key, true);
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {
		}
	}

	/** The record saved under key; null when there is none. */
	public static byte[] loadRecord(String key) {
		try {
			RecordStore store = RecordStore.openRecordStore(key, false);
			byte[] data = store.getNumRecords() > 0 ? store.getRecord(1) : null;
			store.closeRecordStore();
			return data;
		} catch (Exception e) {
			return null;
		}
	}

	public static void deleteRecord(String key) {
		try {
			RecordStore.deleteRecordStore(key);
		} catch (Exception e) {
		}
	}

	public static void addView(String key, View view) {
		views.put(key, view);
	}

	public static View getView(String key) {
		return (View) views.get(key);
	}

	/** Switches to the view now. */
	public static void showView(View view) {
		nextView = null;
		view.setPaused(!shown);
		view.onShow();
		currentView = view;
	}

	/** Switches to the view once a short transition has ended. */
	public static void queueView(View view) {
		nextView = view;
		transitionLeft = TRANSITION_TIME;
	}

	public static boolean isChangingView() {
		return nextView != null;
	}

	public static View getCurrentView() {
		return currentView;
	}
}
