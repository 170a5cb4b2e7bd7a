package mobile.engine.core.app;

/** Something the phone can pause: the current view. */
public interface Pausable {

	boolean isPaused();
}
