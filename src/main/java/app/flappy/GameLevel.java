/*
 * Runs one round of a Flappy Bird style game. onReset loads the images, and onNewGame picks the
 * tuning, spawns the player and may switch the follow-up view to an ad view. createWave lines up
 * eight pipe pairs off the right edge, and createActor builds the player and pipe actors.
 * steerActor turns the timing of presses into vertical speed and an angle, and paintActor uses
 * that angle to choose a sprite. When the player dies, setState and onUpdate move to the view
 * named by nextViewKey. saveState and loadState must read and write the same fields in the same
 * order.
 */
package app.flappy;

import mobile.engine.core.app.AdManager;
import mobile.engine.core.app.Engine;
import mobile.engine.core.app.SceneLayer;

import game.Actor;
import game.ActorPainter;
import game.ActorSpawner;
import game.Drawable;
import game.FrameAnimation;
import game.GameBase;
import game.SpawnDef;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Flappy Bird screen.
 */
public final class GameLevel extends GameBase implements Drawable,ActorPainter {


	/**
	 * Tuning shared by every instance. onNewGame overwrites these on 320-pixel-wide screens, and
	 * no shown code puts the defaults back, so the smaller values stay from then on.
	 */
	private static int maxSpeed,flapWindow,playerAccel,playerMaxFall,flightSpeed,flapCooldown,diveAngle;
	private static int pipeSpacing,pipeTopY,pipeBottomY,pipeJitter;
	static {
		maxSpeed = 3500;
		flapWindow = 220;
		playerAccel = 50; 
		playerMaxFall=3500;
		flightSpeed = 30;
		flapCooldown = 400;
		diveAngle = 160;
		// The top and bottom pipe of a pair get the same random offset, so the gap between them
		// stays fixed: with the defaults it is 100000 - (-35000) = 135000.
		pipeSpacing = 60000;
		pipeTopY = -35000;
		pipeBottomY = 100000;
		pipeJitter = 60000;
	}
	

	//Graphics
	private Image flapUpImage,flapDownImage,diveImage;
	private Image backgroundImage;
	private int backgroundOffset;
	private Image bottomImage;
	private Image topImage;
	/**
	 * Changes to the ad view once onNewGame requests an ad, and no shown code sets it back.
	 */
	private String nextViewKey="view.gameover";
	
	
	
	/**
	 * Counts games across instances. Starting at 5, the first onNewGame raises it to 6, which
	 * requests an ad and resets it to 0, so the next request comes six games later.
	 */
	private static int adCounter=5;
	
	//Game
	private int distance = 40000;

	private static int tickCount;

	private Actor player;
	private ActorPainter playerPainter;
	private int deathFrames = 0;
	private int fallSpeed = 400;
	private long startTime;
	private int flapIndex = -1;
	/** Frames left to shake the player */
	private int shakeFrames = 0;
	private Actor lastPipe, nextPipe;
	/** If true, game over */
	private boolean gameOver, paused, won;
	private int lastPipeY;
	private int lastPipeX;
	private int bonus;
	private long flapStartTime = -1;
	private long lastPressTime = -1;
	

	//Styles
	public static SceneLayer createLayer(String key){
		// Returns a new layer only for the key "app.scrolling-bg" and null for any other key. A
		// null key throws at compareTo.
		SceneLayer l=null;
		if(key.compareTo("app.scrolling-bg")==0){
		 l=new ScrollingBackground();
	    }
		return l;
	}
	
	//****************************************************************************
	//* States
	//****************************************************************************
	
	protected final void onReset() {
		loadImages("green");
		Engine.loadImage("/score_bar.png");
		backgroundImage = Engine.loadImage("/background.png");
		bottomImage=Engine.loadImage("/bottom.png");
		topImage=Engine.loadImage("/top.png");
		
		flapUpImage=Engine.loadImage("/flappyU.png");
		flapDownImage=Engine.loadImage("/flappyD.png");
		diveImage=Engine.loadImage("/flappyDIVE.png");
		
		
 
	}

	protected final void onNewGame() {
		if(Engine.screenWidth==320){
			maxSpeed = 2500;
			flapWindow = 170;
			playerAccel = 40; 
			playerMaxFall=2500;
			flightSpeed = 30;
			flapCooldown = 360;
			diveAngle = 160;
			pipeSpacing = 30000;
			pipeTopY = -17500;
			pipeBottomY = 61000;
			pipeJitter = 33000;
		}
		gameOver = false;
		paused = false;
		setInfiniteWaves(-1);

		// The player starts at x 30000, halfway down the playfield.
		player = spawnActor("player", 30000,
				GameBase.limitY / 2, null);
		adCounter++;
		if(adCounter>5){
			AdManager.requestAd();
			nextViewKey = "view.ad-level";
			adCounter=0;
		}
		

		setSelected(5, player);
	}
	 

	protected final void onUpdate() {
		// Once the player reaches state 4, the next view is shown. The isChangingView check stops
		// later frames from starting the same switch again.
		super.onUpdate();
		// Player is out of the game: leave for the next view
		if (player.getState() == 4) {
			if(!Engine.isChangingView())
			Engine.showView(Engine.getView(nextViewKey));
		}
	}
 

	/**
	 * The write order is the save format, and loadState mirrors it. Actor ids go after the base
	 * state, because loadState can resolve them only once super.loadState has rebuilt the actors.
	 * A missing pipe is saved as -1.
	 */
	protected final void saveState(DataOutputStream dos) throws IOException {
		dos.writeInt(this.distance);
		dos.writeInt(this.tickCount);
		dos.writeInt(this.fallSpeed);
		dos.writeLong(this.startTime);
		dos.writeInt(this.flapIndex);
		dos.writeInt(this.shakeFrames);
		dos.writeBoolean(this.gameOver);
		dos.writeBoolean(this.paused);
		dos.writeBoolean(this.won);
 
		dos.writeInt(this.deathFrames);
		dos.writeInt(this.lastPipeY);
		dos.writeInt(this.lastPipeX);
		dos.writeInt(this.bonus);

		super.saveState(dos);

		dos.writeLong(player.getId());
		if (lastPipe != null)
			dos.writeLong(lastPipe.getId());
		else
			dos.writeLong(-1);
		if (nextPipe != null)
			dos.writeLong(nextPipe.getId());
		else
			dos.writeLong(-1);

		// A fixed marker string that loadState reads and throws away, so both sides must keep it.
		dos.writeUTF("checksum");

	}

	protected final void loadState(DataInputStream dis) throws IOException {
		this.distance = dis.readInt();
		this.tickCount = dis.readInt();
		this.fallSpeed = dis.readInt();
		this.startTime = dis.readLong();
		this.flapIndex = dis.readInt();
		this.shakeFrames = dis.readInt();

		this.gameOver = dis.readBoolean();
		this.paused = dis.readBoolean();
		this.won = dis.readBoolean();
 
		this.deathFrames = dis.readInt();
		this.lastPipeY = dis.readInt();
		this.lastPipeX = dis.readInt();
		this.bonus = dis.readInt();

		super.loadState(dis);

		player = findActorById(dis.readLong());

		lastPipe = findActorById(dis.readLong());
		nextPipe = findActorById(dis.readLong());

		dis.readUTF();

	}
  

	protected final void onTick() {

		// Autosaves on every tick except while the game is over or paused.
		if (gameOver || paused)
			return;

		save();
	}
 

	protected final void setState(Actor a, int state, int oldState) {
		super.setState(a, state, oldState);

		// Only the player's first death queues the next view. Setting gameOver here also stops
		// createWave from spawning more pipes.
		if (state == 4&&a.health<=0){
			 if(!gameOver&&a.type.compareTo("player")==0){
				 gameOver=true;
				 Engine.queueView(Engine.getView(nextViewKey));
			 }
			 
		}

	}
	
	protected final void handleCollision(Actor a, Actor b) {
		super.handleCollision(a, b);
		// Vibrates after the base handler runs, whenever the first actor is left in state 3.
		if(a.getState()==3){
			Engine.vibrate(600);
		}
		
	}
	
	//****************************************************************************
	//* Paintings
	//****************************************************************************

	protected final void paintOverlay(Graphics g) {
		//Score
		g.drawImage(topImage,0,0,Graphics.LEFT|Graphics.TOP);
		drawNumber(g, getScore(), Engine.screenWidth/2, topImage.getHeight()/2,Graphics.HCENTER|Graphics.VCENTER);
		
		if (gameOver) {
			g.drawImage(Engine.loadImage("/gameover.png"), Engine.screenWidth >> 1,Engine.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
		}
		
		g.drawImage(bottomImage, 0,Engine.screenHeight,Graphics.LEFT|Graphics.BOTTOM);
		
	 
	}

	protected final void paintBackground(Graphics g) {
		if (backgroundImage != null) {

			// Tiles from backgroundOffset to the right. With width 100, offset -30 and screen 240,
			// it draws at -30, 70, 170 and 270, and stops at 370 because 270 is not below 240.
			for (int x = backgroundOffset; x - backgroundImage.getWidth() < Engine.screenWidth; x += backgroundImage
					.getWidth()) {
			 
				 g.drawImage(backgroundImage, x, 0, Graphics.LEFT
							| Graphics.TOP);
				 
			 
			}
 

			if ((Engine.getCurrentView() == null || !Engine.getCurrentView()
					.isPaused())&&(player!=null&&player.speed>0)) {
				// Moves one pixel per paint, and only after the player has speed above 0, which
				// steerActor gives on the first flap. At width 100, -101 wraps back to 0, and the
				// repeated tile hides the jump.
				if (--this.backgroundOffset < -backgroundImage.getWidth()) {
					this.backgroundOffset = 0;
				}
			}
		}
		
	}

	public final void onPointerReleased(int x, int y) {
		super.onPointerReleased(x, y);
	}

	//****************************************************************************
	//* Actor methods
	//****************************************************************************
	protected final ActorSpawner createWave(int wave) {
		// While the game is not over, builds eight pairs at limitX + 10000 + pipeSpacing*(n+1).
		// With the default spacing the first pair sits at limitX+70000 and the last at
		// limitX+490000. After game over the spawner is empty.
		ActorSpawner result = new ActorSpawner(this);
		if (!gameOver) {
			for (int x = 0; x < 8; x++) { // create pipes
				int px = 10000 + GameBase.limitX;
				px += pipeSpacing * (x + 1);
				int py = Engine.randomInt(pipeJitter);

				result.add("traffic", 1000, px, pipeTopY + py, null);
				result.add("traffic", 1000, px, pipeBottomY + py, null);
			}
		}

		return result;
	}

	//****************************************************************************
	//* Actor methods
	//****************************************************************************
	protected final Actor createActor(SpawnDef def) {
		Image[] img=null;
		
		String type = def.name;
		Actor a = new Actor();
		a.type = type;
		if (type.compareTo("player") == 0) {
			a.gravity = playerAccel;
			a.maxSpeed = maxSpeed;
			a.maxFall = playerMaxFall;
			a.collidable = true;
			a.maxHealth = 1;
			a.health = 1;
			// Set here too, so that the pipes a resumed game loads after the player follow it.
			player = a;
			// With a null target, PlayerBehavior restores x after the base motion, so the player
			// moves only up and down.
			a.behavior = new PlayerBehavior(this, null);
			a.painter = this;
			a.drawable = this;

			img=new Image[1];
			img[0]=Engine.loadImage("/flappy.png");
			Image[] dieImg = new Image[4];
			dieImg[0]=Engine.loadImage("/shipexplosion1_0.png");
			dieImg[1]=Engine.loadImage("/shipexplosion1_1.png");
			dieImg[2]=Engine.loadImage("/shipexplosion1_2.png");
			dieImg[3]=Engine.loadImage("/shipexplosion1_3.png");
			
			
			// The same animation serves paintActor's fallback drawing, its shake drawing, its
			// death frames and isActorVisible.
			FrameAnimation anim = new FrameAnimation(img, 100);
			anim.setDeathFrames(dieImg, 300);
			playerPainter=anim;
			setSizeFromImage(a, img[0]);

		} else if (type.compareTo("traffic") == 0) {
			a.scored = 0;
			a.gravity = 100;
			a.maxSpeed = 2000;
			a.maxFall = 2000;
			a.collidable = true;
			a.speed = 0;
			// up picks the pipeU image and leaves scored at 0. The other pipe gets scored 1, so
			// PlayerBehavior never counts it.
			boolean up=def.y>limitY/2;
			// Only the upper pipe of a pair counts for the score
			if(!up)
			a.scored = 1;
			a.angle = 0;
			a.maxHealth = 100;
			a.health = 100;
			a.attackPower = 100;
			a.layer = 2;
			// Pipes follow the player's scrollSpeed and score once passed, so player must already
			// be assigned when a pipe is created.
			a.behavior = new PlayerBehavior(this, player);
			img=new Image[1];
			img[0]=Engine.loadImage("/pipe"+(up?"U":"D")+".png");
			a.painter=new FrameAnimation(img, 200);
			a.drawable=null;
			setSizeFromImage(a,img[0]);
			// 减少碰撞区域
			a.leftExtent -= 1500;
			a.topExtent -= 1500;
			a.rightExtent -= 1500;
			a.bottomExtent -= 1500;
		}
		return a;
	}
 
	public final void steerActor(GameBase game, Actor a) {
		// Debug text, the result is not used
		new StringBuffer().append("").append(game.isActionPressed()).append(";").append(game.getDirX()).toString();
		// Example with the defaults: a press at 1000 makes the actor rise at -maxSpeed with angle
		// -100 until 1220. After that the angle is 100. Since lastPressTime was last set just
		// before 1220, it turns to diveAngle from about 1620.
		if (game.isActionPressed())
			flapStartTime = game.getElapsedTime();
 
		/** Flap */
		if (flapStartTime != -1) {
			if (flapStartTime + flapWindow > game.getElapsedTime()) {
				a.velY = -a.maxSpeed;
				a.angle = -100;
				lastPressTime = game.getElapsedTime();
			} else {
				a.angle = 100;
				if (lastPressTime != -1
						&& lastPressTime + flapCooldown < game.getElapsedTime()) {
					// paintActor compares angle with diveAngle to choose the dive image, so
					// this value must differ from 100 and -100.
					a.angle = diveAngle;
				}
			}
			// Until the first press this block is skipped, so the speed stays unset and the
			// background does not scroll.
			a.speed = flightSpeed;
		}

		// Touching the ground kills the player
		if (getBottom(a) > toWorldPoint(0,
				Engine.screenHeight - bottomImage.getHeight())[1]){
			a.angle=0;
			a.velY=0;
			// 100 damage is far above the player's health of 1, which lets setState take the
			// game-over path.
			damage(100, a);
		}

		// Touching the top bar kills the player
		if (getTop(a) < toWorldPoint(0, topImage.getHeight())[1]){
			a.angle=0;
			a.velY=0;
			damage(100, a);
		}

	}

	public final void paintActor(Graphics g, GameBase game, Actor a) {
		if (shakeFrames > 0) {
			// The offset lasts only for this draw. x and y are put back afterwards, so shaking
			// never moves the actor itself.
			int oldX = a.x, oldY = a.y;
			a.x += scale(-1 + Engine.randomInt(3));
			a.y += scale(-1 + Engine.randomInt(3));
		
			playerPainter.paintActor(g, game, a);
			
			a.x = oldX;
			a.y = oldY;
			
			
			--shakeFrames;
			
			
			return;
		}
		
		
		// Rising draws flapUp. Falling faster than maxSpeed/5, which is 700 with the defaults,
		// draws flapDown, or the dive image when the angle equals diveAngle. Anything in between
		// uses the animation.
		if(a.velY<0){
			int[] p=game.toScreenPosition(a);
			g.drawImage(flapUpImage, p[0], p[1], Graphics.HCENTER|Graphics.VCENTER);
		}else if(a.velY>maxSpeed/5){
			int[] p=game.toScreenPosition(a);
			if(a.angle!=diveAngle)
			g.drawImage(flapDownImage, p[0], p[1], Graphics.HCENTER|Graphics.VCENTER);
			else
			g.drawImage(diveImage, p[0], p[1], Graphics.HCENTER|Graphics.VCENTER);
		}else{
		//Paint player 
		playerPainter.paintActor(g, game, a);
		}
	}

	public final boolean isActorVisible(Graphics g,GameBase game,Actor a){
		return playerPainter.isActorVisible(g, game, a);
	}
	
	/**
	 * The subclass stores nothing beyond saveState and loadState.
	 */
	public final void saveExtra(DataOutputStream dos) {
	}

	public final void loadExtra(DataInputStream dis) {
	}
 
}
