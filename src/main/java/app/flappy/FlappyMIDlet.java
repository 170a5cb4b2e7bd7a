package app.flappy;

import mobile.engine.core.app.Engine;
import mobile.engine.core.app.View;

import game.GameBase;
import game.GameView;

import javax.microedition.midlet.MIDlet;

/**
 * The start: creates the Engine, registers the views and shows the game.
 */
public final class FlappyMIDlet extends MIDlet {

	private Engine engine;

	protected void startApp() {
		if (engine != null) {
			return;
		}
		engine = new Engine(this);
		Engine.addView("view.game", new GameView() {
			protected GameBase newGame() {
				return new GameLevel();
			}
		});
		Engine.addView("view.gameover", new View("view.game").addLayer(GameLevel.createLayer("app.scrolling-bg")));
		Engine.addView("view.ad-level", new View("view.game").addLayer(GameLevel.createLayer("app.scrolling-bg")));
		// A game saved by the last launch is resumed by the first game of this one.
		if (GameBase.hasSavedGame()) {
			Engine.setPreference("game.resume", "true");
		}
		Engine.showView(Engine.getView("view.game"));
		engine.start();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		engine.stop();
	}
}
