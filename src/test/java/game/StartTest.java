/*
 * Launches the program at 240x320 and checks that its own start leaves the game view current, with
 * a live bird and no score.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import mobile.engine.core.app.Engine;

import org.junit.Test;

/** The program's own start. */
public class StartTest {

	@Test
	public void startShowsTheGameWithALiveBird() throws InterruptedException {
		Phone.launch("240", "320");
		assertSame(Engine.getView("view.game"), Engine.getCurrentView());
		assertEquals(2, Phone.player().getState());
		assertEquals(0, Phone.game().getScore());
		Phone.frames(1);
	}
}
