package adventurer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

import emulator.Phone;

public class QuitTest {
    @Test
    public void quitEndsTheProgram() throws Exception {
        assertTrue(Play.title());
        final MIDlet game = Game.instance;
        Play.move(4);
        // held as a thumb holds it: the game loop takes the choice before the key comes up
        Play.hold(Play.SELECT, 300);
        assertTrue(Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return MIDletBridge.getCurrentMIDlet() != game;
            }
        }, 10000));
        Thread.sleep(300);
        assertEquals(0, Play.loops());
    }
}
