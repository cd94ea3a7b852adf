/*
 * Full-screen canvas that turns raw key events into numeric codes, handles the menu and pause keys
 * during play, and paints the board plus a centred status line. A press becomes 0x8100 plus the
 * key code and a release 0x8200 plus it, and each code is offered to whichever of the intro, menu
 * and player handlers are running. The static key fields hold press codes in that form, set by
 * initKeyCodes or by the key setup screen.
 */
package app.game;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends FullCanvas {
	
	public static int leftKey, rightKey, upKey,menuKey,pauseKey;
	public static int keyUpLeft, keyUpRight;
	
	public static GameCanvas instance;
	
	public String statusText;

	public boolean showStatus = false;
	
	private boolean paused = false;
	private boolean keysLocked = false;
	
	private static int blinkFrame = 0;
	
	public static int fadeLevel = 0;

	public GameCanvas() {
		instance = this;
	}

	public static boolean isKeyCode(long keyCode) {
		return ((keyCode & 0xff00) == 0x8100);
	}

	public static boolean isUpKey(long keyCode) {
		return keyCode == upKey;
	}

	public static boolean isLeftKey(long keyCode) {
		return keyCode == leftKey;
	}

	public static boolean isRightKey(long keyCode) {
		return keyCode == rightKey;
	}

	/**
	 * Release codes are press codes plus 0x100, so the Held tests match the code keyReleased sends
	 * for that key.
	 */
	public static boolean isUpHeld(long keyCode) {
		return keyCode == (upKey+0x100);
	}

	public static boolean isLeftHeld(long keyCode) {
		return keyCode == (leftKey+0x100);
	}

	public static boolean isRightHeld(long keyCode) {
		return keyCode == (rightKey+0x100);
	}

	protected void keyReleased(int keyCode) {
		// While keysLocked is set, both presses and releases are ignored; exceptions from handlers
		// are swallowed.
		if (keysLocked) {
			return;
		}
		long code = 0x8200 + keyCode;
		try {
			dispatchKey(code);
		} catch (Exception e) {
		}
	}

	protected void keyPressed(int keyCode) {
		if (keysLocked) {
			return;
		}
		long code = 0x8100 + keyCode;
		try {
			// The menu and pause keys act only mid-game, not while loading or with the menu open;
			// the code is still dispatched afterwards.
			if (GameScreen.instance != null && GameScreen.instance.isRunning()
					&& !LoadingThread.isLoading()) {
				if (!MenuScreen.instance.isRunning()) {
					if (code == menuKey)
						Board.instance.onDeath();
					if (code == pauseKey) {
						if (!paused) {
							GameMidlet.instance.gameLoop.stopLoop();
							statusText = "PAUSE";
							repaint();
						} else {
							GameMidlet.instance.restartLoop();
						}
						// paused and showStatus toggle together, so the PAUSE text shows while the
						// loop is stopped.
						paused = showStatus = !paused;
					}
				}
			}
			dispatchKey(code);
		} catch (Exception e) {
		}
	}

	/**
	 * Every running handler receives the code, so several may react to one press.
	 */
	private void dispatchKey(long code) {
		if (IntroScreen.instance != null && IntroScreen.instance.isRunning()) {
			IntroScreen.instance.handleInput(code);
		}
		if (MenuScreen.instance != null && MenuScreen.instance.isRunning()) {
			MenuScreen.instance.handleInput(code);
		}
		if (Player.instance != null && Player.instance.isRunning()) {
			Player.instance.handleInput(code);
		}
	}

	protected void paint(Graphics g) {
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		// The board is redrawn only when flagged dirty, and the flag is cleared after painting.
		if (Board.dirty) {
			drawFade(g);
			Board.instance.paint(dg);
			Board.dirty = false;
		}
		if (showStatus) {
			Font f = applyFont(g);
			if (LoadingThread.isLoading()) {
				g.setColor(0);
				g.fillRect(0,0,176,208);
				g.setColor(255,255,254);
				LoadingThread.drawProgress(dg);
			} else if (GameScreen.instance.gameState==GameScreen.STATE_OVER
					|| statusText.equals("PAUSE")) {
				g.setColor(255,255,254);
			} else {
				g.setColor(0);
			}
			// Centres the text on x 88, half of the 176-pixel width used for fills.
			g.drawString(statusText, 88-(f.substringWidth(statusText, 0,
					statusText.length()) >> 1), 64,
					Graphics.TOP | Graphics.LEFT);
		}
	}

	private void drawFade(Graphics g) {
		// Only fade levels 0, 0x50 and 0x44284 paint anything. Level 0x50 also draws blue
		// rectangles offset by blinkFrame, which runs from 0 to 30 and then wraps.
		switch (fadeLevel) {
		case 0x000:
		case 0x050:
			g.setColor(0, 0, fadeLevel);
			g.fillRect(0, 0, 176, 208);
			if (fadeLevel != 0) {
				if (blinkFrame == 30) {
					blinkFrame = 0;
				} else {
					blinkFrame++;
				}
				g.setColor(0, 0, 0xff);
				g.drawRect(1 - blinkFrame, -1 - blinkFrame, 32, 160);
				g.drawRect(64 - blinkFrame, -1 - blinkFrame, 32, 160);
				g.drawRect(127 - blinkFrame, -1 - blinkFrame, 32, 160);
				g.drawRect(-1 - blinkFrame, 1 - blinkFrame, 160, 32);
				g.drawRect(-1 - blinkFrame, 64 - blinkFrame, 160, 32);
				g.drawRect(-1 - blinkFrame, 127 - blinkFrame, 160, 32);
			}
			break;
		case 0x44284:
			g.setColor(0x44284);
			g.fillRect(0, 0, 176, 208);
			break;
		}
	}

	public void setKeysLocked(boolean locked) {
		keysLocked = locked;
	}

	public static String keyName(int keyCode) {
		// The default name is the digit. Digit keys report their character code, so '5' (53)
		// becomes press code 33077, and 33077 minus 0x8130 gives 5.
		String name = ""+(keyCode-0x8130);
		switch (keyCode) {
		case 33014:
			name = "left soft";
			break;
		case 33020:
			name = "right arrow";
			break;
		case 33021:
			name = "left arrow";
			break;
		case 33022:
			name = "down arrow";
			break;
		case 33023:
			name = "up arrow";
			break;
		case 33059:
			name = "#";
			break;
		case 33066:
			name = "*";
			break;
		}
		return name;
	}

	public static void returnToGame() {
		MenuScreen.instance.handleInput(0x8617A0);
		Display.getDisplay(GameMidlet.instance).setCurrent(instance);
		GameMidlet.instance.restartLoop();
	}

	protected void showNotify() {
		if (GameMidlet.instance.gameLoop != null && GameMidlet.instance.gameLoop.needsRestart)
			GameMidlet.instance.restartLoop();
	}

	public static Font applyFont(Graphics g) {
		Font f = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		g.setFont(f);
		return f;
	}

	public static void initKeyCodes() {
		leftKey = 33021;
		rightKey = 33020;
		upKey = 33023;
		menuKey = 33066;
		pauseKey = 33014;
	}
}
