/*
 * Full-screen canvas that turns raw key events into offset codes, handles the pause and exit keys
 * during play, and forwards each code to the intro, title screen and player while they are active.
 * It also paints the world, the flash overlay and the pause box. A press becomes 0x8100 + keyCode
 * and a release becomes 0x8200 + keyCode. The static key fields hold press codes, which
 * KeyConfigScreen can overwrite and initKeys restores.
 */
package adventurer;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameScreen extends FullCanvas {
	
	public static int leftKey;
	public static int rightKey;
	public static int upKey;
	public static int exitKey;
	public static int pauseKey;

	public static GameScreen instance;
	public String message;
	public boolean paused = false;

	private boolean pauseToggle = false;
	private boolean inputBlocked = false;
	private int textAnchor = Graphics.TOP | Graphics.LEFT;

	static {
        initKeys();
    }
	
	public GameScreen() {
		instance = this;
	}

	public static boolean isGameKey(long code) {
		// True only for press codes: 0x8134 passes, while its release code 0x8234 does not.
		return (code & 0xFF00L) == 0x8100L;
	}
	
	public static boolean isUp(long code) {
		return code == upKey;
	}

	public static boolean isLeft(long code) {
		return code == leftKey;
	}

	public static boolean isRight(long code) {
		return code == rightKey;
	}

	public static boolean isUpReleased(long code) {
		// A release code is the press code plus 0x100; for example, the default up key 0x8132 is
		// released as 0x8232.
		return code == upKey + 0x100;
	}

	public static boolean isLeftReleased(long code) {
		return code == leftKey + 0x100;
	}

	public static boolean isRightReleased(long code) {
		return code == rightKey + 0x100;
	}

	protected void keyReleased(int key) {
		// Blocked input drops releases as well as presses.
		if (inputBlocked) return;
		dispatchKey(0x8200L + key);
	}

	protected void keyPressed(int key) {
		if (inputBlocked) return;
		long code = 0x8100L + key;
		
		if (AdventureScreen.instance != null && AdventureScreen.instance.isActive() && !Flasher.isRunning()) {
			// Exit and pause are handled here, and the code is still dispatched below.
			if (code == exitKey) World.instance.die(); 
			
			if (code == pauseKey) {
				// Halting the loop stops game updates, and the repaint shows the PAUSE box because
				// paused is now true.
				if (!pauseToggle) {
					Game.instance.gameLoop.halt();
					message = "PAUSE";
					paused = true;
					pauseToggle = true;
					repaint();
				} else {
					// The second press resumes the loop. pauseToggle tracks the press pairing,
					// while paused is also cleared by Flasher.
					Game.instance.restartLoop();
					paused = false;
					pauseToggle = false;
				}
			}
		}
		
		dispatchKey(code);
	}
	
	private void dispatchKey(long code) {
		// Each receiver gets the code only while it reports itself active.
		if (IntroScene.instance != null && IntroScene.instance.isActive()) IntroScene.instance.update(code);
		if (TitleScreen.instance != null && TitleScreen.instance.isActive()) TitleScreen.instance.update(code);
		if (Player.instance != null && Player.instance.isActive()) Player.instance.update(code);
	}
	
	protected void paint(Graphics g) {		
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		
		// The world is redrawn only when flagged dirty, after the 96x65 area is cleared.
		if (World.dirty) {
			// clear screen before repainting
			g.setColor(0);
			g.fillRect(0, 0, 96, 65);
			
			World.instance.paint(dg);			
			World.dirty = false;
		}
		
		// While the flasher thread runs, its overlay is painted over the world on every repaint.
		if (Flasher.isRunning()) {
			// clear screen before repainting
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, 96, 65);
			Flasher.drawOverlay(dg);				
		}
		
		if (paused) {
			final Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);		
			g.setFont(font);
			int w = font.substringWidth(message, 0, message.length());

			g.setColor(0xFFFFFF);			
			// Centers the text on x = 48: a 40-pixel-wide message gets a box from x = 27 to 68.
			g.fillRect(48 - (w >> 1) - 1, 25, w + 1, 12);
			g.setColor(0);
			g.drawString(message, 48 - (w >> 1), 26, textAnchor);				
		}
	}
	
	public void setInputBlocked(boolean value) {
		inputBlocked = value;
	}
	
	public static String keyName(int key) {
		// Number keys map to their digit; for example, 0x8134 - 0x8130 gives 4.
		String value = String.valueOf(key - 0x8130);
		
		switch (key) {
		case 0x8123 : value = "#"; break;
		case 0x80F6 : value = "dial"; break;
		case 0x812A : value = "*"; break;
		}
		
		return value;
	}

	/**
	 * Default bindings as press codes, also used by KeyConfigScreen to reset.
	 */
	public static void initKeys() {
		leftKey = 0x8134;
		rightKey = 0x8136;
		upKey = 0x8132;
		exitKey = 0x8123;
		pauseKey = 0x80F9;
	}

}
