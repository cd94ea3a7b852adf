/*
 * Lets the player rebind keys by pressing them in order: left, right, up, pause, exit. Each press
 * stores 0x8100 + keyCode, the same press code GameScreen builds, into the matching GameScreen
 * field and advances keyIndex until it reaches 5. paint lists each action, with ? for the one
 * waiting for a key and the bound key name for those already set. Back restarts from left, Default
 * restores initKeys, and both Exit and Default return to a new OptionsMenu.
 */
package adventurer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class KeyConfigScreen extends Canvas implements CommandListener {

	/**
	 * Index of the next action to bind; 5 means all of them are set.
	 */
	int keyIndex = 0;
	
	Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	Font titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
	
	public KeyConfigScreen() {
		try {
			buildCommands();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Display.getDisplay(Game.instance).setCurrent(this);
	}

	private void buildCommands() throws Exception {
		// this instance will act as its own command handler
		this.setCommandListener(this);
		this.addCommand(new Command("Default", Command.OK, 1));
		this.addCommand(new Command("Back", Command.BACK, 1));
		this.addCommand(new Command("Exit", Command.EXIT, 1));		
	}	
	
	public void commandAction(Command c, Displayable d) {
		// Commands are matched by their label text.
		if (c.getLabel().equals("Exit")) {
			new OptionsMenu();
		} else if (c.getLabel().equals("Back")) {
			keyIndex = 0;
			repaint();
		} else if (c.getLabel().equals("Default")) {
			GameScreen.initKeys();
			new OptionsMenu();
		}
	}
	
	protected void keyPressed(int keyCode) {
		int key = 0x8100 + keyCode;
		
		if (keyIndex == 0) GameScreen.leftKey = key;
		if (keyIndex == 1) GameScreen.rightKey = key;
		if (keyIndex == 2) GameScreen.upKey = key;
		if (keyIndex == 3) GameScreen.pauseKey = key;
		if (keyIndex == 4) GameScreen.exitKey = key;
		// Once keyIndex is 5, further presses change nothing.
		if (keyIndex < 5) keyIndex++;
				
		repaint();
	}
		
	protected void paint(Graphics g) {
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, 96, 65);
		
		g.setColor(0);
		g.setFont(titleFont);
		g.drawString("- define key -", 15, 0, Graphics.LEFT | Graphics.TOP);
		
		g.setFont(smallFont);
		String text = "RIGHT soft left"; 
		int x, y, lineSpacing;
		y = 9; lineSpacing = smallFont.getHeight() - 2;
		// Centers on the width of a sample string within 101 pixels, so all rows share one left
		// edge.
		x = (101 - smallFont.stringWidth(text)) / 2;

		// Each row shows ? when it is the one being asked for, the key name once it is bound, and
		// nothing before that.
		g.drawString("left " + (keyIndex == 0 ? "?" : (keyIndex > 0 ? GameScreen.keyName(GameScreen.leftKey) : "")), x, y, Graphics.LEFT | Graphics.TOP);
		g.drawString("right " + (keyIndex == 1 ? "?" : (keyIndex > 1 ? GameScreen.keyName(GameScreen.rightKey) : "")), x, y += lineSpacing, Graphics.LEFT | Graphics.TOP);
		g.drawString("up " + (keyIndex == 2 ? "?" : (keyIndex > 2 ? GameScreen.keyName(GameScreen.upKey) : "")), x, y += lineSpacing, Graphics.LEFT | Graphics.TOP);
		g.drawString("pause " + (keyIndex == 3 ? "?" : (keyIndex > 2 ? GameScreen.keyName(GameScreen.pauseKey) : "")), x, y += lineSpacing, Graphics.LEFT | Graphics.TOP);
		g.drawString("exit " + (keyIndex == 4 ? "?" : (keyIndex > 3 ? GameScreen.keyName(GameScreen.exitKey) : "")), x, y += lineSpacing, Graphics.LEFT | Graphics.TOP);
	}
	
}
