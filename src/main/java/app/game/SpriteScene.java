/*
 * Runs a bonus pickup that wanders the playfield until the player touches it.
 * changeState(STATE_INIT) must run first to load three pixel sheets into sprites.
 * changeState(STATE_PLAY) then arms a spawn, and each handleInput call spawns, moves, collects or
 * waits to respawn. The chosen sprite decides the reward: B adds 1000 points, C adds 5 lives and A
 * calls notifyPause.
 */
package app.game;

public class SpriteScene extends Scene {
	
	public static SpriteScene instance = null;
	
	public static final int 
		STATE_INIT = 0,
		STATE_PLAY = 1,
		STATE_END = 3,
		STATE_WAIT = 2,
		SPRITE_A = 0,
		SPRITE_B = 1,
		SPRITE_C = 2;
	
	public final int 
		tileCols = 16, 
		tileRows = 16, 
		frameWidth = 4, 
		frameHeight = 4, 
		frameCount = 4;
	
	private final int[] pickOrder = new int[] { 
			0, 1, 2, 3 };
	/**
	 * pickIndex is shared by all three sprites and wraps at 4.
	 */
	private int pickIndex;
	
	private Sprite[] sprites;
	private int activeSprite;
	
	public int state, offsetY=0, offsetX=0;

	public SpriteScene() {
		instance = this;
	}

	public Scene changeState(int to) {
		switch (to) {
		case STATE_INIT:
			short[][] fx = new short[3][];
			fx[0] = GameMidlet.instance.loadShorts("/12", 2048);
			fx[1] = GameMidlet.instance.loadShorts("/13", 2048);
			fx[2] = GameMidlet.instance.loadShorts("/14", 2048);
			sprites = new Sprite[3];
			for (int i = 0; i < sprites.length; i++) {
				// Each sprite is 16 by 16 and gets frameWidth, 4, as its scale.
				sprites[i] = new Sprite(fx[i], true, tileCols, tileRows, frameWidth);
			}
			break;
		case STATE_PLAY:
			// Sets state to STATE_INIT so the next handleInput spawns a pickup.
			state = STATE_INIT;
			break;
		case STATE_WAIT:
			for (int i = 0; i < sprites.length; i++) {
				GameMidlet.instance.screen.removeSprite(sprites[i]);
			}
			state = STATE_WAIT;
			break;
		case STATE_END:
			sprites = null;
			break;
		}
		return this;
	}

	public boolean isRunning() {
		return state != STATE_WAIT;
	}

	public void handleInput(long code) {
		int oldState = state;
		switch (state) {
		case STATE_INIT:
			// With full lives the choices are B, A, B, so the lives pickup C is never chosen.
			if (Board.instance.hasFullLives()) {
				activeSprite = pickRandom(SPRITE_B, SPRITE_A, SPRITE_B);
			} else {
				activeSprite = pickRandom(SPRITE_B, SPRITE_A, SPRITE_C);
			}
			int x,y;
			do {
				int nx = GameMidlet.nextRandom();
				 x = nx > 216 ? 16 : (nx < 8 ? 16 : nx);
				int ny = GameMidlet.nextRandom();
				 y = ny > 192 ? 16 : (ny < 8 ? 16 : ny);
				sprites[activeSprite].setPosition(x,y);
			}while(Board.instance.collidesWith(sprites[activeSprite]));
			do {
				offsetX = pickRandom(0, 4, -4);
				offsetY = pickRandom(0, 4, -4);
			} while (offsetX+offsetY==0);
			GameMidlet.instance.screen.addSprite(sprites[activeSprite]);
			state = STATE_PLAY;
		case STATE_PLAY:
			// Movement and collection run only on a zero code.
			if (code != 0) {
				return;
			}
			switch (activeSprite) {
			case SPRITE_A:
				sprites[activeSprite].setFrame(pickOrder[pickIndex++]);
				if (pickIndex == pickOrder.length) {
					pickIndex = 0;
				}
				break;
			case SPRITE_B:
			case SPRITE_C:
				if (offsetX == 0) {
					sprites[activeSprite].setFrame(0);
				} else {
					sprites[activeSprite].setFrame(pickOrder[pickIndex++]);
				}
				if (pickIndex == pickOrder.length) {
					pickIndex = 0;
				}
				break;
			}
			x=sprites[activeSprite].getX() + offsetX;
			y = sprites[activeSprite].getY() + offsetY;
			sprites[activeSprite].setPosition(x,y);
			if ((x < 8 || x > 200)
					|| y < 8 || y > 176 || Board.instance.collidesWith(sprites[activeSprite])) {
				sprites[activeSprite].setPosition(x-offsetX,y-offsetY);
				offsetX = pickRandom(0, 4, -4);
				// After a blocked step, a zero offsetX leaves offsetY only 4 or -4, so the pickup
				// keeps moving.
				offsetY = pickRandom(4, offsetX==0?4:0,-4);
			}
			if (Player.instance.checkCollision(sprites[activeSprite])) {
				if (activeSprite == SPRITE_B) {
					Board.instance.addScore(1000);
				}
				 else if (activeSprite == SPRITE_C) {
					Board.instance.addLives(5);
				}
				 else if (activeSprite == SPRITE_A) {
					 GameScreen.instance.notifyPause();
				}				
				GameMidlet.instance.screen.removeSprite(sprites[activeSprite]);
				state = STATE_END;
			}
			break;
		case STATE_END:
			// Respawns only when the next random value is below 2, so the wait lasts a random
			// number of calls.
			if (GameMidlet.nextRandom()<2) {				
				state = STATE_INIT;
			}
			break;
		}
		if (oldState == state) {
			return;
		}
	}

	/**
	 * Chooses a, b or c when randomInt(3) returns 0, 1 or anything else.
	 */
	private int pickRandom(int a, int b, int c) {
		int i = GameMidlet.randomInt(3);
		if (i == 0) {
			return a;
		} else if (i == 1) {
			return b;
		} else {
			return c;
		}
	}
}
