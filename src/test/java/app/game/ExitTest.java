/*
 * Moves the menu to EXIT and holds FIRE for 300 ms instead of a quick press. It then waits up to
 * 10 seconds for the emulator's current MIDlet to stop being the game and expects no game loop
 * thread to remain.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import emulator.Phone;

public class ExitTest {
    @Test
    public void exitEndsTheGame() throws Exception {
        Menu.open();
        final MIDlet game = GameMidlet.instance;
        Menu.move(4);
        // held as a thumb holds it: the game loop takes the choice before the key comes up
        DisplayAccess keys = MIDletBridge.getMIDletAccess().getDisplayAccess();
        keys.keyPressed(Menu.FIRE);
        Thread.sleep(300);
        keys.keyReleased(Menu.FIRE);
        assertTrue(Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return MIDletBridge.getCurrentMIDlet() != game;
            }
        }, 10000));
        // The pause gives a stopping loop thread time to end before threads are counted.
        Thread.sleep(300);
        assertEquals(0, Menu.loops());
    }
}
