/*
 * Runs one stage of the game: it places collectable targets from World's level data, spawns and
 * ticks enemies, and shows short-lived bullets, explosion effects and charge sprites on Game's
 * foreground layer. update is driven by the game loop, with 0 for each tick or with a token that a
 * check such as DissolveEffect.isDoneToken recognises. Enemies call back into the shared instance
 * to claim or free slots, register effects and charge sprites, and start follow-up spawns. update
 * sends tokens back to them when a pause ends or a charge animation finishes. A small state field
 * moves the screen from play to waiting for a dissolve, and then to the next stage or to game
 * over.
 */
package adventurer;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;

public class AdventureScreen implements Behavior, SoundListener {
  /**
   * Set by the constructor so that enemies and other classes can reach the current screen.
   */
  public static AdventureScreen instance;
  /**
   * Three clips read in phase 0 and indexed by playSound: 0 when the current target is collected,
   * 2 at game over.
   */
  private byte[][] introSounds;
  private Sound sound;
  public static final int MODE_IDLE = 0;
  public static final int MODE_ACTIVE = 1;
  public static final int MODE_PAUSED = 2;
  public static final int STATE_OVER = 1;
  public static final int STATE_DONE = 2;
  public static final int STATE_WAIT = 3;
  /**
   * 0 while playing, otherwise STATE_OVER, STATE_WAIT or STATE_DONE; update checks it before doing
   * any per-tick work.
   */
  private int state;
  public AdventureScreen() {
    instance = this;
  }
  /**
   * Targets placed from level data; collected entries become null, and the array length stays
   * fixed for the stage.
   */
  private Sprite[] levelSprites = null;
  private byte[] spriteImage = null;
  private byte[] spriteMask = null;
  /**
   * Index of the animated target, worth 200 points and a bullet when collected; any other target
   * gives 100.
   */
  private int currentSprite = 0;
  private int animStep = 0;
  /**
   * Frames for the current target; animStep steps through them and wraps after 4, giving
   * 0,1,2,1,0,...
   */
  private int[] animPattern = {0,1,2,1};
  /**
   * bullets is used as a ring: spawnBullet writes at bulletCursor, and update removes from
   * expireIndex once a bullet is older than expireMillis.
   */
  private int expireIndex = 0;
  private int bulletCursor = 0;
  private long expireMillis = 1000;
  private byte[] bulletImage;
  private byte[] fireImage;
  private Sprite[] bullets;
  private long[] bulletTimes;
  /**
   * spawnLimit caps live enemies and sizes every per-enemy array in phase 1; spawnCount counts
   * common spawns against spawnRate; enemyCount counts occupied enemy slots.
   */
  private int spawnLimit = 0;
  private int spawnCount = 0;
  private int spawnRate = 0;
  private int enemyCount = 0;
  /**
   * Type tables from World: commonRolls for ordinary spawns, rareRolls once spawnCount reaches
   * spawnRate, and spawnTable rows, keyed by their first entry, for follow-up spawns.
   */
  private int[] commonRolls;

  private int[] rareRolls;
  private int[][] spawnTable;
  /**
   * Fixed enemy slots, where null marks a free one; addEnemy fills the first free slot and
   * removeEnemy clears a slot by identity.
   */
  private Behavior[] enemies;



  /**
   * False while a pause from beginPause is running; spawnEnemy does nothing then, and clearEffects
   * sets it back to true.
   */
  private boolean spawnReady = true;
  private byte[] explosionImage;
  private byte[] explosionMask;
  /**
   * Parallel arrays holding an explosion sprite and the enemy that owns it, filled in order from
   * effectCursor.
   */
  private Sprite[] effectSprites;
  private Behavior[] effectOwners;
  private int effectCursor;
  private long pauseStart;
  /**
   * Parallel arrays for charge sprites: the owner, the sprite, and how many chargePattern frames
   * it has shown.
   */
  private Behavior[] timedOwners;



  private byte[] chargeImage;
  private byte[] chargeMask;
  private Sprite[] timedSprites;
  private int chargeFrames = 2;
  private int[] timedFrames;
  private int[] chargePattern = {0,1,0,1};
  public byte[] walkerImage;
  public byte[] walkerMask;
  public byte[][] monsterImages;
  public byte[][] monsterMasks;
  /**
   * Time of gameOver; update waits 5000 ms from this moment before it starts the dissolve.
   */
  private long gameOverStart;


  /**
   * Phase 0 loads resources once. Phase 1 builds the stage from World's level data and needs
   * phase 0's images. Phase 2 tears the stage down and needs phase 1's arrays. Phase 3 drops what
   * phase 0 loaded.
   */
  public Behavior setPhase(int phase) {
    switch(phase) {
      case 0:
        sound = new Sound(10, 10L);
        introSounds = new byte[3][];
        // Each clip is read from its own offset and length in the game's resource data.
        int[] soundOffsets = {28811, 28829, 28848};
        int[] soundLengths = {18, 19, 155};
        for (int i = 0; i < introSounds.length; i++) {
          introSounds[i] = Game.instance.readResource(soundOffsets[i], soundLengths[i]);
        }
        spriteImage = Game.instance.readResource(29003, 96);
        spriteMask = Game.instance.readResource(29099, 96);
        // Ten bullet slots; bulletTimes holds each bullet's spawn time in milliseconds.
        bulletTimes = new long[10];
        bullets = new Sprite[bulletTimes.length];
        bulletImage = Game.instance.readResource(29195, 16);
        fireImage = Game.instance.readResource(29211, 16);
        explosionImage = Game.instance.readResource(29227, 32);
        explosionMask = Game.instance.readResource(29259, 32);
        chargeImage = Game.instance.readResource(29291, 64);
        chargeMask = Game.instance.readResource(29355, 64);
        walkerImage = Game.instance.readResource(29419, 96);
        walkerMask = Game.instance.readResource(29515, 96);
        monsterImages = new byte[3][];
        monsterMasks = new byte[3][];
        // Each monster mask is the 96 bytes that follow its image.
        int[] monsterOffsets = {29611, 29995, 29803};
        for (int i = 0; i < 3; i++) {
          monsterImages[i] = Game.instance.readResource(monsterOffsets[i], 96);
          monsterMasks[i] = Game.instance.readResource(monsterOffsets[i] + 96, 96);
        }
        break;
      case 1:
        {
          byte[] levelData = World.instance.levelData;
          // The byte at endOffset counts the coordinate bytes that follow as x,y pairs of unsigned
          // bytes, so a count of 6 gives 3 targets; the loop reads to levelData.length, so the
          // pairs must end the array.
          byte count = levelData[World.instance.endOffset];
          int offset = World.instance.endOffset + 1;
          levelSprites = new Sprite[count / 2];
          int i2 = 0;
          for (int i = offset; i < levelData.length; i += 2) {
            levelSprites[i2] = new Sprite(spriteImage, spriteMask, 16, 16, 3);
            levelSprites[i2].setPosition(0xFF & levelData[i], 0xFF & levelData[i + 1]);
            // Frame 2 is the resting look; only the current target animates.
            levelSprites[i2].setFrame(2);
            Game.instance.sprites.addForeground(levelSprites[i2]);
            i2++;
          }
        }
        currentSprite = 0;
        animStep = 0;
        // Needs at least one target, because index 0 is used directly.
        levelSprites[currentSprite].setFrame(animStep);


        bulletCursor = 0;
        expireIndex = 0;
        // Cursors and counters restart for each stage, so a stage begins with empty rings and no
        // spawns counted.
        spawnCount = 0;

        enemyCount = 0;
        // Reads this stage's spawn settings; every per-enemy array below is sized by spawnLimit.
        spawnRate = World.instance.spawnRate();
        spawnLimit = World.instance.spawnLimit();
        commonRolls = World.instance.spawnTypes();
        rareRolls = World.instance.rareRollTable();
        spawnTable = World.instance.spawnTable();
        enemies = new Behavior[spawnLimit];
        effectSprites = new Sprite[spawnLimit];
        effectOwners = new Behavior[spawnLimit];
        spawnReady = true;
        effectCursor = 0;
        timedOwners = new Behavior[spawnLimit];
        timedSprites = new Sprite[spawnLimit];
        timedFrames = new int[spawnLimit];
        break;
      case 2:
        // Frees the sound before sprites and enemies are dropped; phase 3 later clears the field.
        sound.release();
        for (int i = 0; i < levelSprites.length; i++) {
          Game.instance.sprites.removeForeground(levelSprites[i]);
          levelSprites[i] = null;
        }
        for (int i = 0; i < bullets.length; i++) {
          Game.instance.sprites.removeForeground(bullets[i]);
          bullets[i] = null;
        }
        for (int i = 0; i < enemies.length; i++) {
          // Free slots are null, so the call throws there and the empty catch moves on; each live
          // enemy gets the stop phase.
          try {
            enemies[i].setPhase(PHASE_STOP);
          } catch (Exception e) { }
        }
        spawnTable = null;
        commonRolls = null;
        rareRolls = null;
        enemies = null;
        for (int i = 0; i < effectSprites.length; i++) {
          effectSprites[i] = null;
          effectOwners[i] = null;
        }
        effectSprites = null;
        effectOwners = null;
        for (int i = 0; i < timedSprites.length; i++) {
          Game.instance.sprites.removeForeground(timedSprites[i]);
          timedSprites[i] = null;
          timedOwners[i] = null;
          timedFrames[i] = 0;
        }
        timedOwners = null;
        timedSprites = null;
        timedFrames = null;
        break;
      case 3:
        sound = null;
        introSounds = null;
        levelSprites = null;
        spriteImage = null;
        spriteMask = null;
        fireImage = null;
        bulletImage = null;
        bulletTimes = null;
        explosionMask = null;
        explosionImage = null;
        chargeMask = null;
        chargeImage = null;
        walkerMask = null;
        walkerImage = null;
        break;
    }
    return this;
  }
  public boolean isActive() {
    return true;
  }
  /**
   * Handles one game-loop call, where l is 0 on a tick and a token otherwise; the state checks
   * come first, so after game over or a cleared stage no targets, bullets or enemies are
   * processed.
   */
  public void update( long l ) {


    // After game over, ticks are ignored until 5000 ms have passed; then the pause is lifted,
    // World's images are released and a dissolve starts, whose completion token is handled in
    // STATE_DONE.
    if (l == 0 && state == STATE_OVER) {
      if ((System.currentTimeMillis() - gameOverStart) > 5000) {
        sound.stop();
        GameScreen.instance.paused = false;
        World.instance.releaseImages();
        new DissolveEffect(this);
        state = STATE_DONE;
      }
      return;
    }

    // When the dissolve finishes, the loop halts; the score form opens only if missesTable() and
    // isDead() are both false, otherwise a 5000 ms Flasher runs and the title state follows.
    if (DissolveEffect.isDoneToken(l) && state == STATE_DONE) {
      Game.instance.gameLoop.halt();
      GameStates.releaseState(GameStates.STATE_NEW_GAME);
      if (ScoreEntryForm.missesTable() || World.instance.isDead()) {
        new Flasher(5000L).start();
        Game.instance.changeState(GameStates.STATE_TITLE);
      } else {
        new ScoreEntryForm();
      }
    }
    if (state == STATE_DONE) {
      return;
    }

    // Stage cleared: after the dissolve the next stage is loaded and state returns to 0.
    if (state == STATE_WAIT && DissolveEffect.isDoneToken(l)) {
      new Flasher(5000L).start();

      Game.instance.changeState(GameStates.STATE_NEXT_STAGE);
      state = 0;

      return;
    }
    if (state == STATE_WAIT) {
      return;
    }



    if (l == 0) {

      // Wrapping before use keeps animStep within 0..3.
      if (animStep == 4) {
        animStep = 0;
      }
      levelSprites[currentSprite].setFrame(animPattern[animStep++]);
      // Targets are collected only outside the player's invulnerable period, and at most one per
      // tick because each hit breaks out.
      if (!Player.instance.isInvulnerable()) {
        for (int i = 0; i < levelSprites.length; i++) {
          if (levelSprites[i] == null) {
            continue;
          }
          if (Player.instance.canHit(levelSprites[i])) {
            Game.instance.sprites.removeForeground(levelSprites[i]);

            // True when i is the current target: it scores 200, leaves a bullet at its position,
            // and moves the current marker on.
            if (levelSprites[i] == levelSprites[currentSprite]) {

              if (Game.instance.soundOn) {
                playSound(0);
              }
              World.instance.addScore(200);
              spawnBullet(levelSprites[i].getX(), levelSprites[i].getY());
              levelSprites[i] = null;
              currentSprite = 0;

              // advance to the next remaining sprite, or to the end if none is left
              while (currentSprite < levelSprites.length) {
                // Trace with [null, A, null] after clearing: index 0 is skipped, index 1 is found
                // and the post-increment is undone, which leaves currentSprite at 1.
                if (levelSprites[currentSprite++] != null) {
                  currentSprite--;
                  break;
                }
              }
              // No target is left: on the last stage the game ends, on any other the screen waits
              // for a dissolve before the next stage.
              if (currentSprite == levelSprites.length) {
                if (World.instance.isLastStage()) {
                  gameOver();
                  return;
                }

                state = STATE_WAIT;
                new DissolveEffect(this);

                return;

              }
              break;

            }
            // Any other target gives 100 and leaves the current marker where it is.
            levelSprites[i] = null;
            World.instance.addScore(100);
            break;
          }
        }
      }
    }
    // Expires bullets from oldest to newest and stops at the first one still younger than
    // expireMillis, at a null slot, or when expireIndex catches up with bulletCursor.
    if (l == 0 && expireIndex != bulletCursor) {
      for (; bullets[expireIndex] != null &&
             ( System.currentTimeMillis() - bulletTimes[ expireIndex ] ) > expireMillis; ) {
        Game.instance.sprites.removeForeground( bullets[expireIndex] );
        bullets[expireIndex] = null;
        if (++expireIndex == bullets.length) {
          expireIndex = 0;
        }
        if (expireIndex == bulletCursor) {
          break;
        }

      }
    }
    if (l == 0) {
      // One spawn attempt per tick, made only when the random byte is below 4; spawnEnemy may
      // still refuse it.
      if (Game.nextRandomByte() < 4) {
        spawnEnemy();
      }
      for (int i = 0; i < enemies.length; i++) {
        if (enemies[i] != null) {
          enemies[i].update(l);
        }
      }
    }
    // A pause lasts 10000 ms and is then ended by clearEffects; this check also runs on non-tick
    // calls.
    if (!spawnReady && (System.currentTimeMillis() - pauseStart) > 10000) {
      clearEffects();
    }

    if (l == 0) {
      for (int i = 0; i < timedSprites.length; i++) {
        if (timedSprites[i] == null) {
          continue;
        }
        // After the four chargePattern frames, one per tick, the sprite is removed and its owner
        // receives the token that isTimedDone accepts.
        if (timedFrames[i] == chargePattern.length) {
          Game.instance.sprites.removeForeground(timedSprites[i]);
          removeTimedSprite(i);
          timedOwners[i].update(7856L);
        } else {
          timedSprites[i].setFrame(chargePattern[timedFrames[i]]);
          timedFrames[i]++;
        }
      }
    }
  }
  /**
   * Starts clip i only from sound states 1 or 3; in any other state the request is dropped.
   */
  public void playSound(int i) {
    switch(sound.getState()) {
      case 1:
      case 3:
        sound.init(introSounds[i], 1);
        sound.play(1);
        break;
      default:
        break;
    }
  }
  /**
   * Releases the Sound that reports event 1.
   */
  public void soundStateChanged(Sound s, int event) {
    if (event == 1) {
      s.release();
    }
  }


  /**
   * Blocks input, shows GAME OVER and pauses GameScreen; update then counts 5000 ms from
   * gameOverStart.
   */
  public void gameOver() {
    GameScreen g = GameScreen.instance;
    g.setInputBlocked(true);
    g.message = "GAME OVER";
    g.paused = true;
    state = STATE_OVER;
    gameOverStart = System.currentTimeMillis();
    if (Game.instance.soundOn) {
      // Stopping first lets the game-over clip start even while another clip is still playing.
      sound.stop();
      playSound(2);

    }
  }
  /**
   * Places a 16x8 bullet at y + 4, which centres it on the 16-pixel-high target, and records its
   * time; the cursor wraps at bullets.length and overwrites the oldest slot.
   */
  public void spawnBullet(int x, int y) {
    bullets[bulletCursor] = new Sprite(bulletImage, null, 16, 8, 1);

    bullets[bulletCursor].setPosition( x, y + 4);
    bulletTimes[bulletCursor] = System.currentTimeMillis();
    Game.instance.sprites.addForeground(bullets[bulletCursor]);
    bulletCursor++;
    if ( bulletCursor == bullets.length ) {
      bulletCursor = 0;
    }
  }
  /**
   * Counts the enemy first and takes the count back if addEnemy finds no free slot. The type is
   * rare once spawnCount reaches spawnRate. Otherwise it is a common pick, counted in spawnCount,
   * when the random byte is below 100, and rareRolls[0] when it is not. The type also serves as
   * the row key, so spawnFromRow later looks for spawnTable rows that start with it.
   */
  public void spawnEnemy() {
    if (enemyCount == spawnLimit) {
      return;
    }
    if (!spawnReady) {
      return;
    }
    enemyCount++;
    int a = -1;
    int type;
    if (spawnCount >= spawnRate) {
      type = pickRandom(rareRolls);
    } else if (Game.nextRandomByte() < 100) {
      type = pickRandom(commonRolls);
      spawnCount++;
    } else {
      type = rareRolls[0];

    }
    if (!addEnemy(type, type, 0, -1, -1)) {
      enemyCount--;
    }
  }
  /**
   * Lowers spawnCount so that common picks can resume once it drops below spawnRate.
   */
  public void decrementSpawnCount() {
    spawnCount--;
  }
  /**
   * Frees the slot that holds a and lowers enemyCount; an enemy that is not found changes nothing.
   */
  public void removeEnemy(Behavior a) {
    for (int i = 0; i < enemies.length; i++) {
      if (enemies[i] == a) {
        enemies[i] = null;
        enemyCount--;

        return;
      }
    }
  }
  /**
   * Each spawnTable row keyed by row advances col by one and, if that row is long enough, adds the
   * type at that entry at x, y with the new col. For example, col 0 reads entry 1, so the next
   * follow-up reads the entry after it. enemyCount rises for each enemy placed.
   */
  public void spawnFromRow(int row, int col, int x, int y) {
    int[][] spawnTable = this.spawnTable;
    for (int i = 0; i < spawnTable.length; i++) {
      if (spawnTable[i][0] == row) {
        col++;
        if (col < spawnTable[i].length) {
          if (addEnemy(spawnTable[i][col], row, col, x, y)) {
            enemyCount++;
          }
        }
      }
    }
  }
  /**
   * Starts a pause and sends each live enemy the token that isPauseEvent accepts.
   */
  public void pauseAll() {
    beginPause();
    for (int i = 0; i < enemies.length; i++) {
      if (enemies[i] != null) {
        enemies[i].update(56748L);
      }
    }
  }
  public boolean isPauseEvent(long l) {
    return l == 56748;
  }
  private int pickRandom(int[] a) {
    return a[ Game.nextRandom(a.length)];
  }
  /**
   * Types above 127 become Monster and all others Walker; a negative x makes Monster use its own
   * start position. Returns false when every slot is taken.
   */
  private boolean addEnemy(int type, int row, int col, int x, int y) {
    int slot = -1;
    for (int i = 0; i < enemies.length; i++) {
      if (enemies[i] == null) {
        slot = i;
        break;
      }
    }
    if (slot == -1) {

      return false;
    }
    if (type > 127) {
      enemies[slot] = x < 0 ? new Monster(type, row, col) : new Monster(type, row, col, x, y);
    } else {
      enemies[slot] = new Walker(type, row, col);
    }
    return true;
  }
  /**
   * Blocks spawnEnemy and records the time that update compares against 10000 ms.
   */
  public void beginPause() {
    spawnReady = false;
    pauseStart = System.currentTimeMillis();
  }
  /**
   * Stores the effect at effectCursor, which only clearEffects resets to 0.
   */
  public void addEffect(Behavior a, int x, int y) {
    effectOwners[effectCursor] = a;
    effectSprites[effectCursor] = new Sprite(explosionImage, explosionMask, 16, 16, 1);
    Game.instance.sprites.addForeground(effectSprites[effectCursor]);
    effectSprites[effectCursor].setPosition(x, y);
    effectCursor++;
  }
  /**
   * Removes every effect owned by a and leaves effectCursor unchanged.
   */
  public void removeEffect(Behavior a) {
    for (int i = 0; i < effectOwners.length; i++) {
      if (effectOwners[i] == a) {
        effectOwners[i] = null;
        Game.instance.sprites.removeForeground(effectSprites[i]);
        effectSprites[i] = null;

      }
    }
  }
  /**
   * Ends the pause: spawning resumes, and each remaining effect sprite is removed while its owner
   * gets the token that isEffectDone accepts.
   */
  private void clearEffects() {
    spawnReady = true;
    effectCursor = 0;
    for (int i = 0; i < effectSprites.length; i++) {
      if (effectSprites[i] != null) {
        Game.instance.sprites.removeForeground(effectSprites[i]);
        effectSprites[i] = null;
        effectOwners[i].update(456222L);
        effectOwners[i] = null;
      }
    }
  }
  public boolean isEffectDone(long l) {
    return l == 456222;
  }
  /**
   * Starts a charge animation for a in the first free slot; update then advances it one frame per
   * tick.
   */
  public void addTimedSprite(Behavior a, int x, int y) {
    int i = findFreeSlot();
    timedSprites[i] = new Sprite(chargeImage, chargeMask, 16, 16, chargeFrames);
    Game.instance.sprites.addForeground(timedSprites[i]);
    timedSprites[i].setPosition(x, y);
    timedOwners[i] = a;
    timedFrames[i] = 0;

  }
  private void removeTimedSprite(int i) {
    timedSprites[i] = null;
  }
  /**
   * When every slot is taken it returns 0, so slot 0 is reused.
   */
  private int findFreeSlot() {
    for (int i = 0; i < timedSprites.length; i++) {
      if (timedSprites[i] == null) {
        return i;
      }
    }
    return 0;
  }
  public boolean isTimedDone(long l) {
    return l == 7856;
  }
  private int indexOfOwner(Behavior a) {
    for (int i = 0; i < timedOwners.length; i++) {
      if (timedOwners[i] == a) {
        return i;
      }
    }
    return -1;
  }

}
