package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.flappy.GameLevel;

import mobile.engine.core.app.Engine;

import org.junit.BeforeClass;
import org.junit.Test;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

/** The game at 240x320, through the program's own start. */
public class GameTest {

	@BeforeClass
	public static void launch() throws InterruptedException {
		Phone.launch("240", "320");
	}

	@Test
	public void birdWaitsForThePressThenClimbsAndFalls() {
		GameLevel game = Phone.newGame();
		Actor bird = Phone.player();
		int y = bird.y;
		Phone.frames(30);
		Actor pipe = game.findActorById(1);
		int pipeX = pipe.x;
		Phone.frames(10);
		assertEquals(y, bird.y);
		assertEquals(pipeX, pipe.x);

		Phone.press();
		// It climbs at maxSpeed for the 220 ms of the flap (five frames), then falls.
		Phone.frames(5);
		assertEquals(y - 5 * 3500, bird.y);
		assertTrue(pipe.x < pipeX);
		Phone.frames(12);
		assertTrue(bird.velY > 0);
		int top = bird.y;
		Phone.frames(1);
		assertTrue(bird.y > top);
		// Without presses the ground kills it in less than three seconds from the top of the climb.
		Phone.frames(52);
		assertEquals(3, bird.getState());
	}

	@Test
	public void birdFliesThroughThePipesAndScores() {
		GameLevel game = Phone.newGame();
		Phone.press();
		Phone.fly(200);
		assertEquals(2, Phone.player().getState());
		assertEquals(1, game.getScore());
	}

	/** One point per pair; pipes wait off screen, live on it, go when they leave; then a new wave. */
	@Test
	public void aWaveScoresEachPairOnceAndEndsWhenItsPipesAreGone() {
		GameLevel game = Phone.newGame();
		Phone.press();
		Phone.frames(1);
		Actor bird = Phone.player();
		ghost(bird);
		int seen = 0;
		while (game.waveIndex == 0) {
			assertTrue(game.getElapsedTime() < 60000);
			Phone.frames(1);
			int passed = 0;
			for (long id = 1; id <= 16; id++) {
				Actor pipe = game.findActorById(id);
				if (pipe == null) {
					passed += id % 2 == 1 && id < seen ? 1 : 0;
					continue;
				}
				seen = (int) Math.max(seen, id + 1);
				// Where it was before this frame moved it: right of the screen, on it, or left of it.
				int x = pipe.x + bird.scrollSpeed;
				boolean cameOn = x - pipe.leftExtent <= GameBase.limitX, gone = x + pipe.rightExtent < 0;
				assertEquals(gone ? 5 : cameOn ? 2 : 1, pipe.getState());
				passed += id % 2 == 1 && pipe.x < bird.x - GameBase.getTotalWidth(bird) ? 1 : 0;
			}
			if (game.waveIndex == 0) {
				assertEquals(passed, game.getScore());
			}
		}
		assertEquals(8, game.getScore());
		assertNull(game.findActorById(16));
		Phone.frames(40);
		assertTrue(game.findActorById(17).getState() == 1);
	}

	@Test
	public void aPipeKillsTheBirdAndTheGameEndsOnTheGameOverView() {
		GameLevel game = Phone.newGame();
		Phone.press();
		Actor bird = Phone.player();
		Actor pipe = null;
		while (pipe == null || pipe.x - pipe.leftExtent > bird.x + bird.rightExtent + 1050) {
			Phone.fly(1);
			pipe = Phone.nextPipe(bird);
		}
		// Into the larger part of the pipe pair that shows between the bars.
		Actor lower = game.findActorById(pipe.getId() + 1);
		int above = GameBase.getBottom(pipe) - 10000, below = 110000 - GameBase.getTop(lower);
		bird.y = above > below ? GameBase.getBottom(pipe) - above / 2 : GameBase.getTop(lower) + below / 2;
		untilDead();
		assertTrue(bird.collided);
		assertEquals(200, pipe.health + lower.health);
		endsOn("view.gameover");
	}

	@Test
	public void theGroundKillsTheBirdAndAKeyStartsANewGame() {
		GameLevel game = Phone.newGame();
		Phone.press();
		untilDead();
		assertTrue(GameBase.getBottom(Phone.player()) > 110000);
		endsOn("view.gameover");
		Phone.press();
		assertSame(Engine.getView("view.game"), Engine.getCurrentView());
		assertNotSame(game, Phone.game());
		assertEquals(0, Phone.game().getScore());
		assertEquals(2, Phone.player().getState());
		assertEquals(0, Phone.player().speed);
	}

	/** Makes a bird that nothing kills: it falls out of sight while the pipes keep coming. */
	private static void ghost(Actor bird) {
		bird.drawable = null;
		bird.collidable = false;
		bird.boundsMode = 1;
	}

	private static void untilDead() {
		while (Phone.player().getState() == 2) {
			Phone.frames(1);
		}
		assertEquals(3, Phone.player().getState());
	}

	/** The bird's four dying frames run before it is dead; then the view switches once. */
	private static void endsOn(String key) {
		Actor bird = Phone.player();
		long dying = Phone.game().getElapsedTime();
		while (bird.getState() == 3) {
			Phone.frames(1);
		}
		assertTrue(Phone.game().getElapsedTime() - dying >= 1200);
		assertEquals(4, bird.getState());
		assertTrue(Engine.isChangingView());
		Phone.frames(1500 / Phone.FRAME - 1);
		assertSame(Engine.getView("view.game"), Engine.getCurrentView());
		Phone.frames(1);
		assertSame(Engine.getView(key), Engine.getCurrentView());
	}

	@Test
	public void shieldTakesDamageBeforeHealth() {
		GameLevel game = Phone.newGame();
		Actor a = new Actor();
		a.health = 10;
		a.shield = 5;
		game.damage(5, a);
		assertEquals(0, a.shield);
		assertEquals(10, a.health);
		a.shield = 5;
		game.damage(8, a);
		assertEquals(0, a.shield);
		assertEquals(7, a.health);
		game.damage(7, a);
		assertEquals(0, a.health);
		assertEquals(3, a.getState());
	}

	@Test
	public void aSavedGameResumesOnceWhereItWas() {
		GameLevel game = Phone.newGame();
		Phone.press();
		Actor pipe = null;
		while (game.getScore() == 0) {
			Phone.fly(1);
		}
		Phone.fly(20);
		pipe = Phone.nextPipe(Phone.player());
		Engine.setPreference("game.resume", "true");
		GameLevel resumed = Phone.newGame();
		assertFalse(GameBase.hasSavedGame());
		assertEquals(1, resumed.getScore());
		assertEquals(game.waveIndex, resumed.waveIndex);
		assertEquals(game.getElapsedTime(), resumed.getElapsedTime());
		assertEquals(Phone.player().y, game.findActorById(0).y);
		Actor loaded = resumed.findActorById(pipe.getId());
		assertEquals(pipe.x, loaded.x);
		assertEquals(pipe.y, loaded.y);
		ghost(Phone.player());
		Phone.frames(90);
		assertTrue(loaded.x < pipe.x);
		assertEquals(2, resumed.getScore());
		assertTrue(GameBase.hasSavedGame());
		assertEquals(0, Phone.newGame().getScore());
	}

	@Test
	public void aGameResumedBeforeItsPipesCameGetsThemOnTime() {
		// The pipes of a wave come 1000 ms after it starts: at 1050 ms, as the first frame starts it.
		Phone.newGame();
		Phone.frames(10);
		Engine.setPreference("game.resume", "true");
		GameLevel resumed = Phone.newGame();
		Phone.frames(10);
		assertNull(resumed.findActorById(1));
		Phone.frames(1);
		assertTrue(resumed.findActorById(1) != null);
	}

	@Test
	public void theGameStandsStillWhileThePhoneHidesIt() throws InterruptedException {
		GameLevel game = Phone.newGame();
		Phone.press();
		Phone.frames(5);
		Actor bird = Phone.player();
		int y = bird.y;
		long time = game.getElapsedTime();
		Display display = Display.getDisplay(org.microemu.MIDletBridge.getCurrentMIDlet());
		display.setCurrent(new Form("call"));
		Thread.sleep(300);
		Phone.frames(30);
		assertEquals(y, bird.y);
		assertEquals(time, game.getElapsedTime());
		display.setCurrent(Phone.engine);
		Thread.sleep(300);
		Phone.frames(1);
		assertTrue(bird.y != y);
		assertEquals(time + Phone.FRAME, game.getElapsedTime());
	}
}
