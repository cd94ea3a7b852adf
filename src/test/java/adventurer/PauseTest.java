/*
 * Checks that the right soft key pauses and resumes the game, and that # ends it.
 */
package adventurer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import emulator.Phone;

public class PauseTest {
    @Test
    public void rightSoftKeyPausesAndHashEndsTheGame() throws Exception {
        assertTrue(Play.title());
        TitleScreen title = TitleScreen.instance;
        assertTrue(Play.stage(0));
        Phone.press(Play.PAUSE);
        Thread.sleep(300);
        assertTrue(GameScreen.instance.paused);
        // Pausing stops the game loop, so a held 6 leaves posX unchanged.
        assertEquals(0, Play.loops());
        int x = World.instance.posX;
        Play.hold('6', 300);
        assertEquals(x, World.instance.posX);

        Phone.press(Play.PAUSE);
        Thread.sleep(300);
        assertFalse(GameScreen.instance.paused);
        // Resuming starts exactly one loop again, and 6 then scrolls the map left.
        assertEquals(1, Play.loops());
        Play.hold('6', 300);
        assertTrue(World.instance.posX < x);

        Phone.press('#');
        Thread.sleep(300);
        assertTrue(World.instance.isDead());
        assertEquals("GAME OVER", GameScreen.instance.message);
        // no score entry for a game ended with #: back to a new title menu
        assertTrue(Play.titleAgain(title));
        // The new menu is drawn on a GameScreen, which the display shows again.
        assertTrue(Phone.current() instanceof GameScreen);
    }
}
