package game;

/**
 * An actor's own motion. Nothing moves while speed is 0. Otherwise y moves by velY, then velY
 * grows by gravity up to maxFall; an upward velY halves instead, so a climb lasts only while it is
 * steered. x moves by scrollSpeed, which is speed percent of maxSpeed.
 */
public class ActorBehavior {

	public void update(Actor a) {
		applyMotion(a);
	}

	public void applyMotion(Actor a) {
		if (a.speed == 0) {
			return;
		}
		a.y += a.velY;
		a.velY = a.velY < 0 ? a.velY / 2 : Math.min(a.velY + a.gravity, a.maxFall);
		a.scrollSpeed = a.speed * a.maxSpeed / 100;
		a.x += a.scrollSpeed;
	}
}
