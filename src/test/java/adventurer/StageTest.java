/*
 * Plays the adventurer game through all four stages. In each stage it checks the stage index and
 * the spawn-type array read from the screen, clears every target by shifting the map under the
 * player, and waits for the next stage to stand ready. After the last stage it expects GAME OVER
 * and then the score entry form. It types a name into the text box that follows and saves, then
 * expects the title again with that one score stored. targets and takeAll share the screen's
 * levelSprites array, and takeAll waits until every entry in it is null.
 */
package adventurer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.TextBox;

import org.junit.Test;

import emulator.Phone;

public class StageTest {
    static Sprite[] targets() throws Exception {
        return (Sprite[]) Play.field(AdventureScreen.instance, "levelSprites");
    }

    /** Puts the player on each target in turn (the map moves under him) until none is left. */
    static boolean takeAll() throws Exception {
        final Sprite[] targets = targets();
        return Play.until(new Phone.Condition() {
            public boolean holds() {
                for (int i = 0; i < targets.length; i++) {
                    if (targets[i] != null) {
                        // The world offset is set so that the target's coordinate plus the offset
                        // gives 40 across and 24 down. For example, a target at x 100 gives posX
                        // -60.
                        World.instance.posX = (short) (40 - targets[i].getX());
                        World.instance.posY = (short) (24 - targets[i].getY());
                        // Only the first remaining target is handled per check, and false keeps
                        // the wait going. True comes only when every entry is null, so an empty
                        // array holds at once.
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
            assertEquals(stage, World.instance.levelIndex);
            // the first spawns draw from the record's types: a second one in stage 2 alone
            int[] types = (int[]) Play.field(AdventureScreen.instance, "commonRolls");
            // Index 1 is the only stage whose array must be exactly {128, 0}. Every other stage
            // must hold a single entry.
            if (stage == 1) {
                assertArrayEquals(new int[] {128, 0}, types);
            } else {
                assertEquals(1, types.length);
            }
            assertTrue(takeAll());
            // Only indexes 0 to 2 wait for a following stage. After index 3 the loop ends and GAME
            // OVER is expected instead.
            if (stage < 3) {
                final int next = stage + 1;
                assertTrue(Play.until(new Phone.Condition() {
                    public boolean holds() {
                        return World.instance.levelIndex == next && Play.standing();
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
        int score = World.instance.getScore();
        // The score must be at least 26 * 200 = 5200.
        assertTrue(score >= 26 * 200);
        Phone.command("OK");
        assertTrue(Play.shown(TextBox.class));
        ((TextBox) Phone.current()).setString("ann");
        Phone.command("Save");
        assertTrue(Play.titleAgain(title));
        assertEquals(1, ScoreEntryForm.loadScores().size());
        // The single saved entry must end with a dot and the score read before saving.
        assertTrue(((String) ScoreEntryForm.loadScores().elementAt(0)).endsWith("." + score));
    }
}
