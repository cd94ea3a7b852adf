/*
 * Starts a game, adds 700 points and forces game over, then tests the score entry screen three
 * ways. Saving a name stores one entry. Cancel, and Save with a blank name, each lead to a new
 * menu without adding an entry. enter presses OK, types into the text box that follows and ends
 * with the given command. Before each step the current MenuScreen is kept, so waitNewMenu can tell
 * when a new one has taken over.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.TextBox;

import org.junit.Test;

import emulator.Phone;

public class ScoreEntryTest {
    private static void enter(String name, String last) throws Exception {
        Phone.command("OK");
        assertTrue(Menu.waitShown(TextBox.class));
        ((TextBox) Phone.current()).setString(name);
        Phone.command(last);
    }


    @Test
    public void gameOverLeadsToScoreEntryThatSavesCancelsAndRefusesAnEmptyName() throws Exception {
        Menu.open();
        Menu.choose(0);
        assertTrue(Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return GameScreen.instance != null && Player.instance != null && Player.instance.isRunning()
                        && !LoadingThread.isLoading();
            }
        }, 20000));
        // The saved entry must end in 700, so the new game's score is expected to start at zero.
        Board.instance.addScore(700);
        GameScreen.instance.showGameOver();
        assertTrue(Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return Phone.current() instanceof ScoreEntry;
            }
        }, 20000));
        MenuScreen menu = MenuScreen.instance;
        enter("ann", "Save");
        assertTrue(Menu.waitNewMenu(menu));
        assertEquals(1, ScoreEntry.loadScores().size());
        // The pattern is the name, one or more dots, then the score, for example "ann....700".
        assertTrue(((String) ScoreEntry.loadScores().elementAt(0)).matches("ann\\.+700"));
        Thread.sleep(500);
        assertEquals(1, Menu.loops());

        menu = MenuScreen.instance;
        // Only constructing ScoreEntry is done here, and the wait below expects that to make it
        // the current screen.
        new ScoreEntry();
        assertTrue(Menu.waitShown(ScoreEntry.class));
        Phone.command("Cancel");
        assertTrue(Menu.waitNewMenu(menu));
        assertEquals(1, ScoreEntry.loadScores().size());
        menu = MenuScreen.instance;
        new ScoreEntry();
        assertTrue(Menu.waitShown(ScoreEntry.class));
        // Two spaces, which are empty once trimmed, must leave the count at 1.
        enter("  ", "Save");
        assertTrue(Menu.waitNewMenu(menu));
        assertEquals(1, ScoreEntry.loadScores().size());
    }
}
