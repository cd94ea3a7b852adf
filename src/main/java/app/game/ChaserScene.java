/*
 * Drives one enemy through spawn, pursuit and removal as a state machine advanced by handleInput
 * codes. The constructor subtracts 0x80 from the code to pick a row in the speed and frame tables
 * and a tile sheet, so codes 0x80 to 0x82 cover the three rows. handleInput places the sprite on a
 * free spot and announces it with a popup. Once the popup event arrives, it steers the sprite
 * toward a point derived from the board scroll on each zero code, detouring around walls.
 * changeState removes it, after which isRunning is false.
 */
package app.game;

import com.nokia.mid.ui.DirectGraphics;

public class ChaserScene extends Scene {
	
	public static final int 
		STATE_IDLE=0,
		STATE_HIT=3,
		STATE_FLEE=4,
		STATE_CHASE=5,
		STATE_RETURN=6,
		STATE_DONE=7,
		STATE_ATTACK=1;
	private static final int[] speedX = new int[] { 2, 4, 1 },
			speedY = new int[] { 1, 2, 1 };
	private static final int[][] frameSequence = new int[][] {
			new int[] { 0, 1, 2 }, new int[] { 0, 1, 2 },
			new int[] { 0, 1, 2, 1 } };
	private Sprite sprite;
	private int frameIndex;
	private int state=STATE_FLEE, level=-1;
	private int posX, posY, moveY = 0, moveX = 0;
	private int group, lives;
	private long stateStartTime = 0;
	/**
	 * turnMode 0 steers directly. Mode 1 holds a sideways detour at turnX until the vertical step
	 * clears, and mode 2 holds a vertical detour at turnY until the horizontal step clears.
	 */
	private int turnMode = 0, turnY, turnX;
	private final int indexA = 0,indexB = 1,indexC = 2; 
	
	public ChaserScene(int code, int group, int lives) {
		this.group = group;
		this.lives = lives;
		level = code - 0x80;
		sprite = new Sprite(GameScreen.instance.tileSheets[level], true, 16, 16, 3);
		sprite.setPosition(-100, -100);
		state = 0;
	}

	public ChaserScene(int code, int group, int lives, int startX, int startY) {
		this(code,group,lives);
		this.posX = startX;
		this.posY = startY;
		sprite.setPosition(posX, posY);
		if (posX > 200)
			posX = 200;
		state = STATE_CHASE;
	}

	public Scene changeState(int to) {
		switch(to) {
		// Code 3 costs the player a life before doing the same removal as code 2; other codes
		// leave the scene untouched.
		case(3): {
			Board.instance.loseLife();
			// intentionally fall through
		}
		case(2): {
			if(lives==0) {
				// Only an enemy created with zero lives lowers the spawn counter.
				GameScreen.instance.decrementSpawnCounter();
			}
			GameMidlet.instance.screen.removeSprite(sprite);
			GameScreen.instance.removeEnemy(this);
			sprite=null;
			state=STATE_FLEE;
			break;
		}
		}
		return this;
	}

	public boolean isRunning() {
		return state != STATE_FLEE;
	}

	public void handleInput(long code) {
		int oldState = state;
		switch (state) {
		case STATE_IDLE:
			do {
				int x=GameMidlet.nextRandom();
				// Random values outside 8..216 (8..192 for y) fall back to 16, keeping the spawn
				// inside the playfield.
				posX=x>216?16:(x<8?16:x);
				int y=GameMidlet.nextRandom();
				posY=y>192?16:(y<8?16:y);
			} while(Board.instance.collidesWith(sprite.setPosition(posX,posY)));
			state = STATE_CHASE;
		case STATE_CHASE:
			do {
				moveX = randomDelta(0, speedX[level], -speedX[level]);
				moveY = randomDelta(0, speedY[level], -speedY[level]);
			} while (moveX + moveY == 0);
			GameScreen.instance.addPopup(this,posX,posY);
			state = STATE_DONE;
		// Reached by fall-through in the same call, so the same code is also tested as a popup
		// event.
		case STATE_DONE:
			if (GameScreen.instance.isPopupEvent(code)) {
				state = STATE_ATTACK;
				GameMidlet.instance.screen.addSprite(sprite);
				stateStartTime = System.currentTimeMillis();
			}
			break;
		case STATE_ATTACK:
			if (code == 0) {
				animate();
				// The target is 56 minus the scroll on each axis. Example: posX 60 and scrollX 0
				// give diffX 4, so on row 1 moveX becomes -4.
				int diffX = posX - (56-Board.instance.scrollX);
				int diffY = posY - (56-Board.instance.scrollY);
				if (Math.abs(diffX) < 3) {
					moveX = 0;
				}
				else {
					moveX = diffX < 0 ? speedX[level] : -speedX[level];
				}
				if (Math.abs(diffY) < 3) {
					moveY = 0;
				}
				else {
					moveY = diffY < 0 ? speedY[level] : -speedY[level];
				}
				// flipY means the horizontal step alone hits the board, and flipX means the
				// vertical step does. Both probes move the sprite before its final position is
				// set.
				boolean flipY = Board.instance.collidesWith(sprite.setPosition(
						posX + moveX, posY));
				boolean flipX = Board.instance.collidesWith(sprite.setPosition(
						posX, posY + moveY));
				if (posX + moveX < 8 || posX + moveX > 208) {
					flipY = true;
				}
				if (posY + moveY < 8 || posY + moveY > 182 - speedX[level]) {
					flipX = true;
				}
				switch (turnMode) {
				case 0:
					if (flipY && moveY == 0) {
						turnMode = 2;
						turnY = GameMidlet.nextRandom() > 75 ? speedY[level] : -speedY[level];
					}
					if (flipX && moveX == 0) {
						turnMode = 1;
						turnX = GameMidlet.nextRandom() > 75 ? speedX[level] : -speedX[level];
					}
					if (flipY)
						moveX = 0;
					if (flipX)
						moveY = 0;
					break;
				case 1:
					if (!flipX) {
						moveX = 0;
						turnMode = 0;
					} else {
						moveY = 0;
						moveX = turnX;
					}
					break;
				case 2:
					if (!flipY) {
						moveY = 0;
						turnMode = 0;
					} else {
						moveX = 0;
						moveY = turnY;
					}
					break;
				}
				if (flipY && flipX) {
					if (GameMidlet.nextRandom() > 75) {
						turnY = -moveY;
						turnMode = 2;
						moveY = -moveY;
					} else {
						turnX = -moveX;
						turnMode = 1;
						moveX = -moveX;
					}
				}
				posX += moveX;
				posY += moveY;
				sprite.setPosition(posX, posY);
				if (touchesPlayer()) {
					changeState(3);
				}
				// Enemies with lives left give up after 30 seconds, timed from the popup event;
				// resuming from STATE_RETURN does not reset the clock.
				if (lives > 0) {
					if (System.currentTimeMillis() - stateStartTime > 30000) {
						state = STATE_HIT;
					}
				}
			}
			if (GameScreen.instance.isPauseEvent(code))
				state=STATE_RETURN;
			break;
		case STATE_HIT:
			changeState(2);
			// Removes itself without costing the player a life, then asks the screen to spawn
			// enemies for its group at its last position.
			GameScreen.instance.spawnRouteEnemies(group,lives,posX,posY);
			break;
		case STATE_RETURN:
			if (GameScreen.instance.isResumeEvent(code))
				state=STATE_ATTACK;
			if (touchesPlayer()) {
				Board.instance.addScore(200);
				changeState(2);
				GameScreen.instance.detachSprite(this);
			}
		}
		if (oldState == state)
			return;
		switch (state) {
			case STATE_ATTACK: {
				sprite.setVisible(true);
				break;
			}
			case STATE_RETURN: {
				sprite.setVisible(false);
				GameScreen.instance.attachSprite(this,posX,posY);
				break;
			}
		}
	}

	private boolean touchesPlayer() {
		return Player.instance.checkCollision(sprite);
	}

	private void animate() {
		switch (level) {
		// Row 0 cycles frames 0 to 2 only while moving vertically and otherwise shows frame 1. It
		// is mirrored when moveX equals the positive speed.
		case indexA:
			if (moveY != 0) {
				if (frameIndex == 3) {
					frameIndex = 0;
				}
				if (moveX != speedX[indexA]) {
					sprite.setTransform(0x0000);
				} else {
					sprite.setTransform(DirectGraphics.FLIP_HORIZONTAL);
				}
				sprite.setFrame(frameSequence[indexA][frameIndex++]);
			} else {
				sprite.setFrame(frameSequence[indexA][1]);
				if (moveX != speedX[level]) {
					sprite.setTransform(0x0000);
				} else {
					sprite.setTransform(DirectGraphics.FLIP_HORIZONTAL);
				}
			}
			break;
		case indexB:
			if (frameIndex == 3) {
				frameIndex = 0;
			}
			sprite.setFrame(frameSequence[indexB][frameIndex++]);
			break;
		case indexC:
			if (frameIndex == frameSequence[indexC].length) {
				frameIndex = 0;
			}
			sprite.setFrame(frameSequence[indexC][frameIndex++]);
			if (moveX != speedX[indexC]) {
				sprite.setTransform(0x0000);
			} else {
				sprite.setTransform(DirectGraphics.FLIP_HORIZONTAL);
			}
			break;
		}
	}

	/**
	 * Returns i when the next random value is below 50, j when it is below 100, and k otherwise.
	 */
	private int randomDelta(int i, int j, int k) {
		int s = GameMidlet.nextRandom();
		if (s < 50) {
			return i;
		} else if (s < 100) {
			return j;
		} else {
			return k;
		}
	}
}
