/*
 * Drives one enemy through a state machine. It shows a spawn animation through GameScene, drops 4
 * pixels a tick until it meets the playfield, and then walks left or right, turning at walls and
 * ledges. After enough turns it steps off a ledge and drops again. At the playfield limit it
 * removes itself and asks GameScene.walkPath to start the next unit of its path row from its
 * position. Touching the player costs a hit, or scores 200 while the walker is parked hidden by a
 * pause.
 */
package app.game;

import com.nokia.mid.ui.DirectGraphics;

public class Walker extends Scene {

	// Position
	public static int WIDTH_FAST = 40;
	public static int WIDTH_SLOW = 120;
	public static int HEIGHT_STEP = 24;

	// State
	// IDLE: 0 } MOVE: 1 } HIT: 2 } FALL: 3 } DONE: 4 }
	// WAIT: 5 } DEAD: 6 } SLIDE: 7 }
	public static final int STATE_IDLE = 0;
	public static final int STATE_DEAD = 6;
	public static final int STATE_MOVE = 1;
	public static final int STATE_HIT = 2;
	public static final int STATE_FALL = 3;
	public static final int STATE_WAIT = 5;
	public static final int STATE_DONE = 4;
	public static final int STATE_SLIDE = 7;
	
	// Frames
	private final static int STEP = 4;
	private final static int FRAME_B = 4;
	private final static int[] SWING_FRAMES = {0, 1};
	private final static int FRAME_C = 2;

	// Sprite
	private int spriteWidth = 14;
	private int spriteHeight = 18;
	private Sprite sprite;
	private int swingIndex = 0;

	// Runtime
	private int state = STATE_DONE;
	private int savedState;
	private int cellX;
	private int cellY;
	private int fallStep = 0;
	private int direction = 0;
	private boolean landed = false;
	private boolean blocked = false;
	private int pathKey;
	private int pathStep;
	private int bounceCount = 0;
	private int bounceLimit = 0;

	/**
	 * Case 3 falls through into case 2, so a hit on the player also removes the walker's sprite
	 * and its GameScene slot.
	 */
	public Scene changeState(int state) {
		switch (state) {
			case 1: {
				this.state = STATE_IDLE;
				break;
			}
			case 3: {
				Playfield.instance.takeHit();
			}
			case 2: {
				MainMidlet.instance.spriteList.removeSprite(sprite);
				GameScene.instance.removeUnit(this);
				sprite = null;
				this.state = STATE_DONE;
				break;
			}
		}
		return this;
	}

	public Walker(int kind, int pathKey, int pathStep) {
		// Path
		this.pathKey = pathKey;
		this.pathStep = pathStep;

		// Setup
		sprite = new Sprite(GameScene.instance.walkerFrames, true,
				spriteWidth, spriteHeight, FRAME_C);

		// Initial position
		if(Playfield.instance.getScriptTiming() != 0) {
			// Starts at x 40, or at x 120 when the script timing is nonzero and a random byte is
			// 80 or less.
			cellX = MainMidlet.nextRandomByte() > 80 ? WIDTH_FAST : WIDTH_SLOW;
		} else {
			cellX = WIDTH_FAST;
		}
		cellY = HEIGHT_STEP;
		direction = 0;
		fallStep = STEP;
		state = STATE_IDLE;
	}

	public boolean isRunning() {
		return (state != STATE_DONE);
	}

	public void handleInput(long timeout) {
		int lastState = state;
		switch (state) {
		// Falls through so the same call already checks for the spawn-end signal.
		case STATE_IDLE: {
			GameScene.instance.addSpawn(this, cellX, cellY);
			state = STATE_DEAD;
		}
		case STATE_DEAD: {
			if(GameScene.instance.isSpawnSwap(timeout)) {
				state = STATE_MOVE;
				sprite.setPosition(cellX, cellY);
				MainMidlet.instance.spriteList.addSprite(sprite);
			}
			break;
		}
		case STATE_MOVE:
			if (timeout == 0) {
				cellY += fallStep;
				sprite.setPosition(cellX, cellY);								
				if(Playfield.instance.hitsSprite(sprite) || Playfield.instance.exceedsLimit(cellY)) {
					state = STATE_HIT;
					// Snaps y to 2 above a multiple of 8: y 44 gives (46 >> 3) << 3 = 40, then 38.
					cellY = ((cellY + 2) >> 3) << 3;
					cellY -= 2;
					sprite.setPosition(cellX, cellY);
				}
				updateSwing();				
				if(touchesPlayer()) {
					changeState(3);
				}
			} else if (GameScene.instance.isSwap(timeout)) {
				savedState = state;
				state = STATE_WAIT;
			}
			break;
		case STATE_HIT:
			if (timeout == 0) {
				int nextX = cellX + direction;
				// Probes the next x twice: one pixel above the current y for a wall, and sprite
				// height plus 4 below for floor.
				int nextY = cellY + spriteHeight + 4;
				boolean hit = Playfield.instance.hitsSprite(
					sprite.setPosition(nextX, (cellY - 1)));
				boolean flat = Playfield.instance.hitsSprite(
					sprite.setPosition(nextX, nextY));

				if(nextX < 8 || cellX > 216) {
					hit = true;
				}
				
				if(hit) {
					sprite.setPosition(cellX, cellY);
					bounceCount++;
					direction = -direction;
				}

				if(Playfield.instance.exceedsLimit(cellY)) {
					state = STATE_FALL;
					sprite.setPosition(cellX, cellY);
					break;
				}

				// With no floor ahead the walker turns back, until it has bounced more than
				// bounceLimit times; then it steps off and drops.
				if(!flat && bounceCount > bounceLimit) {
					state = STATE_MOVE;
					cellX = nextX;
					sprite.setPosition(cellX, cellY);
				} else {
					if(!flat) {
						direction = -direction;
						bounceCount++;
					} else {
						cellX = nextX;
					}
					updateSwing();
					sprite.setPosition(cellX, cellY);
					if(touchesPlayer()) {
						changeState(3);
					}
				}
			} else if (GameScene.instance.isSwap(timeout)) {
				savedState = state;
				state = STATE_WAIT;
			}
			break;
		case STATE_FALL: {
			changeState(2);
			GameScene.instance.walkPath(pathKey, pathStep, cellX, cellY);
			break;
		}
		case STATE_WAIT: {
			if (GameScene.instance.isMarkerSwap(timeout)) {
				sprite.setVisible(true);
				state = savedState;
			}
			if(touchesPlayer()) {
				Playfield.instance.addScore(200);
				this.changeState(2);
				GameScene.instance.removeMarker(this);
			}
			break;
		}
		case STATE_SLIDE:
			if (timeout == 0) {
				cellX += direction;
				boolean blocked = Playfield.instance.hitsSprite(sprite.setPosition(cellX, cellY));
				if(!blocked) {
					state = STATE_MOVE;
				}
			}
			break;
		}
		
		// Setup runs only on a state change. Dropping resets direction and speed and clamps x to
		// 208; walking stops the drop and picks a direction of plus or minus 4 and a bounce limit
		// from a random byte shifted right by 4.
		if(lastState == state) return;
		switch (state) {
		case STATE_MOVE:
			direction = 0;
			fallStep = STEP;
			if(cellX > 208) cellX = 208;
			break;
		case STATE_HIT:
			fallStep = 0;
			direction = MainMidlet.nextRandomByte() > 100 ? STEP : -STEP;
			bounceCount = 0;
			bounceLimit = MainMidlet.nextRandomByte() >> 4;
			break;
		case STATE_WAIT:
			sprite.setVisible(false);
			GameScene.instance.addMarker(this, cellX, cellY);
			break;
		}		
	}
	
	private boolean touchesPlayer() {
		return Player.instance.checkCollision(sprite);
	}
	
	private void updateSwing() {
		if(direction == 0) {
			sprite.setFrame(SWING_FRAMES[0]);
		} else {
			// swingIndex counts 1, 2, 3, 4, 5, 0 and repeats, so each of the two frames shows for
			// three ticks.
			if(swingIndex > FRAME_B) {
				swingIndex = 0;
			} else {
				swingIndex++;
			}
			if(swingIndex < 3) {
				sprite.setFrame(SWING_FRAMES[0]);
			} else {
				sprite.setFrame(SWING_FRAMES[1]);
			}
			// FRAME_B equals STEP, so this matches the positive direction.
			if(direction == FRAME_B) {
				sprite.setTransform(0);
			} else {
				sprite.setTransform(DirectGraphics.FLIP_HORIZONTAL);
			}
		}
	}
}
