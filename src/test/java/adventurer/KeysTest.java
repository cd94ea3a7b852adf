/*
 * Plays a game with remapped keys and Sound and Vibra off. The options list switches both off, the
 * key screen takes 1, 3, 5, 7 and 9, and a staged game checks that each new key moves, pauses or
 * ends it. The lost life is taken with standard output captured, so the test can see that nothing
 * about vibra is printed.
 */
package adventurer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import com.nokia.mid.sound.Sound;

import emulator.Phone;

public class KeysTest {
    static int soundState() throws Exception {
        // Reads the private sound field of the running screen; state 0 is Sound.SOUND_PLAYING.
        return ((Sound) Play.field(AdventureScreen.instance, "sound")).getState();
    }

    @Test
    public void definedKeysDriveTheGameAndOffStaysSilent() throws Exception {
        assertTrue(Play.title());
        Play.choose(1);
        assertTrue(Play.shown(OptionsMenu.class));
        OptionsTest.select(0);
        OptionsTest.select(1);
        OptionsTest.select(2);
        assertTrue(Play.shown(KeyConfigScreen.class));
        // These are assigned in order left, right, up, pause and exit, the same order the defaults
        // check in OptionsTest uses.
        char[] keys = {'1', '3', '5', '7', '9'};
        for (int i = 0; i < keys.length; i++) {
            Phone.press(keys[i]);
        }
        Thread.sleep(300);
        Phone.command("Exit");
        assertTrue(Play.shown(OptionsMenu.class));
        Phone.command("Exit");
        assertTrue(Play.back());
        // The menu still rests on OPTIONS, so one step down reaches START.
        assertTrue(Play.stage(-1));

        int x = World.instance.posX;
        // 3 is now right, so the map scrolls left and posX falls.
        Play.hold('3', 250);
        assertTrue(World.instance.posX < x);
        assertTrue(Play.until(new Phone.Condition() {
            public boolean holds() {
                return World.instance.getScore() > 0;
            }
        }, 5000));
        x = World.instance.posX;
        Play.hold('1', 250);
        assertTrue(World.instance.posX > x);
        int y = World.instance.posY;
        Play.hold('5', 50);
        Thread.sleep(400);
        assertTrue(World.instance.posY > y);
        Phone.press('7');
        Thread.sleep(300);
        assertTrue(GameScreen.instance.paused);
        Phone.press('7');
        Thread.sleep(300);
        assertEquals(1, Play.loops());

        // a hit costs a life, and with Sound and Vibra off it neither sounds nor vibrates
        assertTrue(Play.until(new Phone.Condition() {
            public boolean holds() {
                return !Player.instance.isInvulnerable();
            }
        }, 5000));
        int lives = World.instance.getLives();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            World.instance.loseLife();
        } finally {
            System.setOut(out);
        }
        assertEquals(lives - 1, World.instance.getLives());
        assertTrue(printed.toString().indexOf("vibra") < 0);
        assertTrue(soundState() != 0);

        Phone.press('9');
        Thread.sleep(300);
        assertTrue(World.instance.isDead());
    }
}
