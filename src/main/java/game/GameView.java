package game;

import mobile.engine.core.app.Engine;
import mobile.engine.core.app.View;

import javax.microedition.lcdui.Graphics;

/**
 * The view a game is played on. Each time it is shown it starts a new game; each frame, unless
 * paused, the game's time advances by the frame and its world is updated.
 */
public abstract class GameView extends View {

	GameBase game;

	public GameView() {
		super(null);
	}

	protected abstract GameBase newGame();

	public void onShow() {
		super.onShow();
		GameBase next = newGame();
		next.start();
		// Only the first game of a launch resumes a saved one.
		Engine.setPreference("game.resume", "");
		game = next;
	}

	public void update(int ms) {
		if (!isPaused()) {
			game.elapsedTime += ms;
			game.updateWorld();
			game.tick();
		}
	}

	public void paint(Graphics g) {
		game.paint(g);
	}

	public void keyPressed(int action) {
		game.onKeyPressed(action);
	}

	public void keyReleased(int action) {
		game.onKeyReleased(action);
	}

	public void pointerPressed(int x, int y) {
		game.onPointerPressed(x, y);
	}

	public void pointerDragged(int x, int y) {
		game.onPointerDragged(x, y);
	}

	public void pointerReleased(int x, int y) {
		game.onPointerReleased(x, y);
	}
}
