/*
 * Lets the player redefine controls by pressing keys in the order left, right, up, pause, exit.
 * Each is stored as 0x8100 plus the key code, the same form GameCanvas compares against.
 * selectedKey points at the slot awaiting a key; it starts at 0, so the first press already
 * redefines left.
 */
package app.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class KeyConfigCanvas extends Canvas implements CommandListener {
	int selectedKey = 0;
	Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
			Font.SIZE_MEDIUM);

	Font titleFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,
			Font.SIZE_MEDIUM);

	public KeyConfigCanvas() {
		setCommandListener(this);
		addCommand(new Command("Default", Command.OK, 1));
		addCommand(new Command("Back", Command.BACK, 1));
		addCommand(new Command("Redefine", Command.ITEM, 1));
		Display.getDisplay(GameMidlet.instance).setCurrent(this);
	}

	public void commandAction(Command c, Displayable d) {
		switch (c.getCommandType()) {
		// Default restores the built-in codes, then falls through to return to the options menu
		// like Back.
		case Command.OK:
			GameCanvas.initKeyCodes();
		case Command.BACK:
			new OptionsMenu();
			break;
		case Command.ITEM:
			// Redefine restarts the sequence at left.
			selectedKey = 0;
			repaint();
			break;
		}
	}

	protected void keyPressed(int keyCode) {
		int code = 0x8100 + keyCode;
		if (selectedKey == 0) {
			GameCanvas.leftKey = code;
		}
		if (selectedKey == 1) {
			GameCanvas.rightKey = code;
		}
		if (selectedKey == 2) {
			GameCanvas.upKey = code;
		}
		if (selectedKey == 3) {
			GameCanvas.pauseKey = code;
		}
		if (selectedKey == 4) {
			GameCanvas.menuKey = code;
		}
		// At 5 no slot matches, so further presses change nothing.
		if (selectedKey < 5)
			selectedKey++;
		repaint();
	}

	protected void paint(Graphics g) {
		g.setColor(0xffffff);
		// Clears only a 128-pixel square before drawing.
		g.fillRect(0, 0, 128, 128);
		g.setColor(0);
		g.setFont(titleFont);
		g.drawString("- DEFINE KEYS -", 15, 0, Graphics.TOP | Graphics.LEFT);
		g.setFont(smallFont);
		// Each line shows ? for the awaited slot, the key name for slots already set, and nothing
		// for later ones.
		g.drawString("LEFT "
				+ (selectedKey == 0 ? "?"
						: selectedKey > 0 ? GameCanvas.keyName(GameCanvas.leftKey) : ""), 16, 18,
				Graphics.TOP | Graphics.LEFT);
		g.drawString("RIGHT "
				+ (selectedKey == 1 ? "?"
						: selectedKey > 1 ? GameCanvas.keyName(GameCanvas.rightKey) : ""), 16,
				32, Graphics.TOP | Graphics.LEFT);
		g.drawString("UP "
				+ (selectedKey == 2 ? "?"
						: selectedKey > 2 ? GameCanvas.keyName(GameCanvas.upKey) : ""), 16,
				46, Graphics.TOP | Graphics.LEFT);
		g.drawString("PAUSE "
				+ (selectedKey == 3 ? "?"
						: selectedKey > 2 ? GameCanvas.keyName(GameCanvas.pauseKey) : ""), 16,
				60, Graphics.TOP | Graphics.LEFT);
		g.drawString("EXIT "
				+ (selectedKey == 4 ? "?"
						: selectedKey > 3 ? GameCanvas.keyName(GameCanvas.menuKey) : ""), 16,
				74, Graphics.TOP | Graphics.LEFT);

	}
}
