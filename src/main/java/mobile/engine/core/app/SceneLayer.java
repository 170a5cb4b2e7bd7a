package mobile.engine.core.app;

import mobile.view.model.Viewport;

import javax.microedition.lcdui.Graphics;

/** A layer that views draw behind them. */
public interface SceneLayer {

	/** Called when the view that holds the layer is shown. */
	void onShow(int numStar, int focus, Viewport viewport, boolean active);

	/** Called every frame to draw the layer. */
	void paintScroll(Graphics g);
}
