package adventurer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.TextBox;

import org.junit.Test;

import emulator.Phone;

public class StageTest {
    static Sprite[] targets() throws Exception {
        Field f = AdventureScreen.class.getDeclaredField("levelSprites");
        f.setAccessible(true);
        return (Sprite[]) f.get(AdventureScreen.instance);
    }

    /** Puts the player on each target in turn (the map moves under him) until none is left. */
    static boolean takeAll() throws Exception {
        final Sprite[] targets = targets();
        return Play.until(new Phone.Condition() {
            public boolean holds() {
                for (int i = 0; i < targets.length; i++) {
                    if (targets[i] != null) {
                        Player2.instance.posX = (short) (40 - targets[i].getX());
                        Player2.instance.posY = (short) (24 - targets[i].getY());
                        return false;
                    }
                }
                return true;
            }
        }, 60000);
    }

    @Test
    public void fourStagesThenGameOverAndTheScoreIsSaved() throws Exception {
        assertTrue(Play.title());
        TitleScreen title = TitleScreen.instance;
        assertTrue(Play.stage(0));
        for (int stage = 0; stage < 4; stage++) {
            assertEquals(stage, Player2.instance.levelIndex);
            assertTrue(takeAll());
            if (stage < 3) {
                final int next = stage + 1;
                assertTrue(Play.until(new Phone.Condition() {
                    public boolean holds() {
                        return Player2.instance.levelIndex == next && Play.standing();
                    }
                }, 20000));
            }
        }
        assertEquals("GAME OVER", GameScreen.instance.message);
        // fewer than ten saved scores: the score entry follows
        assertTrue(Play.until(new Phone.Condition() {
            public boolean holds() {
                return Phone.current() instanceof ScoreEntryForm;
            }
        }, 20000));
        int score = Player2.instance.getScore();
        assertTrue(score >= 26 * 200);
        Phone.command("OK");
        assertTrue(Play.shown(TextBox.class));
        ((TextBox) Phone.current()).setString("ann");
        Phone.command("Save");
        assertTrue(Play.titleAgain(title));
        assertEquals(1, ScoreEntryForm.loadScores().size());
        assertTrue(((String) ScoreEntryForm.loadScores().elementAt(0)).endsWith("." + score));
    }
}
