/*
 * Redefines the keys in OPTIONS as the arrow codes for left, right and up, '5' for pause and '*'
 * for the menu. It then returns to the menu and starts a game. Once the player runs and loading
 * has finished, '5' must end the game loop thread and show the PAUSE status. A second '5' must
 * hide the status and bring back exactly one loop.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.MIDletBridge;

import emulator.Phone;

public class PauseTest {
    @Test
    public void aKeyDefinedInOptionsPausesAndResumesTheLevel() throws Exception {
        Menu.open();
        Menu.choose(1);
        assertTrue(Menu.waitShown(OptionsMenu.class));
        ((List) Phone.current()).setSelectedIndex(2, true);
        MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(List.SELECT_COMMAND, Phone.current());
        assertTrue(Menu.waitShown(KeyConfigScreen.class));
        int[] keys = {Menu.LEFT, Menu.RIGHT, Menu.UP, '5', '*'};
        for (int i = 0; i < keys.length; i++) {
            Phone.press(keys[i]);
        }
        Thread.sleep(500);
        Phone.command("Back");
        assertTrue(Menu.waitShown(OptionsMenu.class));
        Phone.command("Back");
        assertTrue(Menu.waitReady());

        // After returning from OPTIONS, one move left is taken and chosen, reaching NEW GAME in
        // the menu order.
        Menu.choose(-1);
        assertTrue(Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return Player.instance != null && Player.instance.isRunning() && !LoadingThread.isLoading();
            }
        }, 20000));
        Phone.press('5');
        assertTrue(Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return Menu.loops() == 0;
            }
        }, 2000));
        assertTrue(GameCanvas.instance.showStatus);
        assertEquals("PAUSE", GameCanvas.instance.statusText);
        // Checking again after 300 ms makes sure no loop thread has come back while paused.
        Thread.sleep(300);
        assertEquals(0, Menu.loops());

        Phone.press('5');
        assertTrue(Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return !GameCanvas.instance.showStatus;
            }
        }, 2000));
        Thread.sleep(300);
        assertEquals(1, Menu.loops());
    }
}
