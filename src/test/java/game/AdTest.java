package game;

import static org.junit.Assert.assertEquals;

import mobile.engine.core.app.Engine;

import org.junit.Test;

/** One launch, seven games: the first and every sixth after it end on the ad view. */
public class AdTest {

	@Test
	public void theFirstGameAndEverySixthAfterItEndOnTheAdView() throws InterruptedException {
		Phone.launch("240", "320");
		String ends = "";
		for (int game = 1; game <= 7; game++) {
			Phone.press();
			while (Engine.getCurrentView() == Engine.getView("view.game")) {
				Phone.frames(1);
			}
			ends += Engine.getCurrentView() == Engine.getView("view.ad-level") ? "A" : "O";
			// A key on the view ends it: the next game starts.
			Phone.frames(5);
			Phone.press();
		}
		assertEquals("AOOOOOA", ends);
	}
}
