/*
 * Each Walker occupies one of AdventureScreen's enemy slots and is driven by its update, with 0 on
 * a tick or a token from AdventureScreen. The charge sprite's finish token starts the fall. A
 * pause token hides the walker behind an explosion effect until the effect-done token restores its
 * state. Touching the player calls loseLife, but gives 200 points instead while the walker is
 * hidden. slotRow and slotCol go to spawnFromRow when the walker leaves the screen, so a follow-up
 * enemy takes its place; a second switch sets step sizes and visibility when a new state is
 * entered.
 */
package adventurer;

import com.nokia.mid.ui.DirectGraphics;

/**
 * Waits for a charge sprite, then falls until World reports a collision. It then walks sideways
 * until it falls again or leaves at the edge.
 */
public class Walker implements Behavior {
  /**
   * The start x is one of these two values, and y starts at startY.
   */
  public static int spawnXLow = 48;
  public static int spawnXHigh = 128;
  public static int startY = 32;
  public static final int STATE_NEW = 0;
  public static final int STATE_CHARGE = 6;
  public static final int STATE_FALL = 1;
  public static final int STATE_WALK = 2;
  public static final int STATE_RESPAWN = 3;
  public static final int STATE_HIDDEN = 5;
  public static final int STATE_GONE = 4;
  public static final int STATE_SINK = 7;
  private static final int PAUSE_TICKS = 4;
  private static final int ROW_PAUSE = 4;
  private static final int[] walkFrames = {
    0, 1
  };
  private static final int STEP = 4;

  private int hitWidth = 16;
  private int hitHeight = 18;
  private Sprite sprite;
  private int walkFrameIndex = 0;

  private int state = STATE_GONE;
  private int prevState;

  private int x;

  private int y;
  private int yStep = 0;
  private int xStep = 0;
  private boolean facingLeft = false;
  private boolean grounded = false;
  private int slotRow;
  private int slotCol;
  private int bounceCount = 0;
  private int bounceLimit = 0;

  public Walker(int type, int row, int col) {
    slotRow = row;
    slotCol = col;
    sprite = new Sprite(AdventureScreen.instance.walkerImage, AdventureScreen.instance.walkerMask, hitWidth, 18, 0x18, 0x2);
    // With a spawn variant, a random byte above 80 picks spawnXLow and anything else spawnXHigh.
    if (World.instance.spawnVariant() != 0) {
      this.x = Game.nextRandomByte() > 80 ? spawnXLow : spawnXHigh;
    } else {
      this.x = spawnXLow;
    }
    y = startY;
    xStep = 0;
    yStep = STEP;
    state = STATE_NEW;
  }
  public boolean isActive() {
    return state != STATE_GONE;
  }
  public Behavior setPhase(int phase) {
    switch(phase) {
      case 1:
        state = STATE_NEW;
        break;
      // Both phases remove the sprite and free the enemy slot; only phase 3 also calls
      // World.instance.loseLife().
      case 2:
      case 3:
        if (phase != 2) {
          World.instance.loseLife();
        }
        Game.instance.sprites.removeForeground(sprite);
        AdventureScreen.instance.removeEnemy(this);
        state = STATE_GONE;
        break;
    }
    return this;
  }
  public void update(long l) {
    int oldState = this.state;
    switch(this.state) {
      case STATE_NEW:
        AdventureScreen.instance.addTimedSprite(this, x, y);
        this.state = STATE_CHARGE;
      case STATE_CHARGE:
        if (AdventureScreen.instance.isTimedDone(l)) {
          this.state = STATE_FALL;
          sprite.setPosition(x, y);
          Game.instance.sprites.addForeground(sprite);
        }
        break;
      case STATE_FALL:
        if (l == 0x0) {
          y += yStep;
          sprite.setPosition(x, y);
          if (World.instance.collidesWith(sprite) || World.instance.isOffscreen(y)) {
            this.state = STATE_WALK;
            // Snaps to the grid by rounding y + 2 down to a multiple of 8 and subtracting 2; y 45
            // gives 38, while y 46 stays 46.
            y = (((y + 0x2) >> 0x3) << 0x3) - 0x2;
            sprite.setPosition(x, y);
          }
          animate();
          if (touchesPlayer()) {
            setPhase(0x3);
          }
        } else if (AdventureScreen.instance.isPauseEvent(l)) {
          prevState = this.state;
          this.state = STATE_HIDDEN;
        }
        break;
      case STATE_WALK:
        if (l == 0) {
          int nextX = x + xStep;
          int groundY = (y + hitHeight) + 4;
          // setPosition returns the sprite, so each test moves it first: the wall test uses nextX
          // one pixel up, and the ground test 4 below the 18-pixel body. An x below 16 or above
          // 216 also counts as a wall.
          boolean hitWall = World.instance.collidesWith(sprite.setPosition(nextX, y - 1));
          boolean onGround = World.instance.collidesWith(sprite.setPosition(nextX, groundY));
          if (nextX < 0x10 || nextX > 0xD8) {
            hitWall = true;
          }
          if (hitWall) {
            sprite.setPosition(x, y);
            bounceCount++;
            xStep = -xStep;
          }
          if (World.instance.isOffscreen(y)) {
            this.state = STATE_RESPAWN;
            sprite.setPosition(x, y);
            break;
          }
          // Walking off an edge is allowed only after more than bounceLimit turns; before that the
          // walker turns back.
          if (!onGround && bounceCount > bounceLimit) {
            this.state = STATE_FALL;
            x = nextX;
            sprite.setPosition(x, y);
            break;
          }
          if (!onGround) {
            xStep = -xStep;
            bounceCount++;
          } else {
            x = nextX;
          }
          animate();
          sprite.setPosition(x, y);
          if (touchesPlayer()) {
            setPhase(0x3);
          }
        } else if (AdventureScreen.instance.isPauseEvent(l)) {
          prevState = this.state;
          this.state = STATE_HIDDEN;
        }
        break;
      case STATE_RESPAWN:
        // Frees the slot first, so that spawnFromRow can fill one with the next type from its
        // spawn row at this position.
        setPhase(0x2);
        AdventureScreen.instance.spawnFromRow(slotRow, slotCol, x, y);
        break;
      case STATE_HIDDEN:
        if (AdventureScreen.instance.isEffectDone(l)) {
          sprite.setVisible(true);
          this.state = prevState;
        }
        // While hidden, touching scores 200 and removes both the walker and its effect, with no
        // life lost.
        if (touchesPlayer()) {
          World.instance.addScore(200);
          setPhase(0x2);
          AdventureScreen.instance.removeEffect(this);
        }
        break;
      case STATE_SINK:
        if (l == 0x0) {
          x += xStep;
          if (!World.instance.collidesWith(sprite.setPosition(x, y))) {
            this.state = STATE_FALL;
          }
        }
        break;
    }
    if (oldState == this.state) {
      return;
    }
    switch(this.state) {
      case STATE_FALL:
        xStep = 0;
        yStep = STEP;
        // The clamp keeps x at no more than 201 when a fall starts.
        if (x > 200) {
          x = 200 + 1;
        }
        break;
      case STATE_WALK:
        yStep = 0;
        xStep = Game.nextRandomByte() > 100 ? STEP : -STEP;
        bounceCount = 0;
        // The random byte shifted right by 4, so 100 gives 6 turns.
        bounceLimit = Game.nextRandomByte() >> ROW_PAUSE;
        break;
      case STATE_HIDDEN:
        sprite.setVisible(false);
        AdventureScreen.instance.addEffect(this, x, y);
        break;
    }
  }
  /**
   * Calls loseLife on contact unless the walker is hidden; callers then remove the walker.
   */
  private boolean touchesPlayer() {
    if (Player.instance.canHit(sprite)) {
      if (state != STATE_HIDDEN) {
        World.instance.loseLife();
      }
      return true;
    }
    return false;
  }
  private void animate() {
    if (xStep == 0x0) {
      sprite.setFrame(0x0);
    } else {
      if (walkFrameIndex > 0x1) {
        walkFrameIndex = 0x0;
      }
      sprite.setFrame(walkFrames[walkFrameIndex++]);
      // Moving left (-STEP) uses the untransformed image, and moving right mirrors it.
      if (xStep == -STEP) {
        sprite.setTransform(0);
      } else {
        sprite.setTransform(DirectGraphics.FLIP_HORIZONTAL);
      }
    }
  }
}
