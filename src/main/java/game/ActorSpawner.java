package game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/** A wave: the events still to spawn, in time order, and the actors spawned so far. */
public final class ActorSpawner {

	private final GameBase game;
	private final Vector events = new Vector();
	private final Vector actors = new Vector();

	public ActorSpawner(GameBase game) {
		this.game = game;
	}

	/** Queues an event after those due at the same time or earlier. */
	public void add(String name, int time, int x, int y, String extra) {
		TimelineEvent e = new TimelineEvent();
		e.name = name;
		e.time = time;
		e.x = x;
		e.y = y;
		e.extra = extra;
		int i = events.size();
		while (i > 0 && peekEvent(i - 1).time > time) {
			i--;
		}
		events.insertElementAt(e, i);
	}

	/** Makes the actor through the game's createActor: alive, or waiting off screen (state 1). */
	public void spawn(String name, int x, int y, String extra, boolean alive) {
		Actor a = create(name, y);
		a.x = x;
		a.y = y;
		a.id = game.nextId();
		game.setState(a, alive ? 2 : 1, 0);
		actors.addElement(a);
	}

	private Actor create(String name, int y) {
		SpawnDef def = new SpawnDef();
		def.name = name;
		def.y = y;
		Actor a = game.createActor(def);
		a.type = name;
		return a;
	}

	public int pendingCount() {
		return events.size();
	}

	public TimelineEvent peekEvent(int index) {
		return (TimelineEvent) events.elementAt(index);
	}

	public void removeEvent(int index) {
		events.removeElementAt(index);
	}

	public int actorCount() {
		return actors.size();
	}

	public Actor getActor(int index) {
		return (Actor) actors.elementAt(index);
	}

	public void removeActor(int index) {
		actors.removeElementAt(index);
	}

	public void save(DataOutputStream out) throws IOException {
		out.writeInt(events.size());
		for (int i = 0; i < events.size(); i++) {
			TimelineEvent e = peekEvent(i);
			out.writeUTF(e.name);
			out.writeInt(e.time);
			out.writeInt(e.x);
			out.writeInt(e.y);
			out.writeUTF(e.extra == null ? "" : e.extra);
		}
		out.writeInt(actors.size());
		for (int i = 0; i < actors.size(); i++) {
			Actor a = getActor(i);
			out.writeUTF(a.type);
			out.writeInt(a.y);
			a.save(game, out);
		}
	}

	/** Replaces the events and actors with those save wrote. */
	public void load(DataInputStream in) throws IOException {
		events.removeAllElements();
		for (int n = in.readInt(); n > 0; n--) {
			add(in.readUTF(), in.readInt(), in.readInt(), in.readInt(), in.readUTF());
		}
		actors.removeAllElements();
		for (int n = in.readInt(); n > 0; n--) {
			Actor a = create(in.readUTF(), in.readInt());
			a.load(game, in);
			actors.addElement(a);
		}
	}
}
