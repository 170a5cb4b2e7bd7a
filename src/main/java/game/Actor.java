package game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * A thing in the game world. States: 1 waits off screen, 2 alive, 3 dying, 4 dead, 5 removed.
 * Positions and extents are world units.
 */
public class Actor {

	public String type;
	public long id;
	int state;

	public int x, y, velY, speed, scrollSpeed, angle, layer, moveX;
	public int gravity, maxSpeed, maxFall;
	public int leftExtent, rightExtent, topExtent, bottomExtent;
	/** 0 culls the actor when it leaves the screen, 2 along x only, 3 along y only, 1 never. */
	public int boundsMode;
	public int health, maxHealth, shield, attackPower, scoreValue, scored;
	public boolean collidable, collided, selected;
	public Image image;

	public ActorBehavior behavior;
	public ActorPainter painter;
	public Drawable drawable;

	public final long getId() {
		return id;
	}

	public final int getState() {
		return state;
	}

	/** 2 for an alive actor that collides, 0 otherwise. */
	public final int getKind() {
		return collidable && state == 2 ? 2 : 0;
	}

	/** Writes what a resumed game needs; the rest comes from createActor. */
	public void save(GameBase game, DataOutputStream out) throws IOException {
		out.writeLong(id);
		out.writeInt(state);
		out.writeInt(x);
		out.writeInt(y);
		out.writeInt(velY);
		out.writeInt(speed);
		out.writeInt(scrollSpeed);
		out.writeInt(angle);
		out.writeInt(health);
		out.writeInt(shield);
		out.writeInt(scored);
		out.writeBoolean(selected);
	}

	public void load(GameBase game, DataInputStream in) throws IOException {
		id = in.readLong();
		state = in.readInt();
		x = in.readInt();
		y = in.readInt();
		velY = in.readInt();
		speed = in.readInt();
		scrollSpeed = in.readInt();
		angle = in.readInt();
		health = in.readInt();
		shield = in.readInt();
		scored = in.readInt();
		selected = in.readBoolean();
	}
}
