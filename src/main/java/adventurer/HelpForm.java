/*
 * Shows help text, read from a fixed resource range, in a form with an Exit command; the
 * constructor makes the form the current display. On Exit it sends a fixed code to
 * TitleScreen.update, then switches back to GameScreen and restarts the game loop.
 */
package adventurer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class HelpForm extends Form implements CommandListener {
	
	int index = 0;
	
	public HelpForm() {
		super("Help");	
		
		try {
			loadHelpText();			
		} catch (Exception e) {
			e.printStackTrace();
		}

		Display.getDisplay(Game.instance).setCurrent(this);
	}

	private void loadHelpText() throws Exception {	
		final int offset = 1935;
		final int length = 552;
		
		byte[] buffer = Game.instance.readResource(offset, length);
		this.append(new String(buffer));

		// this instance will act as its own command handler
		this.setCommandListener(this);
		this.addCommand(new Command("Exit", Command.EXIT, 1));		
	}	
	
	public void commandAction(Command c, Displayable d) {
		TitleScreen.instance.update(8787872L);
		
		Display.getDisplay(Game.instance).setCurrent(GameScreen.instance);
		Game.instance.restartLoop();
	}
	
}
