package game;

/**
 * An actor's own motion. Nothing moves while speed is 0. Otherwise velY grows by size each update
 * up to maxFall and y moves by velY; an actor heading down (angle above 0) keeps no upward
 * velocity. x moves by scrollSpeed, which is speed percent of maxSpeed.
 */
public class ActorBehavior {

	public void update(Actor a) {
		applyPipeMotion(a);
	}

	public void applyPipeMotion(Actor a) {
		if (a.speed == 0) {
			return;
		}
		if (a.angle > 0 && a.velY < 0) {
			a.velY = 0;
		}
		a.velY = Math.min(a.velY + a.size, a.maxFall);
		a.y += a.velY;
		a.scrollSpeed = a.speed * a.maxSpeed / 100;
		a.x += a.scrollSpeed;
	}
}
