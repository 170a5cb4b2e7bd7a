package mobile.engine.core.app;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A screen of the program: its layers, drawn in order. A key or a tap on it shows the view
 * registered under nextKey, when it has one.
 */
public class View implements Pausable {

	private final Vector layers = new Vector();
	private final String nextKey;
	private boolean paused;

	public View(String nextKey) {
		this.nextKey = nextKey;
	}

	public final View addLayer(SceneLayer layer) {
		layers.addElement(layer);
		return this;
	}

	public final boolean isPaused() {
		return paused;
	}

	public final void setPaused(boolean paused) {
		this.paused = paused;
	}

	public void onShow() {
		for (int i = 0; i < layers.size(); i++) {
			((SceneLayer) layers.elementAt(i)).onShow(0, 0, null, true);
		}
	}

	public void update(int ms) {
	}

	public void paint(Graphics g) {
		for (int i = 0; i < layers.size(); i++) {
			((SceneLayer) layers.elementAt(i)).paintScroll(g);
		}
	}

	public void keyPressed(int action) {
		if (nextKey != null) {
			Engine.showView(Engine.getView(nextKey));
		}
	}

	public void keyReleased(int action) {
	}

	public void pointerPressed(int x, int y) {
		keyPressed(0);
	}

	public void pointerDragged(int x, int y) {
	}

	public void pointerReleased(int x, int y) {
	}
}
