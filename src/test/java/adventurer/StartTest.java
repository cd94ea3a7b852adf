package adventurer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    static final int BLACK = 0, WHITE = 0xFFFFFF;

    static int at(int[] screen, int x, int y) {
        return screen[y * 96 + x] & 0xFFFFFF;
    }

    @Test
    public void introTitleAndStageOne() throws Exception {
        assertTrue(Play.title());
        assertTrue(Play.stage(0));
        assertEquals(0, World.instance.levelIndex);
        int[] screen = Play.screen();
        assertEquals(WHITE, at(screen, 5, 4));    // HUD
        assertEquals(BLACK, at(screen, 19, 3));   // a life
        assertEquals(BLACK, at(screen, 70, 5));   // a digit of the score
        assertEquals(BLACK, at(screen, 47, 31));  // the player
        assertEquals(BLACK, at(screen, 20, 44));  // the block he stands on
        assertEquals(BLACK, at(screen, 64, 30));  // the first target beside him
        assertEquals(0, World.instance.getScore());
    }
}
