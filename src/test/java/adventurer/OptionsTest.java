/*
 * Walks the options list. Each select on Sound or Vibra flips both its label and the matching Game
 * flag, and the key screen stores the five pressed keys. Default then restores 4, 6, 2, the right
 * soft key and #, and returns to the list.
 */
package adventurer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.List;

import org.junit.Test;

import emulator.Phone;

public class OptionsTest {
    /** Chooses an item of the options list as the select key does. */
    static void select(int index) throws Exception {
        // Sets the selection, then sends SELECT_COMMAND through the display's command handler, as
        // pressing select would.
        List list = (List) Phone.current();
        list.setSelectedIndex(index, true);
        Play.keys().commandAction(List.SELECT_COMMAND, list);
    }

    static String label(int index) {
        return ((List) Phone.current()).getString(index);
    }

    @Test
    public void soundVibraAndKeys() throws Exception {
        assertTrue(Play.title());
        Play.choose(1);
        assertTrue(Play.shown(OptionsMenu.class));
        select(0);
        assertEquals("Sound OFF", label(0));
        assertEquals(false, Game.instance.soundOn);
        select(0);
        assertEquals("Sound ON", label(0));
        assertEquals(true, Game.instance.soundOn);
        select(1);
        assertEquals("Vibra OFF", label(1));
        assertEquals(false, Game.instance.vibrationOn);
        select(1);
        // Two spaces keep both Vibra labels nine characters long.
        assertEquals("Vibra  ON", label(1));
        assertEquals(true, Game.instance.vibrationOn);

        select(2);
        assertTrue(Play.shown(KeyConfigScreen.class));
        char[] keys = {'1', '3', '5', '7', '9'};
        for (int i = 0; i < keys.length; i++) {
            Phone.press(keys[i]);
        }
        Thread.sleep(300);
        // Stored codes are 0x8100 plus the key, e.g. '1' (49) gives 0x8131.
        assertEquals(0x8100 + '1', GameScreen.leftKey);
        assertEquals(0x8100 + '9', GameScreen.exitKey);
        Phone.command("Default");
        assertTrue(Play.shown(OptionsMenu.class));
        // Read after Default, so these are the restored values.
        int[] defaults = {GameScreen.leftKey, GameScreen.rightKey, GameScreen.upKey,
            GameScreen.pauseKey, GameScreen.exitKey};
        int[] expected = {0x8100 + '4', 0x8100 + '6', 0x8100 + '2', 0x8100 + Play.PAUSE, 0x8100 + '#'};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], defaults[i]);
        }
        Phone.command("Exit");
        assertTrue(Play.back());
    }
}
