/*
 * Drives one enemy through a state machine advanced by update: spawn at a random free spot, pick a
 * start direction, wait for AdventureScreen's timed spawn sequence, then chase the player while
 * sliding around walls. Touching the player during the chase costs a life and removes the enemy.
 * When AdventureScreen.isPauseEvent reports the key, the enemy turns into remains that give 200
 * points if touched, or revive when the effect ends. The spawn, wait and leave cases fall through
 * into each other. Pooled enemies flee and respawn after 30 seconds.
 */
package adventurer;

import com.nokia.mid.ui.DirectGraphics;

public class Monster implements Behavior {
	
	
	public static final int 
	STATE_SPAWN = 0,
	STATE_WAIT = 5,
	STATE_ACTIVE = 1,
	STATE_FLEE = 3,
	STATE_HURT = 6,
	STATE_DEAD = 4,
	STATE_LEAVE = 7;
	
	private static final int SPRITE_W = 16;
	private static final int SPRITE_H = 16;	
	private static final long TIMEOUT_MS = 30000;

	private static final int[] FRAME_WIDTHS = new int[] { SPRITE_W, SPRITE_W, SPRITE_W };
	/**
	 * Kind 1's height of 11 is what collision tests use; the stride of 16 passed by the
	 * constructor sets its frame spacing and drawn height.
	 */
	private static final int[] FRAME_HEIGHTS = new int[] { SPRITE_H, SPRITE_H - 5, SPRITE_H };
	/**
	 * Step sizes in pixels per tick. Every per-kind array has three entries indexed by kind, so
	 * type must be 128 to 130.
	 */
	private static final int[] STEP_X = new int[] { 2, 4, 1 };
	private static final int[] STEP_Y = new int[] { 1, 2, 1 };
	private static final int[][] FRAME_SEQUENCES = {{0, 1, 2}, {0, 1, 2}, {0, 1, 2, 1}};
	private static final int[] FRAME_COUNTS = {6, 3, 6};
	
	private Sprite sprite;
	private int frameIndex;

	private int state = STATE_DEAD;
	
	private int kind = -1;
	private int x, y;
	private int dy = 0;
	private int dx = 0;
	
	private boolean hasTarget = false;
	private boolean isFleeing = false;

	/**
	 * Row index handed back to spawnFromRow when a pooled monster flees.
	 */
	private int slot;
	/**
	 * 0 means the monster counts toward AdventureScreen's spawn count; above 0 means it is pooled
	 * and flees after TIMEOUT_MS of activity.
	 */
	private int mode;
	private long startTime = 0;

	// evasive action fields
	private int moveMode = 0;
	/**
	 * Direction kept while sliding along a wall in DIR_X or DIR_Y mode.
	 */
	private int savedDy;
	private int savedDx;
	private final int 
	DIR_NONE = 0, 
	DIR_X = 1,
	DIR_Y = 2;
	
	public Monster(int type, int index, int mode) {
		slot = index;
		this.mode = mode;
		// Type codes start at 128, so type 129 gives kind 1.
		kind = type - 128;

		sprite = new Sprite(
				AdventureScreen.instance.monsterImages[kind], 
				AdventureScreen.instance.monsterMasks[kind], 
				FRAME_WIDTHS[kind], 
				FRAME_HEIGHTS[kind], 
				kind == 1 ? SPRITE_W : FRAME_HEIGHTS[kind],
				FRAME_COUNTS[kind]
		);
		
		state = STATE_SPAWN;
	}

	public Monster(int type, int index, int mode, int x, int y) {
		this(type, index, mode);
		this.x = x;
		this.y = y;
		// Starting in STATE_WAIT skips random placement; only x is capped.
		if (this.x > 200) this.x = 200;
		
		state = STATE_WAIT;
	}
	
	public Behavior setPhase(int phase) {
		switch (phase) {
		// PHASE_END costs a life and falls through into the PHASE_STOP cleanup.
		case Behavior.PHASE_END : {
			World.instance.loseLife();
		}
		case Behavior.PHASE_STOP : {
			if (mode == 0) AdventureScreen.instance.decrementSpawnCount();
			Game.instance.sprites.removeForeground(sprite);
			AdventureScreen.instance.removeEnemy(this);
			state =	STATE_DEAD;
		} break;
		}			

		return this;
	}

	public boolean isActive() {
		return state != STATE_DEAD; 
	}

	public void update(long key) {
		int previous = state;
		
		switch (state) {
		case STATE_SPAWN : {
			int newX, newY;
			do {
				// pick position
				newX = Game.nextRandomByte();
				newX = newX > 208 ? 16 : newX < 8 ? 16 : newX;
				newY = Game.nextRandomByte();
				newY = newY > 192 ? 16 : newY < 8 ? 16 : newY;
				// setPosition returns the sprite, so the loop condition places it and tests it in
				// one step. As with x, 230 or 5 becomes 16.
				x = newX;
				y = newY;
			} while(World.instance.collidesWith(sprite.setPosition(newX, newY)));

			// Falls through, so a direction is picked and the timed sprite registered in the same
			// call.
			state = STATE_WAIT;
		} 
		case STATE_WAIT : {
			// set direction
			do {
				dx = pickRandom(0, STEP_X[kind], -STEP_X[kind]);
				// Draws again until the steps sum to nonzero. For kind 2, whose steps are both 1,
				// this also rejects (1, -1) and (-1, 1).
				dy = pickRandom(0, STEP_Y[kind], -STEP_Y[kind]);
			} while (dx + dy == 0);

		    AdventureScreen.instance.addTimedSprite(this, x, y);
        	
            state = STATE_LEAVE;
		} 
		case STATE_LEAVE : {
			// Stays here, checking on each update, until AdventureScreen reports the timed
			// sequence done for this key.
			if (AdventureScreen.instance.isTimedDone(key)) {

				state = STATE_ACTIVE;

				Game.instance.sprites.addForeground(sprite);
				
				// Start of the active period used for the pooled timeout.
				startTime = System.currentTimeMillis();
			}
		} break;
		case STATE_ACTIVE : {
			if (key == 0) {
				// animate
				animate();
				
				// update position
				int destX = x - (40 - World.instance.posX);
				// The target is (40 - World.posX, 24 - World.posY). For example, x = 100 with
				// World.posX = 0 gives destX = 60 and dx = -STEP_X, moving toward x = 40. An axis
				// stops within 3 pixels of the target.
				int destY = y - (24 - World.instance.posY);

				// determine direction
				if (Math.abs(destX) < 3) dx = 0; else dx = destX < 0 ? STEP_X[kind]  : -STEP_X[kind];
				if (Math.abs(destY) < 3) dy = 0; else dy = destY < 0 ? STEP_Y[kind]  : -STEP_Y[kind];
				
				// test for collision on realistic / edge / corner case
				boolean locked_x = World.instance.collidesWith(sprite.setPosition(x + dx, y));
				// Each axis is probed on its own, so the monster can still slide along a wall on
				// the other axis.
				boolean locked_y = World.instance.collidesWith(sprite.setPosition(x, y + dy));
				World.instance.collidesWith(sprite.setPosition(x + dx, y + dy));

				// check screen boundaries
				if ((x + dx) < 8 || (x + dx) > 200) locked_x = true;
				// Moves that leave x in 8..200 or y in 8..(182 - STEP_X[kind]) count as blocked.
				if ((y + dy) < 8 || (y + dy) > 182 - STEP_X[kind]) locked_y = true;
				
				// determine if backing off is necessary
				switch(moveMode) { 				
				case DIR_NONE : {
					// Blocked on x with no vertical motion: switch to sliding along y in a random
					// direction, positive when the byte exceeds 75.
					if (locked_x && dy == 0) {
						// x locked, y == 0
						moveMode = DIR_Y;
						savedDy = Game.nextRandomByte() > 75 ? STEP_Y[kind] : -STEP_Y[kind];
					} 
					if (locked_y && dx == 0) {
						// y locked, x == 0
						moveMode = DIR_X; 
						savedDx = Game.nextRandomByte() > 75 ? STEP_X[kind] : -STEP_X[kind];
					}
					// Blocked axes are zeroed so the free axis still moves.
					if (locked_x) dx = 0;
					if (locked_y) dy = 0;
				} break;
				case DIR_X : {
					// Keeps sliding on x while y is blocked. Once y is free, dx is zeroed so that
					// tick moves on y only.
					if (!locked_y) {
						// lock released. Resume fallback movement.
						moveMode = DIR_NONE;
						dx = 0;
					} else {
						dx = savedDx;						
						dy = 0;
						
					}
				} break;
				case DIR_Y : {
					// Mirror of DIR_X: slides on y until x is free again.
					if (!locked_x) {
						// lock released. Resume fallback movement.
						moveMode = DIR_NONE;
						dy = 0;
					} else {
						dy = savedDy;						
						dx = 0;
					}
				} break;
				}
				// check bouncing against screen walls
				if (locked_x && locked_y) {
					// coming directly from an edge... pick a new direction
					int i = Game.nextRandomByte();
					// A step that was zeroed above is reversed from the way the monster was heading.
					if (i > 75) {
						// Reversing the step and saving it makes the following ticks keep sliding
						// away in DIR_Y mode.
						moveMode = DIR_Y;
						if (dy == 0) dy = destY < 0 ? STEP_Y[kind] : -STEP_Y[kind];
						savedDy = -dy;						
						dy = -dy;
					} else {
						moveMode = DIR_X;
						if (dx == 0) dx = destX < 0 ? STEP_X[kind] : -STEP_X[kind];
						savedDx = -dx;
						dx = -dx;
					}
				}

				// commit move
				x += dx; y += dy;
				// Commits the move; every earlier setPosition was only a probe.
				sprite.setPosition(x, y);					
			
				if (touchesPlayer()) {
					setPhase(Behavior.PHASE_END);
					// setPhase has already removed the monster, so nothing else runs this tick.
					return;
				}

				// handle pooled monster timeout if necessary
				if (mode > 0 && System.currentTimeMillis() - startTime > TIMEOUT_MS) state = STATE_FLEE;
			}
			
			// Checked for every key, not only on ticks.
			if (AdventureScreen.instance.isPauseEvent(key)) state = STATE_HURT;
		} break;
		case STATE_FLEE : {
			// Removes this monster, then asks AdventureScreen to spawn a replacement for the same
			// slot and mode at this position.
			setPhase(Behavior.PHASE_STOP);
			
			// force respawn
			AdventureScreen.instance.spawnFromRow(slot, mode, x, y);
		} break;
		case STATE_HURT : {
			// Revives when the effect ends; the side effects below make the sprite visible again.
			if (AdventureScreen.instance.isEffectDone(key)) state = STATE_ACTIVE;			

			// player bumped into remains
			if (touchesPlayer()) { 
				// add 200 points to player score and remove remains
				World.instance.addScore(200);
				setPhase(Behavior.PHASE_STOP);
				AdventureScreen.instance.removeEffect(this);				
			}
		} break;
		}

		// Side effects run only on a state change, so a HURT monster adds its effect once.
		if (previous == state) return;
		
		// side effects by state
		switch (state) {
		case STATE_ACTIVE : {
			sprite.setVisible(true);
		} break;
		case STATE_HURT : {
			sprite.setVisible(false);
			AdventureScreen.instance.addEffect(this, x, y);
		} break;
		}		
	}
	
	private boolean touchesPlayer() {
		return Player.instance.canHit(sprite);
	}
	
	private void animate() {
		switch (kind) {
		case 0 : {
			// Kind 0 animates only on vertical movement, cycling frames 0 to 2, and is mirrored
			// unless dx equals the positive x step.
			if (dy != 0) {
				// animate only if moving

				if (frameIndex > 2) frameIndex = 0;

				// mirror according to direction (8192 = horizontal flip)
				if (dx != STEP_X[kind]) sprite.setTransform(DirectGraphics.FLIP_HORIZONTAL); else sprite.setTransform(0);

				// advance frame
				sprite.setFrame(frameIndex++);				
			} else {
				// set default frame
				sprite.setFrame(1);				
			}
		} break;
		case 1 : {
			// advance frame 
			if (frameIndex == FRAME_COUNTS[kind]) frameIndex = 0;
			sprite.setFrame(frameIndex++);
		} break;
		case 2 : {
			// Plays the sequence 0, 1, 2, 1 and, unlike kind 0, mirrors only when stepping right.
			if (frameIndex > 3) frameIndex = 0;

			// advance frame
			sprite.setFrame(FRAME_SEQUENCES[kind][frameIndex++]);			
		
			// mirror according to direction
			if (dx == STEP_X[kind]) 
				sprite.setTransform(DirectGraphics.FLIP_HORIZONTAL); 
			else sprite.setTransform(0);			
		} break;
		}
	}
	
	private int pickRandom(int val1, int val2, int val3) {
		// Thresholds on one random byte: below 50 gives val1, 50 to 99 gives val2, and anything
		// higher gives val3.
		int pick = Game.nextRandomByte();
		if (pick < 50) return val1;
		if (pick < 100) return val2;
		return val3;
	}
	
}
