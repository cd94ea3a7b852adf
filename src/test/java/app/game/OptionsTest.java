/*
 * Goes through OPTIONS to switch sound and vibration off and to redefine all five keys, then
 * returns to the menu. It checks there is one game loop and reads the state of the menu's private
 * Sound. Finally it sets the flags back to true in memory and runs the settings load again. The
 * values checked afterwards can therefore only come from what the options screen saved.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.nokia.mid.sound.Sound;

import emulator.Phone;

public class OptionsTest {
    /**
     * Selects the entry and sends SELECT_COMMAND through the emulator's display, which is the path
     * a select press on the List takes.
     */
    private static void select(int index) {
        ((List) Phone.current()).setSelectedIndex(index, true);
        MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(List.SELECT_COMMAND, Phone.current());
    }

    @Test
    public void optionsToggleDefineKeysSaveAndLoad() throws Exception {
        Menu.open();
        Menu.choose(1);
        assertTrue(Menu.waitShown(OptionsMenu.class));
        // One select on each of the first two entries must leave their labels reading OFF.
        select(0);
        select(1);
        List options = (List) Phone.current();
        assertEquals("Sound OFF", options.getString(0));
        assertEquals("Vibra OFF", options.getString(1));

        select(2);
        assertTrue(Menu.waitShown(KeyConfigScreen.class));
        // A single '9' on the key screen is expected to change leftKey within 2 seconds, before
        // Redefine is used.
        Phone.press('9');
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return GameCanvas.leftKey == 0x8100 + '9';
            }
        }, 2000);
        Phone.command("Redefine");
        // The order is left, right, up, pause, menu. This matches the order of the keys read back
        // and joined into "4 6 2 5 #" at the end.
        int[] keys = {'4', '6', '2', '5', '#'};
        for (int i = 0; i < keys.length; i++) {
            Phone.press(keys[i]);
        }
        Thread.sleep(500);
        Phone.command("Back");
        assertTrue(Menu.waitShown(OptionsMenu.class));
        Phone.command("Back");
        assertTrue(Menu.waitShown(GameCanvas.class));
        assertTrue(Menu.waitReady());
        Thread.sleep(500);
        assertEquals(1, Menu.loops());
        // sound is private to MenuScreen, so reflection reads it from the current menu instance.
        Field music = MenuScreen.class.getDeclaredField("sound");
        music.setAccessible(true);
        Thread.sleep(1500);
        assertEquals(1, ((Sound) music.get(MenuScreen.instance)).getState());

        // the next start runs the same load
        GameMidlet.instance.soundOn = GameMidlet.instance.vibrationOn = true;
        // initKeyCodes runs before loadSettings, in the same order as on a start.
        GameCanvas.initKeyCodes();
        OptionsMenu.loadSettings();
        assertFalse(GameMidlet.instance.soundOn);
        assertFalse(GameMidlet.instance.vibrationOn);
        assertEquals("4 6 2 5 #", GameCanvas.keyName(GameCanvas.leftKey) + " " + GameCanvas.keyName(GameCanvas.rightKey)
                + " " + GameCanvas.keyName(GameCanvas.upKey) + " " + GameCanvas.keyName(GameCanvas.pauseKey)
                + " " + GameCanvas.keyName(GameCanvas.menuKey));
    }
}
