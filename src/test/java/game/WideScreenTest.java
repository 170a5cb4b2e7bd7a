/*
 * Launches at 320x240, runs 40 frames (2000 ms), then checks the x gap between the upper pipes
 * with ids 1 and 3.
 */
package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A 320-wide screen uses its own tuning. */
public class WideScreenTest {

	@Test
	public void pipePairsAreCloserOnA320WideScreen() throws InterruptedException {
		Phone.launch("320", "240");
		Phone.frames(40);
		assertEquals(30000, Phone.game().findActorById(3).x - Phone.game().findActorById(1).x);
	}
}
