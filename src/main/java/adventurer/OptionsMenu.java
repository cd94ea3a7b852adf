/*
 * Shows a full-screen options list for sound, vibration and key setup, replacing the game canvas
 * until Exit. A selection flips a flag on Game.instance and rewrites that item's label. Exit sends
 * the title screen its pop-up-closed event, puts GameScreen back on the display, and restarts the
 * game loop that the title screen halted.
 */
package adventurer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class OptionsMenu extends List implements CommandListener
{
    public OptionsMenu()
    {
        super("Options", List.IMPLICIT);

        try
        {
            setupItems();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        // Becomes the current displayable as soon as it is built, even if adding the items failed.
        Display.getDisplay(Game.instance).setCurrent(this);
    }

    private void setupItems() throws Exception
    {
        this.setCommandListener(this);

        this.addCommand(new Command("Exit",Command.EXIT, 1));

        this.append(optionLabel(0), null);

        this.append(optionLabel(1), null);

        this.append("Define keys", null);
    }

    public void commandAction(Command c, Displayable s)
    {
        switch(c.getCommandType())
        {
            // An IMPLICIT list reports a selection through List.SELECT_COMMAND, whose type is
            // SCREEN.
            case Command.SCREEN:
                // Item 0 is the sound entry; selecting it toggles the flag and refreshes its label.
                int index = this.getSelectedIndex();
                if(index == 0) // enable/disable sound
                    Game.instance.soundOn = !Game.instance.soundOn;
                if(index == 1) // enable/disable vibration
                    Game.instance.vibrationOn = !Game.instance.vibrationOn;
                // Breaks before set because optionLabel would return the vibration label for index
                // 2.
                if(index == 2) // define keys
                {
                    new KeyConfigScreen();
                    break;
                }
                this.set(index, optionLabel(index), null);
                break;
            case Command.EXIT:
                returnToTitle();
                break;
        }
    }

    private void returnToTitle()
    {
            // TitleScreen moves from its pop-up state back to its menu on this event and clears
            // its pending screen.
            TitleScreen.instance.update(8787872L); // closes the pop-up screen
            Display.getDisplay(Game.instance).setCurrent(GameScreen.instance);
            Game.instance.restartLoop();
    }

    private String optionLabel(int index)
    {
        if(index == 0)
            return "Sound ".concat(Game.instance.soundOn ? "ON" : "OFF");
        // Any index other than 0 gets the vibration label.
        return "Vibra ".concat(Game.instance.vibrationOn ? " ON" : "OFF");
    }
}
