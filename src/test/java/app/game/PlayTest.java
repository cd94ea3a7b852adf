/*
 * Starts the game, passes the intro with '1' until the menu blinks, and picks NEW GAME with FIRE.
 * It then takes every piece in level 1 by placing the player on it, checking that the score rises
 * after each one. Once all pieces are gone it expects stage 1 to be playing with gameState 0 and a
 * non-empty pieces array. field and newGame are also used by RulesTest.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

import emulator.Phone;

public class PlayTest {
    /**
     * getDeclaredField looks only at the runtime class itself, so an inherited field would not be
     * found.
     */
    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Starts a new game from the title and returns once the player stands in level 1. */
    static void newGame() throws Exception {
        Phone.start("app.game.GameMidlet");
        assertTrue(StartTest.waitFor(new Phone.Condition() {
            public boolean holds() {
                // '1' is pressed on each check for as long as the intro is visible, so a press
                // that comes too early is simply repeated.
                if (IntroScreen.instance != null && IntroScreen.instance.isVisible()) {
                    Phone.press('1');
                }
                return StartTest.menuWaits();
            }
        }));
        Phone.press(StartTest.FIRE);
        assertTrue(StartTest.waitFor(new Phone.Condition() {
            public boolean holds() {
                return StartTest.playing();
            }
        }));
    }

    /** Puts the player on the piece until the level no longer holds it. */
    static boolean take(final Sprite[] pieces, final int i) throws Exception {
        return StartTest.waitFor(new Phone.Condition() {
            public boolean holds() {
                // The array was read once, so entries that the game sets to null in it are seen
                // here. A new array assigned to the screen's field would not be seen.
                Sprite piece = pieces[i];
                if (piece == null) {
                    return true;
                }
                // The position is written on every check, so the player is put back on the piece
                // even if the game moved him in between.
                Player.instance.posX = piece.getX();
                Player.instance.posY = piece.getY();
                return false;
            }
        });
    }

    @Test
    public void piecesRaiseTheScoreAndAClearedLevelLoadsTheNext() throws Exception {
        newGame();
        Sprite[] pieces = (Sprite[]) field(GameScreen.instance, "pieces");
        for (int i = 0; i < pieces.length; i++) {
            // Entries that are already null are skipped, so they get no score check.
            if (pieces[i] != null) {
                int score = Board.instance.getScore();
                assertTrue(take(pieces, i));
                assertTrue(Board.instance.getScore() > score);
            }
        }
        assertTrue(StartTest.waitFor(new Phone.Condition() {
            public boolean holds() {
                return Board.instance.stage == 1 && StartTest.playing();
            }
        }));
        assertEquals(0, GameScreen.instance.gameState);
        // The field is read again because the next level may hold a different array.
        assertTrue(((Sprite[]) field(GameScreen.instance, "pieces")).length > 0);
    }
}
