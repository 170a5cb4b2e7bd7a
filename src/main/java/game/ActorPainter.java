package game;

import javax.microedition.lcdui.Graphics;

/** Draws an actor. */
public interface ActorPainter {

	void paintActor(Graphics g, GameBase game, Actor a);

	/** Draws a dying actor; false once there is nothing more to show, and it is dead. */
	boolean isActorVisible(Graphics g, GameBase game, Actor a);
}
