package game;

/** What createActor is asked to make. */
public final class SpawnDef {

	public String name;
	public int y;
}
