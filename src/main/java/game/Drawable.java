package game;

/** Steers an actor once each update, before its behavior moves it. */
public interface Drawable {

	void steerActor(GameBase game, Actor a);
}
