/*
 * Paints an actor's looping frames, chosen by the game's elapsed time, and plays death frames once
 * for a dying actor; each image is centred on its screen position.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Draws an actor's frames, each for a number of ms, centred on its screen position. */
public final class FrameAnimation implements ActorPainter {

	private final Image[] frames;
	private final int frameTime;
	private Image[] deathFrames;
	private int deathFrameTime;
	/**
	 * Stays -1 until the first death frame is drawn; then holds the elapsed time of that call.
	 */
	private long deathStart = -1;

	public FrameAnimation(Image[] frames, int ms) {
		this.frames = frames;
		this.frameTime = ms;
	}

	/** The frames a dying actor shows, once each. */
	public void setDeathFrames(Image[] frames, int ms) {
		deathFrames = frames;
		deathFrameTime = ms;
	}

	public void paintActor(Graphics g, GameBase game, Actor a) {
		// With 100 ms frames and three images, 450 ms elapsed gives 450 / 100 = 4, then 4 % 3 = 1.
		draw(g, game, a, frames[(int) (game.getElapsedTime() / frameTime % frames.length)]);
	}

	public boolean isActorVisible(Graphics g, GameBase game, Actor a) {
		if (deathFrames == null) {
			return false;
		}
		if (deathStart < 0) {
			deathStart = game.getElapsedTime();
		}
		int frame = (int) ((game.getElapsedTime() - deathStart) / deathFrameTime);
		if (frame >= deathFrames.length) {
			return false;
		}
		draw(g, game, a, deathFrames[frame]);
		return true;
	}

	private static void draw(Graphics g, GameBase game, Actor a, Image image) {
		int[] p = game.toScreenPosition(a);
		g.drawImage(image, p[0], p[1], Graphics.HCENTER | Graphics.VCENTER);
	}
}
