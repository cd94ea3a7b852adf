/*
 * Runs one level as a Scene. changeState loads sounds and image data, builds the level from the
 * board's tile map, then tears it down and frees it. handleInput is driven by a periodic tick
 * (event code 0) and by wipe transition tokens. Each tick animates the current target piece,
 * checks the player against every remaining piece, expires explosion effects from a ring buffer,
 * may spawn an enemy and forwards the tick to live enemies, then steps the popup animations. Other
 * scenes call back through removeEnemy, attachSprite, detachSprite, addPopup and notifyPause, and
 * get the pause, resume and popup codes back through handleInput.
 */
package app.game;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;

import java.util.Vector;

public class GameScreen extends Scene implements SoundListener {
    /**
     * Set by the constructor, so it points at the most recently constructed screen.
     */
    public static GameScreen instance;
    /**
     * Besides these, 0 is the playing state; clearing covers the wipe after game over, and won
     * covers the wipe after the level ends.
     */
    public static final int STATE_OVER = 1;
    public static final int STATE_CLEARING = 2;
    public static final int STATE_WON = 3;
    public int gameState;
    /**
     * Indexed by the SOUND_ constants; a slot stays null when its data fails to load.
     */
    private Sound[] sounds;
    public static final int SOUND_SHORT = 0;
    public static final int SOUND_MEDIUM = 1;
    public static final int SOUND_LOOP = 2;
    /**
     * One sprite per tile 25 or 26 on the board, in row-major order; collected pieces become null.
     */
    private Sprite[] pieces = null;
    /**
     * Index of the piece being animated, kept on the first non-null entry of pieces while the
     * level runs.
     */
    private int currentIndex = 0;
    /**
     * Position in frameSequence, wrapped to 0 when it reaches 4.
     */
    private int animStep = 0;
    /**
     * readIndex and writeIndex bound a ring buffer over effects: slots from readIndex up to
     * writeIndex are live, oldest first, and equal indexes mean empty.
     */
    private int readIndex = 0;
    private int writeIndex = 0;
    /**
     * Milliseconds an explosion effect stays on screen before a tick removes it.
     */
    private long effectLifetime = 1000;
    private int[] frameSequence = {0, 1, 2, 1};
    private short[] explosionData;
    private Sprite[] effects;
    private long[] effectTimes;
    /**
     * Cap on enemies holding a slot at once; spawnRandomEnemy stops when activeCount reaches it.
     */
    private int totalSpawns = 0;
    /**
     * Enemies picked from spawnTableA so far, compared against spawnBudget; decrementSpawnCounter
     * lowers it again.
     */
    private int spawnCounter = 0;
    private int spawnBudget = 0;
    /**
     * Enemies currently holding a slot in activeEnemies, raised on spawn and lowered by
     * removeEnemy.
     */
    private int activeCount = 0;
    private int[] spawnTableA;
    private int[] spawnTableB;
    /**
     * Each row starts with a route id followed by the enemy types that spawnRouteEnemies steps
     * through.
     */
    private int[][] routes;
    private Scene[] activeEnemies;
    /**
     * False between pause and resume; no random spawns happen while it is false.
     */
    private boolean running = true;
    private short[] markerData;
    /**
     * attachedSprites and attachedObjects are parallel arrays: slot i holds the marker sprite
     * drawn for owner i.
     */
    private Sprite[] attachedSprites;
    private Scene[] attachedObjects;
    /**
     * Next slot attachSprite writes; only resume resets it to 0.
     */
    private int attachedCount;
    private long pauseStartTime;
    private Scene[] popupOwners;
    private short[] popupData;
    private Sprite[] popupSprites;
    private int popupSpeed = 2;
    /**
     * Per-slot index into popupFrames; when it reaches popupFrames.length the popup is finished.
     */
    private int[] popupTimers;
    private int[] popupFrames = {0, 1, 0, 1};
    public short[] bubbleData;
    public short[][] tileSheets;
    private short[] pieceDataA = null;
    private short[] pieceDataB = null;
    /**
     * Time showGameOver ran; the tick waits until 5000 ms have passed since then before starting
     * the wipe.
     */
    private long gameOverTime;

    public GameScreen() {
        instance = this;
    }

    /**
     * Handles four lifecycle codes: 0 loads assets, 1 builds the level from the board, 2 tears the
     * level down but keeps assets, and 3 runs 2 and then drops the assets too. Other codes do
     * nothing, and every path returns this.
     */
    public Scene changeState(int state) {
        GameMidlet game = GameMidlet.instance;

        switch (state) {
            case 0:
                sounds = new Sound[3];
                // Each sound loads in its own try block, so one failure leaves only that slot null
                // and the later sounds still load.
                try {
                    byte[] soundData = game.loadBytes("/7", 5752L);
                    sounds[0] = new Sound(soundData, 5);
                    sounds[0].init(soundData, 5);
                } catch (Exception e) {
                }
                try {
                    byte[] soundData = game.loadBytes("/4", 12564L);
                    sounds[1] = new Sound(soundData, 5);
                    sounds[1].init(soundData, 5);
                } catch (Exception e) {
                }
                try {
                    byte[] soundData = game.loadBytes("/5", 55L);
                    // In the Nokia Sound API format 1 is a tone sequence, unlike the WAV format 5
                    // used above; only this sound gets the listener.
                    sounds[2] = new Sound(soundData, 1);
                    sounds[2].init(soundData, 1);
                    sounds[2].setSoundListener(this);
                } catch (Exception e) {
                }
                // The image data loaded here stays in the fields until case 3 drops it, so levels
                // rebuilt by case 1 reuse it.
                explosionData = game.loadShorts("/15", 272);
                markerData = game.loadShorts("/16", 512);
                popupData = game.loadShorts("/17", 1056);
                bubbleData = game.loadShorts("/18", 1008);
                tileSheets = new short[3][];
                tileSheets[0] = game.loadShorts("/19", 1536);
                tileSheets[1] = game.loadShorts("/21", 1536);
                tileSheets[2] = game.loadShorts("/20", 1536);
                pieceDataA = game.loadShorts("/22", 1350);
                pieceDataB = game.loadShorts("/23", 1440);
                break;

            case 1:
                effectTimes = new long[10];
                effects = new Sprite[10];
                Vector sprites = new Vector();
                // Scans the 20 by 22 tile map; each cell is 16 pixels and is shifted 64 pixels up
                // and left, so column 5, row 2 lands at (16, -32).
                for (int row = 0; row < 20; row++) {
                    for (int col = 0; col < 22; col++) {
                        byte tile = Board.instance.tileMap[row][col];
                        if (tile == 25 || tile == 26) {
                            Sprite piece = tile == 25 ? new Sprite(pieceDataA, true, 0, 15, 15, 3) : new Sprite(pieceDataB, true, 0, 15, 16, 3);
                            piece.setPosition((col << 4) - 64, (row << 4) - 64);
                            // Every piece starts on frame 2; only the current piece is then
                            // stepped through frameSequence.
                            piece.setFrame(2);
                            sprites.addElement(piece);
                            game.screen.addSprite(piece);
                        }
                    }
                }
                // Copies the Vector into an array; the map must hold at least one piece tile,
                // since pieces[currentIndex] is used right after.
                pieces = new Sprite[sprites.size()];
                for (int i = 0; i < sprites.size(); i++) {
                    pieces[i] = (Sprite) sprites.elementAt(i);
                }
                currentIndex = 0;
                animStep = 0;
                pieces[currentIndex].setFrame(animStep);
                readIndex = 0;
                writeIndex = 0;
                spawnCounter = 0;
                activeCount = 0;
                // spawnBudget, totalSpawns, both spawn tables and the route table come from the
                // board for this level; totalSpawns sizes every per-enemy array below.
                spawnBudget = Board.instance.peekArg1();
                totalSpawns = Board.instance.peekOpcode();
                spawnTableA = Board.instance.peekArgs();
                spawnTableB = Board.instance.getSpawnTypes();
                routes = Board.instance.getPathTable();
                activeEnemies = new Scene[totalSpawns];
                attachedSprites = new Sprite[totalSpawns];
                attachedObjects = new Scene[totalSpawns];
                running = true;
                attachedCount = 0;
                popupOwners = new Scene[totalSpawns];
                popupSprites = new Sprite[totalSpawns];
                popupTimers = new int[totalSpawns];
                break;

            case 2:
                // A sound that failed to load leaves its slot null and is skipped.
                if (sounds != null) {
                    for (int i = 0; i < 3; i++) {
                        if (sounds[i] != null) {
                            sounds[i].stop();
                        }
                    }
                }
                effectTimes = null;
                releaseSprites(effects);
                releaseSprites(pieces);
                spawnTableA = null;
                spawnTableB = null;
                routes = null;
                // Empty slots throw a NullPointerException on changeState and are skipped by the
                // catch, so each live enemy gets code 2.
                if (activeEnemies != null) {
                    for (int i = 0; i < activeEnemies.length; i++) {
                        try {
                            activeEnemies[i].changeState(2);
                        } catch (Exception e) {
                        }
                    }
                }
                activeEnemies = null;
                releaseSprites(attachedSprites);
                attachedObjects = null;
                popupOwners = null;
                releaseSprites(popupSprites);
                popupTimers = null;
                break;

            case 3:
                // Teardown runs first, so sprites leave the screen before the sounds are released
                // and the assets dropped.
                changeState(2);
                if (sounds != null) {
                    for (int i = 0; i < 3; i++) {
                        if (sounds[i] != null) {
                            sounds[i].release();
                        }
                    }
                }
                sounds = null;
                explosionData = null;
                markerData = null;
                popupData = null;
                bubbleData = null;
                tileSheets = null;
                pieceDataA = null;
                pieceDataB = null;
                break;
        }
        return this;
    }

    /**
     * Removes each non-null sprite of the array from the screen, and ignores a null array; the
     * array keeps its references.
     */
    private void releaseSprites(Sprite[] sprites) {
        GameMidlet game = GameMidlet.instance;
        if (sprites == null) {
            return;
        }
        for (int i = 0; i < sprites.length; i++) {
            if (sprites[i] != null) {
                game.screen.removeSprite(sprites[i]);
            }
        }
    }

    public boolean isRunning() {
        return true;
    }

    /**
     * Event code 0 is the periodic tick and drives all per-frame work; other codes reach only the
     * wipe token checks and the pause timeout.
     */
    public void handleInput(long eventCode) {
        GameCanvas display = GameCanvas.instance;

        // After game over, ticks only wait. Once 5000 ms have passed, the loop sound stops, the
        // status and board hide and a wipe starts; every such tick returns here.
        if (eventCode == 0 && gameState == STATE_OVER) {
            if (System.currentTimeMillis() - gameOverTime > 5000) {
                if (sounds[2] != null) {
                    sounds[2].stop();
                }
                display.showStatus = false;
                Board.instance.hide();
                new WipeTransition(this);
                gameState = STATE_CLEARING;
            }
            return;
        }

        // The wipe signals its end with a code that verifyToken accepts; only then is the game
        // loop stopped and scene 3 released.
        if (WipeTransition.verifyToken(eventCode) && gameState == STATE_CLEARING) {
            GameMidlet.instance.gameLoop.stopLoop();
            Scenes.releaseScene(3);
            // When the wipe ends, a score that misses the table or a dead board goes to game state 2
            // after a delay; otherwise score entry opens.
            if (ScoreEntry.missesTable() || Board.instance.isDead()) {
                new LoadingThread(5000L).start();
                GameMidlet.instance.switchState(2);
            } else {
                new ScoreEntry();
            }
        }

        // While clearing, every other event is ignored until the wipe token arrives.
        if (gameState == STATE_CLEARING) {
            return;
        }
        // A won level waits for its wipe token, then switches to state 4 after a LoadingThread
        // delay and puts gameState back to 0.
        if (gameState == STATE_WON && WipeTransition.verifyToken(eventCode)) {
            new LoadingThread(5000L).start();
            GameMidlet.instance.switchState(4);
            gameState = 0;
            return;
        }
        if (gameState == STATE_WON) {
            return;
        }

        if (eventCode == 0) {
            // Steps the current piece through frames 0, 1, 2, 1; animStep wraps before use, so the
            // index stays between 0 and 3.
            if (animStep == 4) {
                animStep = 0;
            }
            pieces[currentIndex].setFrame(frameSequence[animStep++]);

            // Pieces are checked only while the player is not invulnerable, and checkCollision
            // also returns false in that case.
            if (!Player.instance.isInvulnerable()) {
                for (int i = 0; i < pieces.length; i++) {
                    if (pieces[i] != null && Player.instance.checkCollision(pieces[i])) {
                        // Any touched piece leaves the screen. A piece other than the current one
                        // scores 100, or 200 when its height is 16, and ends the scan for this
                        // tick.
                        GameMidlet.instance.screen.removeSprite(pieces[i]);
                        if (pieces[i] != pieces[currentIndex]) {
                            if (pieces[i].getHeight() == 16) {
                                Board.instance.addScore(200);
                            } else {
                                Board.instance.addScore(100);
                            }
                            pieces[i] = null;
                            break;
                        }
                        // Collecting the current piece scores double, 200 or 400. It plays the
                        // short sound when sound is on and shows an explosion at the piece's
                        // position.
                        if (GameMidlet.instance.soundOn) {
                            playSound(SOUND_SHORT);
                        }
                        if (pieces[currentIndex].getHeight() == 16) {
                            Board.instance.addScore(400);
                        } else {
                            Board.instance.addScore(200);
                        }
                        spawnEffect(pieces[i].getX(), pieces[i].getY());
                        pieces[i] = null;
                        // move on to the first piece still left
                        currentIndex = 0;
                        // Leaves currentIndex on the first non-null piece, or at pieces.length
                        // when none remain; for null, null, X it ends at 2.
                        while (currentIndex < pieces.length) {
                            if (pieces[currentIndex++] != null) {
                                currentIndex--;
                                break;
                            }
                        }
                        // Pieces remain, so the scan stops and the new current piece animates from
                        // the next tick.
                        if (currentIndex != pieces.length) {
                            break;
                        }
                        // With no pieces left, a complete board goes to the game over display;
                        // otherwise the level counts as won and a wipe begins.
                        if (Board.instance.isLevelComplete()) {
                            showGameOver();
                            return;
                        }
                        gameState = STATE_WON;
                        Board.instance.hide();
                        new WipeTransition(this);
                        return;
                    }
                }
            }
        }

        // Expires effects oldest first and stops at the first slot still younger than
        // effectLifetime, since later slots were spawned later. An effect spawned at t=0 goes on
        // the first tick after t=1000.
        if (eventCode == 0 && readIndex != writeIndex) {
            do {
                if (effects[readIndex] == null || System.currentTimeMillis() - effectTimes[readIndex] <= effectLifetime) {
                    break;
                }
                GameMidlet.instance.screen.removeSprite(effects[readIndex]);
                effects[readIndex] = null;
                readIndex++;
                if (readIndex == effects.length) {
                    readIndex = 0;
                }
            } while (readIndex != writeIndex);
        }

        if (eventCode == 0) {
            // A random value below 4 triggers a spawn attempt; spawnRandomEnemy itself checks the
            // cap and the paused flag.
            if (GameMidlet.nextRandom() < 4) {
                spawnRandomEnemy();
            }
            for (int i = 0; i < activeEnemies.length; i++) {
                if (activeEnemies[i] != null) {
                    activeEnemies[i].handleInput(eventCode);
                }
            }
        }

        // A pause lasts 10000 ms, and this check runs on every event, not only on ticks.
        if (!running && System.currentTimeMillis() - pauseStartTime > 10000) {
            resume();
        }

        if (eventCode != 0) {
            return;
        }

        // Each popup shows frames 0, 1, 0, 1 on four ticks. On the fifth, its sprite is removed,
        // the slot freed and the owner sent the code that isPopupEvent recognizes.
        for (int i = 0; i < popupSprites.length; i++) {
            if (popupSprites[i] != null) {
                if (popupTimers[i] == popupFrames.length) {
                    GameMidlet.instance.screen.removeSprite(popupSprites[i]);
                    removePopup(i);
                    popupOwners[i].handleInput(7856);
                } else {
                    popupSprites[i].setFrame(popupFrames[popupTimers[i]]);
                    popupTimers[i]++;
                }
            }
        }
    }

    /**
     * Nokia Sound state 1 means stopped. During game over the stopped sound, the one with this
     * listener, is resumed, so it repeats until handleInput stops it; exceptions are swallowed.
     */
    public void soundStateChanged(Sound sound, int state) {
        try {
            if (gameState == STATE_OVER && state == 1) {
                sound.resume();
            }
        } catch (Exception e) {
        }
    }

    /**
     * During game over every request plays the loop sound instead. Otherwise a stopped sound plays
     * at once and a playing one is stopped and restarted. An uninitialized one (state 3) or a null
     * slot ends in the catch, so nothing plays.
     */
    public void playSound(int type) {
        try {
            if (gameState == STATE_OVER) {
                sounds[2].play(1);
                return;
            }
            switch (sounds[type].getState()) {
                case 1:
                    sounds[type].play(1);
                    break;
                case 3:
                    throw new Exception("SOUND_UNINITIALIZED");
                default:
                    sounds[type].stop();
                    sounds[type].play(1);
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Locks keys, shows the status text and records gameOverTime for the 5000 ms wait in
     * handleInput. With sound on, the two effect sounds stop first, and playSound, now seeing
     * STATE_OVER, starts the loop sound.
     */
    public void showGameOver() {
        GameCanvas display = GameCanvas.instance;
        display.setKeysLocked(true);
        display.statusText = "GAME OVER";
        display.showStatus = true;
        gameState = STATE_OVER;
        gameOverTime = System.currentTimeMillis();
        if (GameMidlet.instance.soundOn) {
            for (int i = 0; i < 2; i++) {
                if (sounds[i] != null) {
                    sounds[i].stop();
                }
            }
            playSound(SOUND_LOOP);
        }
    }

    /**
     * Writes at writeIndex and advances it, wrapping after the 10 slots; the sprite is placed 4
     * pixels below the given point.
     */
    public void spawnEffect(int x, int y) {
        effects[writeIndex] = new Sprite(explosionData, true, 17, 7, 1);
        effects[writeIndex].setPosition(x, y + 4);
        effectTimes[writeIndex] = System.currentTimeMillis();
        GameMidlet.instance.screen.addSprite(effects[writeIndex]);
        writeIndex++;
        if (writeIndex == effects.length) {
            writeIndex = 0;
        }
    }

    /**
     * Counts the enemy before picking a type and undoes the count when addEnemy finds no free
     * slot. Until spawnCounter reaches spawnBudget, a random value below 100 picks from
     * spawnTableA and counts the pick; otherwise the first spawnTableB type is used. Past the
     * budget, types are drawn only from spawnTableB.
     */
    public void spawnRandomEnemy() {
        if (activeCount == totalSpawns) {
            return;
        }
        if (!running) {
            return;
        }
        activeCount++;
        int enemyType = -1;
        if (spawnCounter >= spawnBudget) {
            enemyType = pickRandom(spawnTableB);
        } else if (GameMidlet.nextRandom() < 100) {
            enemyType = pickRandom(spawnTableA);
            spawnCounter++;
        } else {
            enemyType = spawnTableB[0];
        }
        if (!addEnemy(enemyType, enemyType, 0, -1, -1)) {
            activeCount--;
        }
    }

    /**
     * Allows one more spawnTableA pick before the budget is reached again.
     */
    public void decrementSpawnCounter() {
        spawnCounter--;
    }

    /**
     * Frees the enemy's slot and its count; an enemy that is not found changes nothing.
     */
    public void removeEnemy(Scene enemy) {
        for (int i = 0; i < activeEnemies.length; i++) {
            if (activeEnemies[i] == enemy) {
                activeEnemies[i] = null;
                activeCount--;
                break;
            }
        }
    }

    /**
     * For each row whose first entry equals routeHash, advances routeIndex and spawns the type at
     * that position. For a row {h, 130, 5} and routeIndex 0, type 130 is spawned with index 1,
     * which addEnemy turns into a Roamer.
     */
    public void spawnRouteEnemies(int routeHash, int routeIndex, int originIndex, int targetIndex) {
        int[][] localRoutes = routes;
        for (int i = 0; i < localRoutes.length; i++) {
            if (localRoutes[i][0] == routeHash) {
                routeIndex++;
                if (routeIndex < localRoutes[i].length && addEnemy(localRoutes[i][routeIndex], routeHash, routeIndex, originIndex, targetIndex)) {
                    activeCount++;
                }
            }
        }
    }

    /**
     * Stops random spawning for 10000 ms and sends each live enemy the code that isPauseEvent
     * recognizes.
     */
    public void notifyPause() {
        pause();
        for (int i = 0; i < activeEnemies.length; i++) {
            if (activeEnemies[i] != null) {
                activeEnemies[i].handleInput(56748);
            }
        }
    }

    public boolean isPauseEvent(long eventCode) {
        return eventCode == 56748;
    }

    private int pickRandom(int[] pool) {
        return pool[GameMidlet.randomInt(pool.length)];
    }

    /**
     * Uses the first null slot of activeEnemies and returns false when every slot is taken,
     * leaving the caller to adjust activeCount.
     */
    private boolean addEnemy(int type, int routeId, int routeIndex, int startIndex, int endIndex) {
        int freeSlot = -1;
        for (int i = 0; i < activeEnemies.length; i++) {
            if (activeEnemies[i] == null) {
                freeSlot = i;
                break;
            }
        }
        if (freeSlot == -1) {
            return false;
        }
        // Types above 127 become Roamer, the start and end indexes being passed only when
        // startIndex is not negative; lower types become Enemy.
        if (type > 127) {
            activeEnemies[freeSlot] = startIndex < 0 ? new Roamer(type, routeId, routeIndex) : new Roamer(type, routeId, routeIndex, startIndex, endIndex);
        } else {
            activeEnemies[freeSlot] = new Enemy(type, routeId, routeIndex);
        }
        return true;
    }

    /**
     * Records the start time so handleInput can resume after 10000 ms.
     */
    public void pause() {
        running = false;
        pauseStartTime = System.currentTimeMillis();
    }

    /**
     * Clears every slot that holds this owner, so an owner attached twice loses both markers.
     */
    public void detachSprite(Scene owner) {
        for (int i = 0; i < attachedObjects.length; i++) {
            if (attachedObjects[i] == owner) {
                attachedObjects[i] = null;
                GameMidlet.instance.screen.removeSprite(attachedSprites[i]);
                attachedSprites[i] = null;
            }
        }
    }

    /**
     * Fills slots in order from attachedCount; slots freed by detachSprite are not reused until
     * resume resets the count.
     */
    public void attachSprite(Scene owner, int x, int y) {
        attachedObjects[attachedCount] = owner;
        attachedSprites[attachedCount] = new Sprite(markerData, true, 16, 16, 1);
        GameMidlet.instance.screen.addSprite(attachedSprites[attachedCount]);
        attachedSprites[attachedCount].setPosition(x, y);
        attachedCount++;
    }

    /**
     * Owners that still hold a marker when the pause ends get the code that isResumeEvent
     * recognizes; detached owners get nothing.
     */
    private void resume() {
        running = true;
        attachedCount = 0;
        for (int i = 0; i < attachedSprites.length; i++) {
            if (attachedSprites[i] != null) {
                GameMidlet.instance.screen.removeSprite(attachedSprites[i]);
                attachedSprites[i] = null;
                attachedObjects[i].handleInput(456222);
                attachedObjects[i] = null;
            }
        }
    }

    public boolean isResumeEvent(long eventCode) {
        return eventCode == 456222;
    }

    /**
     * Uses the first free popup slot and resets its timer, so the next tick shows frame 0.
     */
    public void addPopup(Scene owner, int x, int y) {
        int slot = findFreePopupSlot();
        popupSprites[slot] = new Sprite(popupData, true, 16, 16, popupSpeed);
        GameMidlet.instance.screen.addSprite(popupSprites[slot]);
        popupSprites[slot].setPosition(x, y);
        popupOwners[slot] = owner;
        popupTimers[slot] = 0;
    }

    private void removePopup(int slot) {
        popupSprites[slot] = null;
    }

    /**
     * Returns the first empty slot, or 0 when every slot holds a popup.
     */
    private int findFreePopupSlot() {
        for (int i = 0; i < popupSprites.length; i++) {
            if (popupSprites[i] == null) {
                return i;
            }
        }
        return 0;
    }

    public boolean isPopupEvent(long eventCode) {
        return eventCode == 7856;
    }

    private int indexOfPopupOwner(Scene owner) {
        for (int i = 0; i < popupOwners.length; i++) {
            if (popupOwners[i] == owner) {
                return i;
            }
        }
        return -1;
    }
}
