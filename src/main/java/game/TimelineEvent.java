package game;

/** An actor a wave spawns time ms after the wave starts. */
public final class TimelineEvent {

	public String name;
	public int time, x, y;
	public String extra;
}
