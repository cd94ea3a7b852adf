/*
 * Drives the player character, which stays fixed on screen at baseX, baseY while World scrolls by
 * moveDir and vertSpeed. update is called with 0 on each tick to run movement, and with a key
 * token otherwise, which only sets moveDir or starts a rise. The states reuse the CMD_ values: 0
 * repositions and drops into 2 (falling), 1 rises and 3 stands. A second switch applies entry
 * values whenever the state changed. A 12x12 shadow sprite placed in world coordinates carries the
 * collision test that canHit offers to AdventureScreen and Walker.
 */
package adventurer;

import com.nokia.mid.ui.DirectGraphics;

public class Player implements Behavior {
  public static Player instance;
  public static final int CMD_RESET = -10;
  public static final int CMD_LOAD = 0;
  public static final int CMD_START = 1;
  public static final int CMD_STOP = 2;
  public static final int STATE_STAND = 3;
  public static final int STATE_DEAD = 4;
  public static final int STATE_CLIMB = 5;
  /**
   * Holds CMD_LOAD, CMD_START, CMD_STOP, STATE_STAND or STATE_DEAD as values; isActive is false
   * only for STATE_DEAD.
   */
  public int state;
  private byte[] playerImage;
  private byte[] playerMask;
  private Sprite playerSprite = null;
  private Sprite shadowSprite = null;
  /**
   * Fixed screen position of the sprite, which World's hit tests are measured from.
   */
  private int baseX = 40;
  private int baseY = 24;
  private int hitboxWidth = 16;
  private int hitboxHeight = 16;
  private int frameCount = 0x8;
  private final int width = 0x8;
  private final int height = 0x8;
  private int vertSpeed = 0x0;
  private int moveDir = 0x0;
  private int idleTicks = 0x0;
  /**
   * A rise continues while idleTicks stays at or below this value.
   */
  private int maxIdleTicks = 10;
  /**
   * Walking frames used on the ground; flapIndex steps 1,2,3,4,0,...
   */
  private int[] flapPattern = {0x4,0x5,0x6,0x7,0x5};
  private int flapIndex = 0x0;
  private long lastFlapMillis = 0L;
  /**
   * Alternates between 1 and -1 to toggle visibility during invulnerability.
   */
  private long flapPhase = 1L;
  private long invulnerableStart;
  private boolean invulnerable;
  public Player() {
    invulnerable = false;
    instance = this;
  }
  public Behavior setPhase(int phase) {
    switch(phase) {
      // Resets motion and timers; state 0 makes the next tick reposition the sprite and start a
      // fall.
      case CMD_RESET :
        vertSpeed = 0x0;
        moveDir = 0x0;
        idleTicks = 0x0;
        lastFlapMillis = 0L;
        flapPhase = 1L;
        invulnerableStart = 0L;
        invulnerable = false;
        state = 0;
        break;
      case CMD_LOAD :
        playerImage = Game.instance.readResource(27531, 0x100);
        playerMask = Game.instance.readResource(27787, 0x100);
        break;
      case CMD_START :
        playerSprite = new Sprite(playerImage, playerMask, 0x10, 0x10, frameCount);
        playerSprite.setPosition(baseX, baseY);
        playerSprite.setFixed(true);
        Game.instance.sprites.addForeground(playerSprite);
        // Image-less 12x12 sprite used only for collisions; it stays at 1000,1000 until the first
        // updateMotion moves it.
        shadowSprite = new Sprite(null, null, 0xC, 0xC, 0x1);
        shadowSprite.setPosition(1000, 1000);
        state = 0;
        break;
      case CMD_STOP :
        Game.instance.sprites.removeForeground(playerSprite);
        playerSprite = null;
        shadowSprite = null;
        state = STATE_DEAD;

        break;
      case 3 :
        playerMask = null;
        playerImage = null;
        break;
    }
    return this;
  }
  public boolean isActive() {
    return state != STATE_DEAD;
  }
  /**
   * Also restarts the 2500 ms window, whatever the value of b.
   */
  public void setInvulnerable(boolean b) {
    invulnerable = b;
    invulnerableStart = System.currentTimeMillis();
  }
  public boolean isInvulnerable() {
    return invulnerable;
  }
  public void update(long l) {
    int oldState = this.state;
    switch(this.state) {
      // Entry state: recentres the sprite, sets the falling speed and drops into the falling case.
      case CMD_LOAD:
        playerSprite.setPosition(baseX, baseY);
        moveDir = 0x0;
        vertSpeed = -0x8;
        this.state = CMD_STOP;
      case CMD_STOP:
        // A key token only updates moveDir; movement runs on ticks.
        if (l != 0) {
          moveDir = readInput(l);
          break;
        }
        int flags = World.instance.collisionFlags(moveDir, vertSpeed);
        int flagsBelow = World.instance.hitTestFlags(baseX, baseY + hitboxHeight, false) &
                         World.instance.hitTestFlags(baseX, baseY + hitboxHeight + 0x8, false);
                         applyFrame();
        // Landing happens when World reports 8 for the step, or when both points 16 and 24 below
        // the top are solid.
        if (flags == 8 || flagsBelow != 0) {
          this.state = STATE_STAND;
        }
        // A solid point one step to the side cancels horizontal movement; left gives moveDir 8, so
        // baseX - 8 tests the left side.
        if ( World.instance.hitTestFlags(baseX - moveDir, baseY + 1, false) != 0) {
          moveDir = 0x0;
        }
        applyFrame();
        updateMotion(moveDir, vertSpeed, oldState == this.state);
        break;
      case CMD_START:
        if (l != 0) {
          moveDir = readInput(l);
          break;
        }
        // idleTicks counts up from 0, so 11 ticks move before the 12th switches to falling, unless
        // World reports 4 or the current point is solid first.
        if (idleTicks > maxIdleTicks) {
          this.state = CMD_STOP;
        } else {
          idleTicks++;
          int stepFlags = World.instance.collisionFlags(moveDir, vertSpeed);
          int flagsHere = World.instance.hitTestFlags(baseX, baseY, false);
          if (stepFlags == 4 ||
              flagsHere != 0) {
            this.state = CMD_STOP;
          }
        }
        if (World.instance.hitTestFlags(baseX - moveDir, baseY + 1, false) != 0) {
          moveDir = 0x0;
        }
        applyFrame();
        updateMotion(moveDir, vertSpeed, oldState == this.state);
        break;

      case STATE_STAND:
        if (l != 0) {
          moveDir = readInput(l);
          if (GameScreen.isUp(l)) {
            this.state = CMD_START;
          }
          break;
        }
        // Nothing solid under the feet starts a fall, unless World reports 8 for a downward step.
        if (World.instance.hitTestFlags(baseX, baseY + hitboxHeight, false) == 0) {
          if (World.instance.collisionFlags(moveDir, -0x8) != 8) {
            this.state = CMD_STOP;
          }
        }
        if (World.instance.hitTestFlags(baseX - moveDir, baseY + 1, false) != 0) {
          moveDir = 0x0;
        }
        applyFrame();
        updateMotion(moveDir, vertSpeed, true);
        break;
    }
    // On a state change the next switch sets entry values; the CMD_START and CMD_STOP cases passed
    // moved as false, so the world did not scroll on that tick.
    if (oldState == this.state) {
      return;
    }
    switch(this.state) {
      case CMD_START:
        vertSpeed = 0x8;
        idleTicks = 0x0;
        break;
      case CMD_STOP:
        // A fall after a rise keeps its horizontal motion; any other fall starts straight down.
        moveDir = oldState == CMD_START ? moveDir : 0x0;
        vertSpeed = -0x8;
        break;
      case STATE_STAND:
        vertSpeed = 0x0;
        break;
      case STATE_DEAD:
        playerSprite.setVisible(false);
        break;
    }
  }
  private void updateMotion(int moveDir, int vertSpeed, boolean moved) {
    if (moved) {
      World.instance.moveBy(moveDir, vertSpeed);
    }
    // The shadow sits 2 inside the 16x16 sprite, offset by World's position.
    shadowSprite.setPosition((baseX + 2) - World.instance.posX,
                             (baseY + 2) - World.instance.posY);
    // For 2500 ms after setInvulnerable, the sprite toggles every 300 ms (about 8 toggles) and
    // canHit is false. It always ends visible.
    if (invulnerable) {
      long l = System.currentTimeMillis();
      if ((l - invulnerableStart) > 2500) {
        invulnerable = false;
        playerSprite.setVisible(true);
        return;
      }
      if ((l - lastFlapMillis) > 300) {
        playerSprite.setVisible(flapPhase == 1);
        lastFlapMillis = l;
        flapPhase = -flapPhase;
      }
    }
  }
  /**
   * Release events are checked first and stop motion; left gives 8, right gives -8, and any other
   * token keeps moveDir.
   */
  private int readInput(long l) {
    if (GameScreen.isLeftReleased(l)) {
      return 0;
    }
    if (GameScreen.isRightReleased(l)) {
      return 0;
    }
    if (GameScreen.isLeft(l)) {
      return 0x8;
    }
    if (GameScreen.isRight(l)) {
      return -0x8;
    }
    return moveDir;
  }
  /**
   * Falling shows frame 0 or 2 and rising shows 1 or 3. On the ground, walking cycles flapPattern
   * (5,6,7,5,4 starting from index 0), while standing keeps the current frame. moveDir -8 mirrors
   * the sprite.
   */
  private void applyFrame() {
    int frame = playerSprite.getFrame();
    int mirror = playerSprite.getTransform();
    if (vertSpeed < 0) {
      switch(moveDir) {
        case 0:
          frame = 0x0;
          break;
        case -8:
          frame = 0x2;
          mirror = DirectGraphics.FLIP_HORIZONTAL;
          break;
        case 8:
          frame = 0x2;
          mirror = 0;
          break;
      }
    } else if (vertSpeed > 0) {
      switch(moveDir) {
        case 0:
          frame = 0x1;
          break;
        case -8:
          frame = 0x3;
          mirror = DirectGraphics.FLIP_HORIZONTAL;
          break;
        case 8:
          frame = 0x3;
          mirror = 0;
          break;
      }
    } else {
      int i;
      if (moveDir != 0) {
        if (flapIndex == flapPattern.length - 1) {
          i = 0;
        } else {
          flapIndex = i = flapIndex + 1;
        }
        flapIndex = i;
        frame = flapPattern[flapIndex];
      }
      if (moveDir > 0) {
        mirror = 0;
      }
      if (moveDir < 0) {
        mirror = DirectGraphics.FLIP_HORIZONTAL;
      }
    }
    playerSprite.setFrame(frame);
    playerSprite.setTransform(mirror);
  }
  /**
   * Always false while the player is invulnerable.
   */
  public boolean canHit(Sprite sprite) {
    return !invulnerable && sprite.collidesWith(shadowSprite);
  }
}
