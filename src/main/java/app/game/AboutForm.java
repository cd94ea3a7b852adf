/*
 * Shows an About form whose only item is text read from a bundled resource, makes itself the
 * current display, and sends any command back to the running game.
 */
package app.game;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public class AboutForm extends Form implements CommandListener {

	public AboutForm() {
		super("About");
		setCommandListener(this);
		addCommand(new Command("Back", Command.BACK, 1));
		append(new StringItem("", new String(GameMidlet.instance.loadBytes("/1", 552L))));
		Display.getDisplay(GameMidlet.instance).setCurrent(this);
	}	

	/**
	 * Ignores which command fired; Back is the only one this form adds.
	 */
	public void commandAction(Command c, Displayable d) {
		GameCanvas.returnToGame();
	}
}
