/*
 * Shows the stored high-score lines in a list screen and returns to the game canvas on Back.
 */
package app.game;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class ScoreList extends List implements CommandListener {

    public ScoreList() {
        super("Score", List.IMPLICIT);
        System.gc();
        try {
            buildList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Display.getDisplay(GameMidlet.instance).setCurrent(this);
    }

    private void buildList() throws Exception {
        setCommandListener(this);

        addCommand(new Command("Back", Command.EXIT, 1));

        Vector scores = ScoreEntry.loadScores();
        for (Enumeration e = scores.elements(); e.hasMoreElements();) append((String) e.nextElement(), null);
        // Four blank rows follow the scores, which also keeps index 1 valid for setSelectedIndex
        // when no scores are stored.
        append("", null);
        append("", null);
        append("", null);
        append("", null);
        setSelectedIndex(1, true);
    }

    public void commandAction(Command cmd, Displayable disp) {

        if (cmd.getCommandType() == Command.EXIT) {
            // Deletes from the end so the remaining indexes stay valid; then the menu gets the
            // code 8787872, the canvas is shown again and the loop restarted.
            for (int i = size() - 1; i >= 0; i--) delete(i);
            MenuScreen.instance.handleInput(8787872L);
            Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
            GameMidlet.instance.restartLoop();
        }
    }
}
