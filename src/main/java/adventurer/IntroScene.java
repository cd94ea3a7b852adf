/*
 * Plays the intro as a Behavior run by the game loop. setPhase loads and releases the frame data
 * and sprites. update is called with 0 on each loop tick and with other event values that
 * GameScreen.isGameKey tests: it slides two panels in from opposite edges, blinks a third sprite,
 * and on a game key hands over to the title state. PHASE_START must run before PHASE_RUN, because
 * the sprites are built from its frames.
 */
package adventurer;

public class IntroScene implements Behavior {
	
	public static final int STATE_LOAD = 0;
	public static final int STATE_OPEN = 1;
	public static final int STATE_WAIT = 2;
	public static final int STATE_DONE = 4;

	public static IntroScene instance;

	private byte[][] frames;
	private Sprite[] sprites = new Sprite[3];
	private int leftX, rightX;
	private int leftY = 16, rightY = 16;
	private int leftStop = 10;
	private int speed = 4;
	private int blinkPhase;
	private int state;
	
	public IntroScene() {
		blinkPhase = 0;
		state = STATE_DONE;
		instance = this;
	}

	/**
	 * Loads, builds or releases the intro resources for the given phase.
	 * 
	 * @param phase setup phase
	 * @return
	 */
	public Behavior setPhase(int phase) {
		switch (phase) {

		case PHASE_START:

			frames = new byte[5][];

			// Negative offsets make readResource return zero-filled buffers, so frames 1 to 3
			// start blank at the same 288-byte size as frame 0.
			int[] offsets = { 0, -1, -1, -1, 288 };
			int[] counts = { 288, 288, 288, 288, 96 };
			for (int i = 0; i < frames.length; i++) {

				frames[i] = Game.instance.readResource(offsets[i], counts[i]);

			}

			// Frame 1 becomes a copy of frame 0. Masking frame 0 with 0xAA and frame 1 with 0x55
			// splits the image into alternating bits of each byte, while frames 2 and 3 are filled
			// with the matching constant patterns.
			System.arraycopy(frames[0], 0, frames[1], 0, frames[0].length);
			fillBytes(frames[0], 0xAA, true);
			fillBytes(frames[2], 0xAA, false);
			fillBytes(frames[1], 0x55, true);
			fillBytes(frames[3], 0x55, false);

			break;
			
		case PHASE_RUN:
			
			sprites[0] = new Sprite(frames[0], frames[2], 72, 32, 1);
		
			sprites[1] = new Sprite(frames[1], frames[3], 72, 32, 1);

			sprites[2] = new Sprite(frames[4], null, 96, 8, 1);
			// The sprites are added to the render list on the first STATE_LOAD tick, not here.
			state = STATE_LOAD;
						
			break;
			
		case PHASE_STOP:
			for (int i = 0; i < sprites.length; i++) {
				Game.instance.sprites.removeForeground(sprites[i]);
				sprites[i] = null;
			}
			state = STATE_DONE;
			break;
			
		case PHASE_END:
			for (int i = 0; i < frames.length; i++) {
				frames[i] = null;
			}
			break;
		}
		
		
		return this;
	}

	private static long lastBlinkTime;
	
	public boolean isActive() {
		return state != STATE_DONE;
	}
	
	public void update(long event) {
		int oldState = state;
		
		switch (state) {
		case STATE_LOAD:
		
			if (event == 0) {
				for (int i = 0; i < sprites.length; i++) {
					Game.instance.sprites.addForeground(sprites[i]);
				}

				// The panels start at -72 and 96 and move 4 per tick, the load tick included. The
				// left panel passes leftStop on the 21st tick at leftX 12, with rightX also at 12,
				// and that last position is still drawn.
				leftX = -72;
				rightX = 96;
				state = STATE_OPEN;
				sprites[2].setVisible(false);
				sprites[2].setPosition(0, 57);
			}
			// falls through so the panels start moving in the same tick
			
		case STATE_OPEN:
			if (event == 0) { 
				leftX += speed;
				rightX -= speed;
				if (leftX > leftStop)
					state = STATE_WAIT;
				sprites[0].setPosition(leftX, leftY);
				sprites[1].setPosition(rightX, rightY);
			}
			break;
			
		case STATE_WAIT:
			/* Blinking */
			if (event == 0) { 
				// lastBlinkTime is reset on entering STATE_WAIT, so the first toggle comes 500 ms
				// later and hides the sprite. It shows again on every second toggle after that.
				if (System.currentTimeMillis() - lastBlinkTime > 500) {
					sprites[2].setVisible(blinkPhase == 1);
					lastBlinkTime = System.currentTimeMillis();
					blinkPhase = blinkPhase == 0 ? 1 : 0;
				}
			}
			if (GameScreen.isGameKey(event))
				state = STATE_DONE;
			break;
		}
		
		if (oldState != state) {
			switch (state) {
			case STATE_WAIT:
					lastBlinkTime = System.currentTimeMillis();
				break;
			
			case STATE_DONE:
				// state is already STATE_DONE here, so isActive stops further updates while the
				// intro is released and the title state starts.
				GameStates.releaseState(GameStates.STATE_INTRO);
				Game.instance.changeState(GameStates.STATE_TITLE);
				break;
			}
		}
	
	}

	private void fillBytes(byte[] bytes, int value, boolean mask) {
		for (int i = 0; i < bytes.length; i++) {
			if (mask) {
				// ~0 & value is just value, so mask mode keeps only the bits that are set in
				// value.
				bytes[i] &= ~0 & value;
			} else {
				bytes[i] = (byte) (0xFF & value);
			}
		}
	}

}
