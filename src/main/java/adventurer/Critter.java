/*
 * Spawns one bonus item at a time at a random free spot, moves it in steps of 4, bounces it off
 * walls and obstacles, and applies its reward when the player touches it. setPhase must run LOAD
 * and then INIT before update, because INIT builds the sprites from the loaded image and mask
 * data. RELEASE drops the sprites and marks the object inactive. update is a small state machine:
 * 0 spawns, 1 moves and checks for pickup, and 3 waits a random time before the next spawn.
 */
package adventurer;

/**
 * Behavior of the bonus items that wander over the playfield.
 */
public class Critter implements Behavior {

	/**
	 * Set by the constructor to the most recently created instance.
	 */
	public static Critter instance = null;

	public static final int 
	PHASE_LOAD = 0,
	PHASE_INIT = 1,
	PHASE_FREE = 3,
	PHASE_RELEASE = 2;
	
	public static final int 
	MODE_PLAIN = 0,
	MODE_FLIP = 1,
	MODE_BOTH = 2;
	
	public  final int tileWidth = 16;
	public  final int tileHeight = 16;
	public  final int framesPerCycle = 4;
	public  final int columns = 4;
	public  final int rows = 4;
	private final int[] frameOrder = new int[] { 0, 1, 2, 3 };
	private int frameIndex;

	private byte[][] imageData;
	private byte[][] maskData;
	private Sprite[] sprites;
	private int activeIndex;
	
	public int state;
	
	public int dy = 0;
	public int dx = 0;	
	
	public Critter() {
		instance = this;
	}
	
	public Behavior setPhase(int phase) {
		switch (phase) {
		case PHASE_LOAD : {
			imageData = new byte[3][];
			maskData = new byte[3][];
			
			for (int i = 0; i < 3; i++) {
				// Each item's image and mask take 128 entries each and are stored back to back, so
				// entry i starts 256 entries after entry i-1.
				int offset = 28043 + (i * 256);
				imageData[i] = Game.instance.readResource(offset, 128);
				maskData[i] = Game.instance.readResource(offset + 128, 128);
			}
		} break;
		case PHASE_INIT : {
			sprites = new Sprite[3];

			for (int i = 0; i < sprites.length; i++)
				sprites[i] = new Sprite(imageData[i], maskData[i], tileWidth, tileHeight, framesPerCycle); 
			
			state = 0;
		} break;
		case PHASE_RELEASE : {
			for (int i = 0; i < sprites.length; i++)
				sprites[i] = null;
			
			state = 2;
		} break;
		case PHASE_FREE : {
			maskData = null;
			imageData = null;					
		} break;
		}
		
		return this;
	}

	public boolean isActive() {
		return state != 2; 
	}

	public void update(long key) {
		int previousState = state;
		
		switch (state) {
		// With many lives, pickOne(1, 0, 1) makes item 1 twice as likely as item 0 and never
		// offers item 2, the five-lives item; otherwise each of the three is equally likely.
		case 0: {
			// pick item
			if (World.instance.hasManyLives()) activeIndex = pickOne(1, 0, 1);
			else activeIndex = pickOne(1, 0, 2);
						
			int x;
			int y;
			// Retries until the placed sprite no longer collides with the world.
			do {
				// pick position
				x = Game.nextRandomByte();
				// Out-of-range coordinates snap to 16 rather than being clamped: x = 220 or x = 3
				// both become 16, while x = 100 stays as it is.
				x = x > 208 ? 16 : x < 8 ? 16 : x;
				y = Game.nextRandomByte();
				y = y > 192 ? 16 : y < 8 ? 16 : y;
				sprites[activeIndex].setPosition(x, y);			
			} while(World.instance.collidesWith(sprites[activeIndex]));

			// set direction
			do {
				// Each axis gets 0, 4 or -4, and pairs that sum to zero are drawn again. This
				// rules out standing still and also the (4, -4) and (-4, 4) diagonals.
				dx = pickOne(0, 4, -4);
				dy = pickOne(0, 4, -4);
			} while (dx + dy == 0);
			
			// show
			Game.instance.sprites.addForeground(sprites[activeIndex]);
			
			// No break follows, so a fresh spawn also runs the movement step of state 1 in the
			// same call.
			state = 1;
		} 
		case 1: {
			// Movement and animation happen only when update gets key 0; a nonzero key code does
			// nothing in this state.
			if (key == 0) {
				// animate
				switch (activeIndex) {
				case 0 :
					sprites[activeIndex].setFrame(frameOrder[frameIndex++]);
					// Wraps frameIndex after the last entry, so frames cycle 0, 1, 2, 3.
					if (frameIndex == frameOrder.length) frameIndex = 0;
					break;
				case 1 : 
				case 2 :
					// animate only if moving sideways 
					if (dx == 0) {
						// Vertical movement shows a still frame and leaves frameIndex unchanged.
						sprites[activeIndex].setFrame(0);
					} else {
						sprites[activeIndex].setFrame(frameOrder[frameIndex++]);
					}
					if (frameIndex == frameOrder.length) frameIndex = 0;
					break;
				}

				// update position
				int newX = sprites[activeIndex].getX() + dx;
				int newY = sprites[activeIndex].getY() + dy;
				// The position is applied before the test because World.collidesWith checks the
				// sprite where it now stands.
				sprites[activeIndex].setPosition(newX, newY);

				// check bounds and obstacles
				if (newX < 8 || newX > 200 || newY < 8 || newY > 182 || World.instance.collidesWith(sprites[activeIndex])) {
					// back off
					sprites[activeIndex].setPosition(newX - dx, newY - dy);

					// pick a new direction
					dx = pickOne(0, 4, -4);
					// When dx is 0, the middle choice becomes 4, so dy is 4 or -4 and the item
					// never stops. For example, dx = 0 gives dy from {4, 4, -4}.
					dy = pickOne(4, dx == 0 ? 4 : 0, -4);
				}

				// check for possession
				if (Player.instance.canHit(sprites[activeIndex])) {
					// respond to item type
					if (activeIndex == 1) {
						// +1000 points
						World.instance.addScore(1000);
					} else if (activeIndex == 2) {
						// +5 lives 
						World.instance.addLives(5);
					} else if (activeIndex == 0) {
						AdventureScreen.instance.pauseAll();
					}

					// despawn
					Game.instance.sprites.removeForeground(sprites[activeIndex]); 
					// State 3 keeps the item off screen until a later random respawn.
					state = 3;
				}
			}
		} break;
		// Respawns when the random byte is below 2; otherwise it waits for the next update.
		case 3 : {
			// decide whether to spawn next time or not
			if (Game.nextRandomByte() < 2) state = 0;
		} break;
		}
		
		if (previousState == state) return;
	}

	private int pickOne(int val1, int val2, int val3) {
		// A result of 0 maps to val1, 1 maps to val2, and anything else maps to val3.
		int pick = Game.nextRandom(3);
		if (pick == 0) return val1;
		if (pick == 1) return val2;
		return val3;
	}

	
}
