package adventurer;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Lists the stored scores, as padded by ScoreEntryForm.loadScores, in an implicit List. On Exit it
 * empties the list and gives the display and a restarted game loop back to the game screen.
 */
public class ScoreMenu extends List implements CommandListener {

	public ScoreMenu() {
		super("Score", List.IMPLICIT);

		System.gc();

		try {
			populate();
		} catch (Exception e) {
			e.printStackTrace();
		}

		
		Display.getDisplay(Game.instance).setCurrent(this);
	}

	private void populate() throws Exception {


		this.setCommandListener(this);
		this.addCommand(new Command("Exit", Command.EXIT, 1));
		
		Vector v = ScoreEntryForm.loadScores();
		
	 	Enumeration enumeration = v.elements();
		
		while (enumeration.hasMoreElements())
			append((String)enumeration.nextElement(), null);

		// The four blank rows keep at least two items in the list, so selecting index 1 works even
		// when no scores are stored.
		append("", null);
		append("", null);
		append("", null);
		append("", null);
		this.setSelectedIndex(1, true);

	}

	public void commandAction(Command cmd, Displayable d) {


		if (cmd.getCommandType() == Command.EXIT) {
			for (int i = this.size() - 1; i >= 0; i--)
				this.delete(i);
			TitleScreen.instance.update(8787872L);
			Display.getDisplay(Game.instance).setCurrent(GameScreen.instance);
			// restartLoop starts a new GameLoop built from the current loop's behaviors, since a
			// Thread cannot be started twice.
			Game.instance.restartLoop();
		}
	}
}
