/*
 * Saves three scores through the score entry screen, each time waiting for the menu that replaces
 * the old one. It then opens SCORES and checks that the list runs highest first, with an empty
 * string after the last saved row. Back must return to a ready menu with one game loop.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

import emulator.Phone;

public class ScoresTest {
    private static void save(String name, int score) throws Exception {
        MenuScreen menu = MenuScreen.instance;
        // The score is set on the new entry screen right after construction, before OK is pressed.
        new ScoreEntry().score = score;
        assertTrue(Menu.waitShown(ScoreEntry.class));
        Phone.command("OK");
        assertTrue(Menu.waitShown(TextBox.class));
        ((TextBox) Phone.current()).setString(name);
        Phone.command("Save");
        assertTrue(Menu.waitNewMenu(menu));
    }

    @Test
    public void scoresListTheSavedTableHighestFirst() throws Exception {
        Menu.open();
        save("ann", 300);
        save("bob", 900);
        save("cy", 500);
        Menu.choose(2);
        assertTrue(Menu.waitShown(ScoreList.class));
        List table = (List) Phone.current();
        // Saved as 300, 900 and 500, the rows must read 900, 500, 300.
        assertTrue(table.getString(0).matches("bob\\.+900"));
        assertTrue(table.getString(1).matches("cy\\.+500"));
        assertTrue(table.getString(2).matches("ann\\.+300"));
        assertEquals("", table.getString(3));

        Phone.command("Back");
        assertTrue(Menu.waitShown(GameCanvas.class));
        assertTrue(Menu.waitReady());
        Thread.sleep(500);
        assertEquals(1, Menu.loops());
    }
}
