/*
 * Runs a touch- and key-driven actor game world on the MIDP Canvas and Graphics APIs. start sets
 * up scale, controls and either a resumed save or a new game. updateWorld then advances waves from
 * an ActorSpawner timeline, turns input into a direction from -100 to 100, and culls, steers and
 * collides actors. paint draws actors, a field of scrolling dots and the on-screen controls.
 * Subclasses supply waves and actors through createWave and createActor and hook in through the
 * empty on/paint methods. A save is a timestamp followed by fields that saveState writes and
 * loadState must read back in exactly the same order.
 */
package game;

import mobile.engine.core.app.Engine;
import mobile.engine.core.app.Pausable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class GameBase {

    protected int playerLives;
    protected int bonusMultiplier;
    protected int comboCount;
    protected int hitCount;

  /**
   * Input scheme: 1 steers the selected actor toward the touch point, 2 draws a virtual stick, 4
   * uses left/right screen halves, and 5 (set by setSelected) makes the first drag of a gesture
   * count as an action press.
   */
  private int controlMode = 1;

  /**
   * One record name shared by save, hasSavedGame and loadGame; start deletes it after reading, so
   * a save is resumed at most once.
   */
  private static final String saveKey = Engine.appName + "_mission";

  /**
   * Pixels per paint that each background dot moves; particleCount is the number of dots.
   */
  private int scrollSpeed = 0;
  private int particleCount = 0;
  
  /**
   * Null until the first paint allocates and scatters the dots.
   */
  private int[] particleX;
  private int[] particleY;


  /**
   * Wave event times are compared against elapsedTime minus lastSpawnTime.
   */
  long elapsedTime;

  /**
   * Source of actor ids; it is saved so ids keep rising after a resume.
   */
  private long idCounter;
 
  /**
   * Maps a base name to a complete set of ten digit images; partial sets are never stored.
   */
  private static Hashtable imageCache = new Hashtable();
  private static Image[] digitImages = null;

  /**
   * World width is fixed at 100000 units, matching computeScale. limitY is the world height: on an
   * unmirrored 240x320 screen, scale is 100000/240 ≈ 416.67, so limitY = 133333.
   */
  public static int limitX = 100000;
  public static int limitY;
  private static int digitWidth = 0;
  private static int digitHeight = 0;

  /**
   * Actors added by spawnActor or by loadState, kept apart from the current wave's own actors.
   */
  private Vector actors = new Vector();
  /**
   * Reused spawn description; resetTemplate clears it before each use.
   */
  SpawnDef template = new SpawnDef();
  private long lastSpawnTime;
  /**
   * Number of waves to play: 0 turns wave handling off, -1 plays waves endlessly.
   */
  private int waveCount;
  
  protected int waveIndex;
  private ActorSpawner timeline;
  /**
   * Set after the last wave ends, so updateWorld does not restart at wave 0.
   */
  private boolean waveDone;

  private Image stickImage;
  private Image xAxisImage;
  private Image yAxisImage;
  private Image leftImage;
  private Image rightImage;

  /**
   * Position of the stick bars, placed by start against the bottom-right corner.
   */
  private int xAxisLeft;
  private int yAxisTop;
  private int xAxisWidth;
  private int yAxisHeight;
  private int stickRadius;

  /**
   * Last pointer position in screen pixels; in mode 2 it is also where the stick is drawn.
   */
  private int touchX;
  private int touchY;
  /**
   * 100 divided by the bar image size, e.g. a 200-pixel bar gives 0.5.
   */
  private double xAxisScale;
  private double yAxisScale;

  private boolean touchActive;
  
  /**
   * Actor steered by touch in mode 1, whose moveX also picks which mode 4 button is drawn again.
   */
  private Actor selectedActor;

  private int dirY;
  /**
   * True for one updateWorld after the fire key or a mode 5 drag; cleared at its end.
   */
  private boolean actionPressed;

  /**
   * World units per screen pixel along the main axis.
   */
  private double scale;
  private int offsetX;
  private int offsetY;
  
  /**
   * Swaps the main axis to the screen height, rotates key directions and makes the dots scroll
   * left.
   */
  private boolean mirrored;
  private int dirX;
  /**
   * Keeps a mode 5 drag from firing more than once before the pointer is released.
   */
  private boolean tapConsumed;

  protected void onUpdate() {
} 

  protected void paintBackground(Graphics g) {
} 

  protected void paintOverlay(Graphics g) {
}

  protected void onNewGame() {
 } 
  /**
   * Shown states: 1 waiting off screen, 2 alive, 3 dying, 4 dead, 5 removed. Only the move to 4
   * adds the actor's scoreValue, so removal by culling scores nothing.
   */
  protected void setState(Actor actor, int newState, int oldState) {
    actor.state = newState;
    
    if (newState == 4) { //adds to score when killed.
      addScore(actor.scoreValue);
    }
  }

 /**
  * Each actor damages the other with its own attackPower; the collided flags are cleared again at
  * the start of each actor's next update.
  */
 protected void handleCollision(Actor actor, Actor other) {
    actor.collided = true;
    other.collided = true;
    damage(actor.attackPower, other);
    damage(other.attackPower, actor);
  }



  protected void onReset() {
} 

  /**
   * updateWorld calls methods on the returned spawner, so a subclass that sets a non-zero
   * waveCount must return one here.
   */
  protected ActorSpawner createWave(int waveIndex) {
    return null;
  }

  /**
   * spawnActor and loadState use the result directly, so every type name they pass needs an actor
   * back.
   */
  protected Actor createActor(SpawnDef template) {
    return null;
  }


/**
 * The write order is the save format: loadState reads these fields in the same order, so a new
 * field must be added at the same position in both. Each actor is written as its type name then
 * its own data, and the timeline as a presence flag then its data.
 */
protected void saveState(DataOutputStream out) throws IOException {
    out.writeLong(idCounter);
    out.writeInt(score);
    out.writeInt(controlMode);
    out.writeLong(elapsedTime);
    out.writeLong(lastSpawnTime);
    out.writeInt(waveCount);
    out.writeInt(waveIndex);
    out.writeBoolean(waveDone);
    out.writeInt(dirX);
    out.writeInt(dirY);
    out.writeBoolean(actionPressed);
    out.writeInt(xAxisLeft);
    out.writeInt(yAxisTop);
    out.writeInt(xAxisWidth);
    out.writeInt(yAxisHeight);
    out.writeInt(stickRadius);
    out.writeInt(touchX);
    out.writeInt(touchY);
    out.writeDouble(xAxisScale);
    out.writeDouble(yAxisScale);
    out.writeInt(offsetX);
    out.writeInt(offsetY);
    out.writeInt(particleCount);
    out.writeInt(scrollSpeed);
    out.writeBoolean(mirrored);
    out.writeInt(actors.size());


	for (int i = 0; i < actors.size(); i++) {
      Actor a = (Actor) actors.elementAt(i);
      // The type goes first so loadState can hand it to createActor before the actor reads the
      // rest.
      out.writeUTF(a.type);
      a.save(this, out);
    }

    out.writeBoolean(timeline != null);
    if (timeline != null) {
      timeline.save(out);
    }
  }
  protected void loadState(DataInputStream in) throws IOException {
    idCounter = in.readLong();
    score = in.readInt();
    controlMode = in.readInt();
    elapsedTime = in.readLong();
    lastSpawnTime = in.readLong();
    waveCount = in.readInt();
    waveIndex = in.readInt();
    waveDone = in.readBoolean();
    dirX = in.readInt();
    dirY = in.readInt();
    actionPressed = in.readBoolean();
    xAxisLeft = in.readInt();
    yAxisTop = in.readInt();
    xAxisWidth = in.readInt();
    yAxisHeight = in.readInt();
    stickRadius = in.readInt();
    touchX = in.readInt();
    touchY = in.readInt();
    xAxisScale = in.readDouble();
    yAxisScale = in.readDouble();
    offsetX = in.readInt();
    offsetY = in.readInt();
    particleCount = in.readInt();
    scrollSpeed = in.readInt();
    mirrored = in.readBoolean();
    // The scale depends on mirrored, so it is rebuilt only after mirrored has been read.
    computeScale(getAxisLength());
    limitY = (int)(scale * getCrossLength());

    // The only place the mode 4 button images are loaded.
    if (controlMode == 4) {
      leftImage = Engine.loadImage("control_left.png");
      rightImage = Engine.loadImage("control_right.png");
    }

	    int count = in.readInt();
    // The current list is cleared so resumed actors replace, rather than join, any made by
    // onReset.
    actors.removeAllElements();

for (int idx = 0; idx < count; idx++) {
      resetTemplate();
      template.name = in.readUTF();

      Actor a = createActor(template);
      a.load(this, in);

      actors.addElement(a);

      // Only the flag is saved, so the selectedActor reference is rebuilt from whichever loaded
      // actor has it set.
      if (a.selected) {
        selectedActor = a;
      }
    }
    boolean hasTimeline = in.readBoolean();

    if (timeline != null) {
      timeline = null;
    }

    if (hasTimeline) {
      // The wave is recreated from the saved waveIndex, then its saved progress is read over it.
      timeline = createWave(waveIndex);
      timeline.load(in);
    }
  }

  protected void onTick() {
}

  public final void tick() {
    onTick();
  }

  /**
   * Order matters: wave fields are cleared before onReset, the scale is set before loading or
   * onNewGame, and the control images are measured before setupControls places the stick.
   */
  public final void start() {
    mirrored = false;

    loadImages("num");

    timeline = null;

    waveCount = 0;
    waveIndex = 0;
    waveDone = false;
   
	 onReset();

    computeScale(getAxisLength());
    limitY = (int)(scale * getCrossLength());

    // A non-empty "game.resume" preference chooses the saved game over a new one.
    boolean resumeGame = Engine.getPreference("game.resume", "").length() > 0;

if (resumeGame) {
      loadGame();
    } else {
      Engine.getPreference("game.mission", "");
	
	      onNewGame();
    }

    // The record is deleted whether or not loading succeeded.
    Engine.deleteRecord(saveKey);

    stickImage = Engine.loadImage("/control_stick.png");
    xAxisImage = Engine.loadImage("/control_x_axis.png");
   yAxisImage = Engine.loadImage("/control_y_axis.png");

    // A missing image leaves the matching size and scale at its current value.
    if (xAxisImage != null) {
      xAxisWidth = xAxisImage.getWidth();
      xAxisScale = 100 / (double) xAxisWidth;
    }

    if (yAxisImage != null) {
      yAxisHeight = yAxisImage.getHeight();
      yAxisScale = 100 / (double) yAxisHeight;
    }

    if (stickImage != null) {
      stickRadius = stickImage.getWidth() / 2;
    }

    // E.g. screen width 240, stickRadius 10 and a 100-pixel bar gives xAxisLeft 130.
    xAxisLeft = Engine.screenWidth - stickRadius - xAxisWidth;
    yAxisTop = Engine.screenHeight - stickRadius - yAxisHeight;

    setupControls();

    // The first wave's event times are measured from here; a resumed game keeps its loaded time.
    if (!resumeGame) {
      lastSpawnTime = elapsedTime;
    }
  }
 /**
  * Each update runs these steps in order: move through waves, spawn due events, turn touch into
  * direction, update wave actors, update own actors with collisions, call onUpdate, then clear the
  * action press.
  */
 protected final void updateWorld() {
	      // a wave count of -1 means endless waves
	      if (waveCount > 0 || waveCount == -1) {
      // The first wave is created lazily, and only until the last wave has finished.
      if (timeline == null) {
        if (!waveDone) {
          waveIndex = 0;
          timeline = createWave(waveIndex);
          lastSpawnTime = elapsedTime;
        }
      } else {
        // A wave ends once it has no pending events and no actors; then the next one starts its
        // clock, or waveDone is set.
        if (timeline.pendingCount() == 0 && timeline.actorCount() == 0) {
          timeline = null;
          waveIndex++;

          if ((waveIndex < waveCount) || (waveCount == -1)) {
            timeline = createWave(waveIndex);
            lastSpawnTime = elapsedTime;
          } else {
            waveDone = true;
          }
        }
      }
    }

    if (timeline != null) {
      // Events are taken from the front only while they are due, so they must be in time order.
      // E.g. with events at 0, 500 and 1000 and elapsed 600, two spawn this update.
      long elapsed = elapsedTime - lastSpawnTime;

      while (timeline.pendingCount() > 0) {

        TimelineEvent event = timeline.peekEvent(0);

        if (event == null) {
          continue;
        }

        if (elapsed >= event.time) {
          timeline.spawn(event.name, event.x,
              event.y, event.extra, false);
          timeline.removeEvent(0);
        } 
	else {
          break;
        }
      }
    }

    // A touch within 20 pixels of the selected actor on either axis stops it, so it does not
    // jitter around the finger.
    if (controlMode == 1) {
      if (touchActive && selectedActor != null) {
        int[] screen = toScreenPosition(selectedActor);

        int dx = touchX - screen[0];
        int dy = touchY - screen[1];

        if (dx < 0) {
          dx = -dx;
        }

        if (dy < 0) {
          dy = -dy;
        }

        if (dx > 20 || dy > 20) {
          int[] p = toWorldPoint(touchX, touchY);

          if (selectedActor != null) {
            int dx2 = p[0] - selectedActor.x;
            int dy2 = p[1] - selectedActor.y;

            int adx = dx2;
            int ady = dy2;

            if (adx < 0) {
              adx = -adx;
            }

            if (ady < 0) {
              ady = -ady;
            }

            // the dominant axis gets full speed, the other is scaled to it
            if (adx == ady) {
              if (dx2 < 0) {
                dirX = -100;
              } else {
                dirX = 100;
              }

              if (dy2 < 0) {
                dirY = -100;
              } else {
                dirY = 100;
              }
            } else if (adx > ady) {
              if (dx2 < 0) {
                dirX = -100;
              } else {
                dirX = 100;
              }

              // E.g. dx2 = 400 and dy2 = -100 give dirX = 100 and dirY = -100 * 100 / 400 = -25.
              dirY = dy2 * 100 / adx;
            } else {
              if (dy2 < 0) {
                dirY = -100;
              } else {
                dirY = 100;
              }

              dirX = dx2 * 100 / ady;
            
			}
          }
        } else {
          dirX = 0;
          dirY = 0;
        }
      }
    } else if (controlMode == 4) {
      // A touch on the midpoint, or no touch, leaves dirX unchanged; mirrored splits along touchY
      // at half the screen height.
      if (touchActive) {
        if (mirrored) {
          int sc = Engine.screenHeight >> 1;

          if (touchY < sc) {
            dirX = -100;
          } else if (touchY > sc) {
            dirX = 100;
          }
        } else {
          int sc = getAxisLength() >> 1;

          if (touchX < sc) {
            dirX = -100;
          } else if (touchX > sc) {
            dirX = 100;
          }
        }
            }
    }

    // Wave actors are reset, removed, promoted from state 1 to 2 once on screen, culled, steered
    // and updated.
    if (timeline != null) {
      for (int idx = 0; idx < timeline.actorCount(); idx++) {
        Actor actor = timeline.getActor(idx);

        if (actor == null) {
	          continue;
        }
 actor.collided = false;

        // states 4 and 5: dead or removed
        if (actor.state == 4 || actor.state == 5) {
          timeline.removeActor(idx);
          // Stepping back keeps the actor that shifted into this index from being skipped.
          idx--;
        } else {
          if (actor.state == 1 && isOnScreen(actor)) {
            setState(actor, 2, 1);
          }

          cullActor(actor);

          if (actor.drawable != null) {
            actor.drawable.steerActor(this, actor);
          }

          if (actor.behavior != null) {
            actor.behavior.update(actor);
          }
        }
      }
    }

    // Own actors follow the same steps, but state 1 is not promoted here.
    for (int idx = 0; idx < actors.size(); idx++) {
      Actor actor = getActorAt(idx);

      if (actor == null) {
       continue;
      }

      actor.collided = false;

      if (actor.state == 4 || actor.state == 5) {
        actors.removeElementAt(idx);
        idx--;
      } else {
        cullActor(actor);

        if (actor.drawable != null) {
          actor.drawable.steerActor(this, actor);
        }

        if (actor.behavior != null) {
          actor.behavior.update(actor);
        }

        // collide actors of kind 2 with those of the current wave
        if (actor.getKind() == 2 && timeline != null) {
          for (int idx2 = 0; idx2 < timeline.actorCount(); idx2++) {
            Actor other = timeline.getActor(idx2);

            if (other == null) {
	              continue;
            }

            if (other.getKind() != 2) {
              continue;
            }

            // The boxes overlap if any corner of one lies strictly inside the other, so boxes that
            // only share an edge do not collide.
            if (!containsPoint(getLeft(actor), getTop(actor), other) &&
                !containsPoint(getLeft(actor), getBottom(actor), other) &&
                !containsPoint(getRight(actor), getTop(actor), other) &&
                !containsPoint(getRight(actor), getBottom(actor), other) &&
                !containsPoint(getLeft(other), getTop(other), actor) &&
                !containsPoint(getLeft(other), getBottom(other), actor) &&
                !containsPoint(getRight(other), getTop(other), actor) &&
                !containsPoint(getRight(other), getBottom(other), actor)) {
              continue;
            }

            handleCollision(actor, other);
          }
        }
      }
    }

    // onUpdate runs before actionPressed is cleared, so the hook still sees this update's press.
    onUpdate();

    actionPressed = false;
  }
  /**
   * Post-increment: the first id is 0 unless a save restored a higher counter.
   */
  protected final long nextId() {
    return idCounter++;
  }
  /**
   * Draw order, back to front: background, wave actors, own actors, dots, overlay, then the
   * controls.
   */
  protected final void paint(Graphics g) {
    paintBackground(g);

    if (timeline != null) {
      for (int idx = 0; idx < timeline.actorCount(); idx++) {
        Actor actor = timeline.getActor(idx);

        if (actor == null) {
	          continue;
        }

        // state 3: dying
        if (actor.state == 3) {

          // A dying actor is drawn by isActorVisible until it reports it is no longer visible, then
          // moves to state 4, which adds its score.
          if (!actor.painter.isActorVisible(g, this, actor)) {
            killActor(actor, false);
          }
        } else {
          actor.painter.paintActor(g, this, actor);
        }
      }
      }

    for (int idx = 0; idx < actors.size(); idx++) {
      Actor actor = getActorAt(idx);

      if (actor == null || actor.painter == null) {
        continue;
      }

      if (actor.state == 3) {

        if (!actor.painter.isActorVisible(g, this, actor)) {
          killActor(actor, false);
        }
      } else {
        actor.painter.paintActor(g, this, actor);
       }
    }
    
	 // Sized once from particleCount as it stands at the first paint; later changes do not resize
	 // it.
	 if (particleX == null) {
      particleX = new int[particleCount];
      particleY = new int[particleCount];

      for (int i = 0; i < particleX.length; i++) {
        particleX[i] = Engine.randomInt(Engine.screenWidth);
        particleY[i] = Engine.randomInt(Engine.screenHeight);
      }
    }
    boolean updateParticles = true;
    // While the current view is paused, the dots are still drawn but do not move.
    Pausable pausable = Engine.getCurrentView();

    if (pausable != null) {
      updateParticles = !pausable.isPaused();
    }

    g.setColor(0xc4, 0xc4, 0xc4);

    for (int i = 0; i < particleX.length; i++) {
      g.drawLine(particleX[i], particleY[i], particleX[i], particleY[i]);

      if (updateParticles) {
        // A dot leaving the screen wraps to the opposite edge at a fresh random cross position.
        if (mirrored) {
          particleX[i] -= scrollSpeed;

          if (particleX[i] < 0) {
            particleX[i] = Engine.screenWidth + 1;
            particleY[i] = Engine.randomInt(Engine.screenHeight);
          }
        } else {
          particleY[i] += scrollSpeed;

          if (particleY[i] > Engine.screenHeight) {
            particleX[i] = Engine.randomInt(Engine.screenWidth);
            particleY[i] = -1;
          }
        }
      }
    }

	    paintOverlay(g);

    // Mode 2 draws both bars through the touch point and the stick on top of it.
    if (controlMode == 2) {
      g.drawImage(xAxisImage, xAxisLeft, touchY, Graphics.VCENTER | Graphics.LEFT);
      g.drawImage(yAxisImage, touchX, yAxisTop, Graphics.TOP | Graphics.HCENTER);
      g.drawImage(stickImage, touchX, touchY, Graphics.VCENTER | Graphics.HCENTER);
    } else if (controlMode == 4) {
      if (leftImage != null) {
        g.drawImage(leftImage, 0, Engine.screenHeight / 2,
            Graphics.VCENTER | Graphics.LEFT);

        if (selectedActor != null && selectedActor.moveX < 0) {
          g.drawImage(leftImage, 0, Engine.screenHeight / 2,
              Graphics.VCENTER | Graphics.LEFT);
        }
      }

      if (rightImage != null) {
        g.drawImage(rightImage, Engine.screenWidth, Engine.screenHeight / 2,
            Graphics.VCENTER | Graphics.RIGHT);

        if (selectedActor != null && selectedActor.moveX > 0) {
          g.drawImage(rightImage, Engine.screenWidth, Engine.screenHeight / 2,
              Graphics.VCENTER | Graphics.RIGHT);
        }
      }
    }
  }

  // removes alive actors that left their bounds: mode 0 checks the whole
  // screen, 2 only the x axis, 3 only the y axis; other modes are never culled
  private void cullActor(Actor actor) {
    // Only alive actors are culled. E.g. a boundsMode 2 actor spanning x = -50 to -10 fails
    // getRight >= 0 and is marked removed.
    if (actor.state != 2 || actor.boundsMode == 1) {
      return;
    }

    if (actor.boundsMode == 0) {
      if (isOnScreen(actor)) {
        return;
      }
    } else if (actor.boundsMode == 2) {
      if (getLeft(actor) <= limitX && getRight(actor) >= 0) {
        return;
      }
    } else if (actor.boundsMode == 3) {
      if (getTop(actor) <= limitY && getBottom(actor) >= 0) {
        return;
      }
    } else {
      return;
    }

    markRemoved(actor);
  }

  /**
   * Strict comparisons: a point on the box edge is outside.
   */
  private boolean containsPoint(int px, int py, Actor actor) {
    if (px > getLeft(actor) && px < getRight(actor) && py > getTop(actor) &&
        py < getBottom(actor)) {
      return true;
    }

    return false;
  }

  protected final void resetTemplate() {
    template.name = "";
    template.y = 0;
  } 

  /**
   * E.g. an axis of 240 pixels gives 416.67 world units per pixel, so the full axis is 100000
   * units.
   */
  private void computeScale(int axisLength) {
    scale = 100000.0 / axisLength;
  }

  /**
   * Also runs on pointer release: modes 1 and 4 forget the touch and stop, mode 2 recentres the
   * stick, and other modes are left as they are.
   */
  private void setupControls() {
    if (controlMode == 1) {
      resetTouch();
    } else if (controlMode == 2) {
      touchX = xAxisLeft + (xAxisWidth / 2);
      touchY = yAxisTop + (yAxisHeight / 2);
      dirX = 0;
      dirY = 0;
    } else if (controlMode == 4) {
      resetTouch();
    }
  }

  private void resetTouch() {
    touchX = 0;
    touchY = 0;
    dirX = 0;
    dirY = 0;

    touchActive = false;
  }

  /**
   * Endless waves; the difficulty argument is not read here.
   */
  public final void setInfiniteWaves(int difficulty) {
    waveCount = -1;
}

  /**
   * Inclusive bounds, so a partly visible actor counts as on screen.
   */
  private boolean isOnScreen(Actor actor) {
    if (getLeft(actor) <= limitX && getTop(actor) <= limitY && getRight(actor) >= 0 &&
        getBottom(actor) >= 0) {
      return true;
    }

    return false;
  }

  /**
   * The box runs from x - leftExtent to x + rightExtent and from y - topExtent to y +
   * bottomExtent.
   */
  public static int getTotalWidth(Actor actor) {
    return actor.leftExtent + actor.rightExtent;
  }

  private static int getLeft(Actor actor) {
    return actor.x - actor.leftExtent;
  }

  private static int getRight(Actor actor) {
    return actor.x + actor.rightExtent;
  }

  public static int getBottom(Actor actor) {
    return actor.y + actor.bottomExtent;
  }

  public static int getTop(Actor actor) {
    return actor.y - actor.topExtent;
  }

  /**
   * E.g. a 32-pixel image at scale 416.67 gives 13333 world units, so each extent is 6666.
   */
  public final void setSizeFromImage(Actor actor, Image image) {
    int w = scale(image.getWidth());
    int h = scale(image.getHeight());

    actor.leftExtent = w / 2;
    actor.rightExtent = actor.leftExtent;
    actor.bottomExtent = h / 2;
    actor.topExtent = actor.bottomExtent;
  }

  /**
   * Switches to mode 5 for good; setupControls leaves that mode alone.
   */
  public final void setSelected(int moveSpeed, Actor actor) {
    controlMode = 5;

    selectedActor = actor;
    selectedActor.selected = true;
  }

  public final int getDirX() {
    return dirX;
  }

  public final int getDirY() {
    return dirY;
  }

  public final boolean isActionPressed() {
    return actionPressed;
  }

  /**
   * E.g. shield 10 and damage 15 leave shield -5, so health loses 5 and shield goes back to 0. A
   * hit that exactly empties the shield costs no health.
   */
  public final void damage(int damage, Actor actor) {
    if (actor.shield > 0) {
      actor.shield -= damage;
      // The shield took the hit; only what it could not hold (a negative shield) reaches health.
      damage = 0;
    }

    if (actor.shield <= 0) {
      if (actor.shield < 0) {
        actor.health -= -actor.shield;
        actor.shield = 0;
      } else {
        actor.health -= damage;
      }

      if (actor.health <= 0) {
        killActor(actor, true);
      }
    }
  }

  /**
   * With animate, the actor enters state 3 and is drawn by isActorVisible until it reports it is
   * gone; without it, it goes straight to state 4 and scores.
   */
  private void killActor(Actor actor, boolean animate) {
    if (animate) {
      setState(actor, 3, actor.state);
    } else {
      setState(actor, 4, actor.state);
    }
  }

  private void markRemoved(Actor actor) {
    setState(actor, 5, actor.state);
  }

  private Actor getActorAt(int index) {
    return (Actor) actors.elementAt(index);
  }

  /**
   * Own actors are searched before the wave's; null is returned when neither holds the id.
   */
  public final Actor findActorById(long id) {
    Actor result = null;

    for (int i = 0; i < actors.size(); i++) {
      Actor actor = (Actor) actors.elementAt(i);

      if (actor != null) {
        if (actor.id == id) {
          result = actor;
          break;
        }
      }
    }

    if (result == null && timeline != null) {
      for (int i = 0; i < timeline.actorCount(); i++) {
        Actor actor = timeline.getActor(i);

        if (actor == null) {
          continue;
        }

        if (actor.id == id) {
          return actor;
        }
      }
    }

    return result;
  }

  /**
   * Spawned actors skip state 1 and start alive at the given world position with a fresh id.
   */
  public final Actor spawnActor(String type, int x, int y, String delay) {
    resetTemplate();

    template.name = type;
    template.y = y;

    Actor actor = createActor(template);

    actor.type = type;
    actor.x = x;
    actor.y = y;
    actor.image = null;
    actor.id = nextId();

    setState(actor, 2, 0);
    actors.addElement(actor);

    return actor;
  }

  /**
   * Loads "/<base>_0.png" to "/<base>_9.png". If any image is missing, nothing is cached,
   * digitImages becomes null and drawNumber draws nothing; on success the digit size is taken from
   * image 0.
   */
  public static boolean loadImages(String baseName) {
    Image[] images = (Image[]) imageCache.get(baseName);

    if (images == null) {

    
		images = new Image[10];

      for (int i = 0; i < images.length; i++) {
        images[i] = Engine.loadImage("/" + baseName + "_" + i + ".png");

        if (images[i] == null) {
          images = null;
          break;
        }
      }

      if (images != null) {
        imageCache.put(baseName, images);
      } else {
        digitImages = null;
        return false;
      }
    }

    digitImages = images;
    digitWidth = images[0].getWidth();
    digitHeight = images[0].getHeight();
    return true;
  }

  /**
   * The digits are centred on the point. E.g. "123" with 8-pixel digits at centerX 100 starts at
   * left 88. A minus sign draws nothing but still takes a digit's width.
   */
  public static void drawNumber(Graphics g, int number, int centerX, int centerY, int anchor) {
    if (digitImages == null) {
	      return;
    }

    String text = String.valueOf(number);

    int totalWidth = digitWidth * text.length();
    int totalHeight = digitHeight;
    int left = centerX - totalWidth / 2;
    int top = centerY - totalHeight / 2;

    for (int i = 0; i < text.length(); i++) {
      char ch = text.charAt(i);

      switch (ch) {
       case '0':
          g.drawImage(digitImages[0], left, top, Graphics.TOP | Graphics.LEFT);
          break;

        case '1':
          g.drawImage(digitImages[1], left, top, Graphics.TOP | Graphics.LEFT);
          break;

        case '2':
          g.drawImage(digitImages[2], left, top, Graphics.TOP | Graphics.LEFT);
          break;

        case '3':
          g.drawImage(digitImages[3], left, top, Graphics.TOP | Graphics.LEFT);
          break;

        case '4':
          g.drawImage(digitImages[4], left, top, Graphics.TOP | Graphics.LEFT);
          break;

        case '5':
          g.drawImage(digitImages[5], left, top, Graphics.TOP | Graphics.LEFT);
          break;

        case '6':
          g.drawImage(digitImages[6], left, top, Graphics.TOP | Graphics.LEFT);
          break;

        case '7':
          g.drawImage(digitImages[7], left, top, Graphics.TOP | Graphics.LEFT);
          break;

        case '8':
          g.drawImage(digitImages[8], left, top, Graphics.TOP | Graphics.LEFT);
          break;

        case '9':
          g.drawImage(digitImages[9], left, top, Graphics.TOP | Graphics.LEFT);
          break;
      }

      left += digitWidth;
    }
  }

  private int score;

  public final void addScore(int amount) {
    score += amount;
  }

  public final int getScore() {
    return score;
  }

  /**
   * Keys are compared with the Canvas direction constants. When mirrored, up/down drive dirX and
   * left/right drive dirY reversed; mode 4 ignores the vertical axis.
   */
  public final void onKeyPressed(int keyCode) {
    

    if (mirrored) {
      if (Canvas.UP == keyCode) {
        dirX = -100;
      }

      if (Canvas.DOWN == keyCode) {
        dirX = 100;
      }

      if (controlMode != 4) {
        if (Canvas.LEFT == keyCode) {
          dirY = 100;
        }

        if (Canvas.RIGHT == keyCode) {
          dirY = -100;
        }
      }
    } else {
      if (Canvas.LEFT == keyCode) {
        dirX = -100;
      }

      if (Canvas.RIGHT == keyCode) {
        dirX = 100;
      }

      if (controlMode != 4) {
        if (Canvas.UP == keyCode) {
          dirY = -100;
        }

        if (Canvas.DOWN == keyCode) {
          dirY = 100;
        }
      }
    }

    if (Canvas.FIRE == keyCode) {
      actionPressed = true;
    }
  }

  /**
   * Releasing a key zeroes its whole axis, even if the opposite key is still held.
   */
  public final void onKeyReleased(int keyCode) {
    if (mirrored) {
      if (Canvas.UP == keyCode) {
        dirX = 0;
      }

      if (Canvas.DOWN == keyCode) {
        dirX = 0;
      }

      if (Canvas.LEFT == keyCode) {
        dirY = 0;
      }

      if (Canvas.RIGHT == keyCode) {
        dirY = 0;
      }
    } else {
      if (Canvas.LEFT == keyCode) {
        dirX = 0;
      }

      if (Canvas.RIGHT == keyCode) {
        dirX = 0;
      }

      if (Canvas.UP == keyCode) {
        dirY = 0;
      }

      if (Canvas.DOWN == keyCode) {
        dirY = 0;
      }
    }
  }

  public final void onPointerPressed(int x, int y) {
    touchActive = true;

    touchX = x;
    touchY = y;
  }

  /**
   * In mode 5 only the first drag of a gesture raises actionPressed; onPointerReleased re-arms it.
   */
  public final void onPointerDragged(int x, int y) {
    touchActive = true;
    touchX = x;
    touchY = y;

    if (controlMode == 5 && !tapConsumed) {
      tapConsumed = true;
      actionPressed = true;
    }
  }

  /**
   * Release resets the controls through setupControls, so modes 1 and 4 stop moving.
   */
  public void onPointerReleased(int x, int y) {
    setupControls();
    tapConsumed = false;
  }

   /**
    * The leading timestamp is skipped by loadGame. Any exception is swallowed, so a failed save
    * goes unreported.
    */
   public final void save() {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    DataOutputStream dataOut = new DataOutputStream(out);

    try {
      dataOut.writeLong(System.currentTimeMillis());

      saveState(dataOut);

      byte[] data = out.toByteArray();

      Engine.saveRecord(saveKey, data);
    } catch (Exception e) {
    }
  }

  public static boolean hasSavedGame() {
    boolean hasGame = false;

    try {
      byte[] data = Engine.loadRecord(saveKey);

      if (data != null) {
        hasGame = true;
      }
    } catch (Exception e) {
    }

    return hasGame;
  }

  /**
   * Returns false on a missing record or a read error; start does not check the result.
   */
  private boolean loadGame() {
    byte[] data = Engine.loadRecord(saveKey);
    boolean success = false;

    if (data != null) {
      ByteArrayInputStream in = new ByteArrayInputStream(data);
      DataInputStream dataIn = new DataInputStream(in);

      try {
        dataIn.readLong();

        loadState(dataIn);

      success = true;
        
      } catch (Exception e) {
        success = false;
      }
    }

    return success;
  }

  public final long getElapsedTime() {
    return elapsedTime;
  }

  /**
   * World to screen: divide by scale and add the offset. Mirrored on a landscape screen rotates
   * the point, e.g. (50, 30) on a 320-wide screen becomes (290, 50).
   */
  public final int[] toScreenPosition(Actor actor) {
    int[] result = new int[2];

    result[0] = (int) (actor.x / scale) + offsetX;
    result[1] = (int) (actor.y / scale) + offsetY;

    if (mirrored && Engine.screenWidth > Engine.screenHeight) {
      int temp = result[0];

      result[0] = Engine.screenWidth - result[1];
      result[1] = temp;
    }

    return result;
  }

  /**
   * Screen to world: undoes the mirrored rotation, then multiplies by scale; the offsets are not
   * applied.
   */
  public final int[] toWorldPoint(int x, int y) {
    int[] result = new int[2];

    result[0] = x;
    result[1] = y;

    if (mirrored && Engine.screenWidth > Engine.screenHeight) {
      result[1] = Engine.screenWidth - x;
      result[0] = y;
    }

    result[0] = (int) (result[0] * scale);
    result[1] = (int) (result[1] * scale);

    return result;
  }

  public final int scale(int value) {
    return (int) (value * scale);
  }

  /**
   * The main axis sets the scale; the cross axis sets limitY.
   */
  private int getAxisLength() {
    return mirrored ? Engine.screenHeight : Engine.screenWidth;
  }

  private int getCrossLength() {
    return mirrored ? Engine.screenWidth : Engine.screenHeight;
  }
}
