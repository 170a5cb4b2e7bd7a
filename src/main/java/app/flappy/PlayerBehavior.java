package app.flappy;

import game.Actor;
import game.ActorBehavior;

/**
 * Moves an actor along with the target's scrolling and scores the pipes the target passes.
 */
public final class PlayerBehavior extends ActorBehavior {

	private Actor target;
	
	private final GameLevel owner;
	 

	public PlayerBehavior(GameLevel owner, Actor target) {
		this.owner = owner;
		this.target = target;
	}

	public final void applyMotion(Actor a) {

		if (target != null) {
			super.applyMotion(a);
			// Pipes move left by the target's scroll speed. A pipe scores once after passing a
			// full target width behind the target, and only while the target is in state 2.
			a.x -= target.scrollSpeed;//Align to target
			if (a.scored == 0
					&& a.x < target.x
							- GameLevel.getTotalWidth(target)
					&& target.getState() == 2) {
				owner.addScore(1);
				a.scored=1;
				
			}
		} else {
			// Without a target the x position is kept, so the base motion can only change the
			// other coordinates.
			int x = a.x;
			super.applyMotion(a);
			a.x = x;
		}
		 
	}
 
}
