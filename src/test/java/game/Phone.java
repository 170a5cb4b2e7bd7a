package game;

import app.flappy.GameLevel;

import mobile.engine.core.app.Engine;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Launches the program in MicroEmulator's headless phone, once per test JVM, then stops the frame
 * loop so that the tests run the frames themselves, as the loop does.
 */
final class Phone {

	static final int FRAME = 50;
	static Engine engine;
	private static Graphics screen;

	static void launch(String width, String height) throws InterruptedException {
		Headless.main(new String[] { "--resizableDevice", width, height, "--appclassloader", "system",
				"app.flappy.FlappyMIDlet" });
		// The phone shows the canvas a moment after the MIDlet asks for it.
		Thread.sleep(300);
		engine = (Engine) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
		engine.stop();
		Thread.sleep(100);
		screen = Image.createImage(Engine.screenWidth, Engine.screenHeight).getGraphics();
	}

	/** Runs n frames: the engine's step, then the paint of the current view. */
	static void frames(int n) {
		for (int i = 0; i < n; i++) {
			Engine.step(FRAME);
			Engine.getCurrentView().paint(screen);
		}
	}

	static void press() {
		Engine.getCurrentView().keyPressed(Canvas.FIRE);
		Engine.getCurrentView().keyReleased(Canvas.FIRE);
	}

	static GameLevel newGame() {
		Engine.showView(Engine.getView("view.game"));
		return game();
	}

	static GameLevel game() {
		return (GameLevel) ((GameView) Engine.getView("view.game")).game;
	}

	static Actor player() {
		return game().findActorById(0);
	}

	/**
	 * Plays up to n frames while the bird lives, flapping before it would fall below the middle of
	 * the gap of the next pair of pipes (a little lower, which leaves room for the climb).
	 */
	static void fly(int n) {
		for (int i = 0; i < n && player().getState() == 2; i++) {
			Actor p = player();
			int aim = GameBase.limitY / 2;
			Actor top = nextPipe(p);
			if (top != null) {
				Actor bottom = game().findActorById(top.getId() + 1);
				aim = (GameBase.getBottom(top) + GameBase.getTop(bottom)) / 2 + 10000;
			}
			if (p.y + p.velY > aim && p.velY >= 0) {
				press();
			}
			frames(1);
		}
	}

	/** The upper pipe of the next pair that the bird has not passed, or null. */
	static Actor nextPipe(Actor p) {
		for (long id = 1; id < 1000; id += 2) {
			Actor top = game().findActorById(id);
			if (top != null && top.x + top.rightExtent > p.x - p.leftExtent) {
				return top;
			}
		}
		return null;
	}
}
