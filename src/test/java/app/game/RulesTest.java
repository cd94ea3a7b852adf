/*
 * Checks level 1 rules with the game loop stopped, so the test drives every step itself. tick
 * places the player on a sprite and runs one input step for the player and one for a given scene.
 * take repeats ticks until a piece is gone and reports the points it gave. The methods run in name
 * order because they share one level: its score, lives and the player's invulnerability carry from
 * one test to the next.
 */
package app.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Level 1 with the game loop stopped: each tick runs the level's scenes as the loop does. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RulesTest {
    @BeforeClass
    public static void play() throws Exception {
        PlayTest.newGame();
        // join waits until the loop thread has ended, so no loop step runs alongside the ticks
        // below.
        GameMidlet.instance.gameLoop.stopLoop();
        GameMidlet.instance.gameLoop.join();
    }

    /** Puts the player at the sprite and runs a tick of the bonus scene or of the level. */
    static void tick(Sprite at, Scene scene) throws Exception {
        // Sleeping between ticks lets time-based logic see time pass, as it would between loop
        // steps.
        Thread.sleep(20);
        Player.instance.posX = at.getX();
        Player.instance.posY = at.getY();
        Player.instance.handleInput(0);
        scene.handleInput(0);
    }

    /** Puts the player on the piece until it is taken; returns the points it gave. */
    static int take(Sprite[] pieces, int i) throws Exception {
        int score = Board.instance.getScore();
        // Up to 250 ticks, stopping early once the entry is null. If the piece is still there
        // after that, assertNull fails.
        for (int t = 0; t < 250 && pieces[i] != null; t++) {
            tick(pieces[i], GameScreen.instance);
        }
        assertNull(pieces[i]);
        // The points are the score difference, which counts on nothing else scoring during these
        // ticks.
        return Board.instance.getScore() - score;
    }

    @Test
    public void aTheCurrentPieceScoresDouble() throws Exception {
        Sprite[] pieces = (Sprite[]) PlayTest.field(GameScreen.instance, "pieces");
        int current = ((Integer) PlayTest.field(GameScreen.instance, "currentIndex")).intValue();
        // The search starts at the last entry for a present piece, other than the current one,
        // with the current piece's height. The level must hold such a piece, or other reaches -1
        // and indexing throws.
        int other = pieces.length - 1;
        while (pieces[other] == null || other == current
                || pieces[other].getHeight() != pieces[current].getHeight()) {
            other--;
        }
        // The other piece is taken first so the current one is still current when it is taken. If
        // the other piece gives 100, the current one must give 200.
        int once = take(pieces, other);
        assertEquals(2 * once, take(pieces, current));
    }

    @Test
    public void bAnEnemyThatTouchesThePlayerCostsALife() throws Exception {
        int lives = Board.instance.getLives();
        Scene[] enemies = (Scene[]) PlayTest.field(GameScreen.instance, "activeEnemies");
        // Position (104, 176) is used until a running enemy is found.
        Sprite at = new Sprite(null, 0, 0, 0).setPosition(104, 176);
        for (int t = 0; t < 1000 && Board.instance.getLives() == lives; t++) {
            for (int i = 0; i < enemies.length; i++) {
                // When several enemies run, the last one in the array gives the place for this
                // tick.
                if (enemies[i] != null && enemies[i].isRunning()) {
                    at = (Sprite) PlayTest.field(enemies[i], "sprite");
                }
            }
            tick(at, GameScreen.instance);
        }
        assertEquals(lives - 1, Board.instance.getLives());
        // The player is left invulnerable here, so the next test clears that flag at the start of
        // each round.
        assertTrue(Player.instance.isInvulnerable());
    }

    @Test
    public void cBonusesGivePointsLivesOrAFreeze() throws Exception {
        boolean[] seen = new boolean[3];
        // At most 60 rounds, ending early once all three kinds have been seen.
        for (int round = 0; round < 60 && !(seen[0] && seen[1] && seen[2]); round++) {
            Player.instance.setInvulnerable(false);
            // read first: the bonus may appear on the player and be taken at once
            int score = Board.instance.getScore(), lives = Board.instance.getLives();
            // The scene returned by changeState(1) is run once before its sprites and activeSprite
            // are read.
            SpriteScene.instance.changeState(1).handleInput(0);
            Sprite[] bonuses = (Sprite[]) PlayTest.field(SpriteScene.instance, "sprites");
            int kind = ((Integer) PlayTest.field(SpriteScene.instance, "activeSprite")).intValue();
            for (int t = 0; t < 10 && SpriteScene.instance.state != SpriteScene.STATE_END; t++) {
                tick(bonuses[kind], SpriteScene.instance);
            }
            assertEquals(SpriteScene.STATE_END, SpriteScene.instance.state);
            // Kind 1 adds 1000 points and kind 2 adds 5 lives capped at 9, so 3 lives become 8 and
            // 6 become 9. The other values must stay the same.
            assertEquals(kind == 1 ? score + 1000 : score, Board.instance.getScore());
            assertEquals(kind == 2 ? Math.min(9, lives + 5) : lives, Board.instance.getLives());
            if (kind == 0) {
                // Kind 0 must also clear GameScreen's running flag.
                assertFalse(((Boolean) PlayTest.field(GameScreen.instance, "running")).booleanValue());
            }
            seen[kind] = true;
        }
        assertTrue(seen[0] && seen[1] && seen[2]);
    }

    @Test
    public void dTheStageRecordNamesTwoSpawnTypes() throws Exception {
        assertArrayEquals(new int[] {0, 128}, (int[]) PlayTest.field(GameScreen.instance, "spawnTableA"));
    }

    /** A roamer at the place, past its popup and moving. */
    static Roamer roamer(int x, int y) throws Exception {
        Roamer roamer = new Roamer(128, 0, 1, x, y);
        roamer.handleInput(0);
        roamer.handleInput(7856);
        return roamer;
    }

    @Test
    public void eARoamerBoxedInACornerSlidesAway() throws Exception {
        Roamer roamer = roamer(8, 8);
        // An invulnerable player at (0, 0) hems in the roamer at (8, 8) without costing a life.
        Player.instance.setInvulnerable(true);
        Player.instance.posX = 0;
        Player.instance.posY = 0;
        roamer.handleInput(0);
        Sprite sprite = (Sprite) PlayTest.field(roamer, "sprite");
        // A change in either coordinate after one step is enough.
        assertTrue(sprite.getX() != 8 || sprite.getY() != 8);
    }

    @Test
    public void fARoamerThatTouchesThePlayerAfterItsTimeEndsOnce() throws Exception {
        Roamer roamer = roamer(104, 100);
        Field started = Roamer.class.getDeclaredField("startTime");
        started.setAccessible(true);
        // The roamer's start is moved 31000 ms into the past.
        started.setLong(roamer, System.currentTimeMillis() - 31000);
        Player.instance.setInvulnerable(false);
        Sprite sprite = (Sprite) PlayTest.field(roamer, "sprite");
        int lives = Board.instance.getLives();
        // Up to 10 ticks with the player on the roamer's sprite, stopping once a life is lost.
        for (int t = 0; t < 10 && Board.instance.getLives() == lives; t++) {
            tick(sprite, roamer);
        }
        // Exactly one life must be lost.
        assertEquals(lives - 1, Board.instance.getLives());
        // it left with the touch: no expiry (and no replacements) after it
        assertFalse(roamer.isRunning());
    }
}
