package adventurer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import emulator.Phone;

public class PlayTest {
    @Test
    public void walkFlyAndTakeATarget() throws Exception {
        assertTrue(Play.title());
        assertTrue(Play.stage(0));
        // the wandering bonus (1000 points when it meets the player at random) stays still
        Critter.instance.state = 2;
        int x = World.instance.posX;
        // 6 walks right (the map scrolls left) onto the first target beside the start
        Play.hold('6', 250);
        assertTrue(World.instance.posX < x);
        assertTrue(Play.until(new Phone.Condition() {
            public boolean holds() {
                return World.instance.getScore() > 0;
            }
        }, 5000));
        assertEquals(200, World.instance.getScore());
        x = World.instance.posX;
        Play.hold('4', 250);
        assertTrue(World.instance.posX > x);
        int y = World.instance.posY;
        Play.hold('2', 50);
        Thread.sleep(400);
        assertTrue(World.instance.posY > y);
    }
}
