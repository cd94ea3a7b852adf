/*
 * Runs one enemy actor as a state machine, one handleInput call per tick, using the STATE_
 * constant numbers. It spawns at a random free spot or at a given one, picks a random direction,
 * and registers with GameScene. It then waits for GameScene's spawn signal, after which it moves
 * each tick-0 toward a point set by the Playfield offset and steers round obstacles and borders.
 * Touching the player costs a hit. A GameScene swap turns it into a hidden marker worth 200
 * points. In mode above 0 a 30-second timeout ends it through walkPath.
 */
package app.game;

import com.nokia.mid.ui.DirectGraphics;

public class Snake extends Scene {
    public static final int STATE_SPAWN = 0;
    public static final int STATE_PLACE = 5;
    public static final int STATE_ACTIVE = 1;
    public static final int STATE_END = 3;
    public static final int STATE_DEAD = 6;
    public static final int STATE_IDLE = 4;
    public static final int STATE_WAIT = 7;

    private static final int CELL_WIDTH = 16;
    private static final int CELL_HEIGHT = 16;
    private static final long TIMEOUT_MS = 30000L;

    /**
     * All three kinds use 16x16 frames.
     */
    private static final int[] WIDTHS = new int[]{CELL_WIDTH, CELL_WIDTH, CELL_WIDTH};
    private static final int[] HEIGHTS = new int[]{CELL_HEIGHT, CELL_HEIGHT, CELL_HEIGHT};

    // Per-kind speed and animation timing.
    private static final int[] STEP_X = new int[]{2, 4, 1};
    /**
     * Pixels moved per step, indexed by kind: kind 1 moves 4, kind 2 moves 1.
     */
    private static final int[] STEP_Y = new int[]{2, 4, 1};
    /**
     * Kind 2 cycles 0,1,2,1 over all four entries. Kinds 0 and 1 wrap after three frames.
     */
    private static final int[][] FRAME_TABLE = new int[][]{{0, 1, 2}, {0, 1, 2}, {0, 1, 2, 1}};
    private static final int[] FRAME_COUNTS = new int[]{3, 3, 3};

    private int kind;
    private int level;
    private int mode;
    private Sprite sprite;
    private int posX;
    private int posY;

    private final int horizontal;
    private final int vertical;
    private final int diagonal;

    private int frameIndex;
    private int dirY;
    private int dirX;

    private long startTime;
    private int state;
    /**
     * 0 means free movement. 1 means y is blocked and the snake slides along x using pendingDirX.
     * 2 means x is blocked and it slides along y using pendingDirY.
     */
    private int turnState;
    private int pendingDirY;
    private int pendingDirX;
    private boolean bounced;
    private boolean locked;

    public Snake(int kind, int level, int mode) {
        // The snake is held in state 4, not running, until its sprite exists.
        this.state = 4;
        this.kind = -1;
        this.dirY = 0;
        this.dirX = 0;
        this.bounced = false;
        this.locked = false;
        this.startTime = 0L;
        this.turnState = 0;
        this.horizontal = 0;
        this.vertical = 1;
        this.diagonal = 2;

        this.level = level;
        this.mode = mode;
        // Kinds arrive offset by 128, so 129 becomes index 1. Values outside 128 to 130 overrun
        // the per-kind arrays.
        this.kind = kind - 128;
        this.sprite = new Sprite(GameScene.instance.explosionFrames[this.kind], true,
                WIDTHS[this.kind], HEIGHTS[this.kind], FRAME_COUNTS[this.kind]);
        // The sprite is parked off-screen until placement.
        this.sprite.setPosition(-100, -100);
        this.state = 0;
    }

    public Snake(int kind, int level, int mode, int posX, int posY) {
        this(kind, level, mode);
        this.posX = posX;
        this.posY = posY;
        this.sprite.setPosition(this.posX, this.posY);
        if (this.posX > 200) {
            this.posX = 200;
        }
        // Starting in state 5 skips the random placement of state 0.
        this.state = 5;
    }

    /**
     * Value 3 charges the player a hit and then falls into 2. Value 2 frees the GameScene path
     * (mode 0 only), unregisters the sprite and the unit, and idles the snake. Other values do
     * nothing. It returns this so calls can chain as Navigator does.
     */
    public Scene changeState(int stage) {
        switch (stage) {
            case 3:
                Playfield.instance.takeHit();
            case 2:
                if (this.mode == 0) {
                    GameScene.instance.releasePath();
                }
                MainMidlet.instance.spriteList.removeSprite(this.sprite);
                GameScene.instance.removeUnit(this);
                this.sprite = null;
                this.state = 4;
                break;
        }
        return this;
    }

    public boolean isRunning() {
        return this.state != 4;
    }

    public void handleInput(long tick) {
        // The state before this tick lets the entry actions at the end run only on a change.
        int statePrev = this.state;
        switch (this.state) {
            case 0:
                do {
                    int randX = MainMidlet.nextRandomByte();
                    // Random bytes above 216 or below 8 become 16, so 220 gives x 16 and 100 gives
                    // x 100. The loop retries until the sprite at that spot hits nothing on the
                    // playfield.
                    this.posX = randX > 216 ? CELL_WIDTH : (randX < 8 ? CELL_WIDTH : randX);
                    int randY = MainMidlet.nextRandomByte();
                    this.posY = randY > 192 ? CELL_WIDTH : (randY < 8 ? CELL_WIDTH : randY);
                } while (Playfield.instance.hitsSprite(this.sprite.setPosition(this.posX, this.posY)));
                // This falls through, so placement, direction and spawn registration all happen in
                // one tick.
                this.state = 5;
            case 5:
                do {
                    // Pairs summing to zero are redrawn. That rejects standing still and also
                    // opposite pairs such as (2, -2).
                    this.dirX = pickRandom(0, STEP_X[this.kind], -STEP_X[this.kind]);
                    this.dirY = pickRandom(0, STEP_Y[this.kind], -STEP_Y[this.kind]);
                } while (this.dirX + this.dirY == 0);

                GameScene.instance.addSpawn(this, this.posX, this.posY);
                this.state = 7;
            case 7:
                // The timeout clock starts only once the spawn signal makes the snake active and
                // visible.
                if (GameScene.instance.isSpawnSwap(tick)) {
                    this.state = 1;
                    MainMidlet.instance.spriteList.addSprite(this.sprite);
                    this.startTime = System.currentTimeMillis();
                }
                break;
            case 1:
                // Movement runs only on tick 0. The swap check below runs on every tick.
                if (tick == 0) {
                    applyFrame();
                    // The target point is 56 minus the Playfield offset. With Playfield.posX 0 and
                    // posX 100, the sum is 44, so dirX becomes minus the step. Within 3 px the
                    // axis stops.
                    int targetDx = -56 - -Playfield.instance.posX;
                    int targetDy = -56 - -Playfield.instance.posY;
                    if (Math.abs(targetDx + this.posX) < 3) {
                        this.dirX = 0;
                    } else if (targetDx + this.posX < 0) {
                        this.dirX = STEP_X[this.kind];
                    } else {
                        this.dirX = -STEP_X[this.kind];
                    }

                    if (Math.abs(targetDy + this.posY) < 3) {
                        this.dirY = 0;
                    } else if (targetDy + this.posY < 0) {
                        this.dirY = STEP_Y[this.kind];
                    } else {
                        this.dirY = -STEP_Y[this.kind];
                    }

                    // Each axis is probed on its own by moving the sprite to the trial position.
                    // The sprite is set back to the real position at the move below.
                    boolean hitX = Playfield.instance.hitsSprite(this.sprite.setPosition(this.posX + this.dirX, this.posY));
                    boolean hitY = Playfield.instance.hitsSprite(this.sprite.setPosition(this.posX, this.posY + this.dirY));
                    Playfield.instance.hitsSprite(this.sprite.setPosition(this.posX + this.dirX, this.posY + this.dirY));
                    // Leaving x 8..208, or y 8..(182 minus the step), counts as a hit on that
                    // axis.
                    if (this.posX + this.dirX < 8 || this.posX + this.dirX > 208) {
                        hitX = true;
                    }
                    if (this.posY + this.dirY < 8 || this.posY + this.dirY > 182 - STEP_X[this.kind]) {
                        hitY = true;
                    }

                    switch (this.turnState) {
                        case 0:
                            // A blocked x while y is idle starts a y detour. A random byte above
                            // 75 picks downward (+step), anything else upward.
                            if (hitX && this.dirY == 0) {
                                this.turnState = 2;
                                this.pendingDirY = MainMidlet.nextRandomByte() > 75 ? STEP_Y[this.kind] : -STEP_Y[this.kind];
                            }
                            if (hitY && this.dirX == 0) {
                                this.turnState = 1;
                                this.pendingDirX = MainMidlet.nextRandomByte() > 75 ? STEP_X[this.kind] : -STEP_X[this.kind];
                            }
                            if (hitX) {
                                this.dirX = 0;
                            }
                            if (hitY) {
                                this.dirY = 0;
                            }
                            break;
                        case 1:
                            // The slide along x continues while y stays blocked. Once y is free, x
                            // movement is dropped so this step goes along y toward the target.
                            if (!hitY) {
                                this.turnState = 0;
                                this.dirX = 0;
                            } else {
                                this.dirY = 0;
                                this.dirX = this.pendingDirX;
                            }
                            break;
                        case 2:
                            // This mirrors case 1: the snake slides along y until x is clear, then
                            // resumes normal steering.
                            if (!hitX) {
                                this.turnState = 0;
                                this.dirY = 0;
                            } else {
                                this.dirX = 0;
                                this.dirY = this.pendingDirY;
                            }
                            break;
                    }

                    // Blocked on both axes: reverse one axis at random and latch a detour along
                    // it. A direction zeroed above is reversed from the way the snake was heading.
                    if (hitX && hitY) {
                        if (MainMidlet.nextRandomByte() > 75) {
                            this.turnState = 2;
                            if (this.dirY == 0) {
                                this.dirY = targetDy + this.posY < 0 ? STEP_Y[this.kind] : -STEP_Y[this.kind];
                            }
                            // For example, if dirY was zeroed and the target lies below (+step),
                            // dirY becomes +step and is then negated to move away upward.
                            this.dirY = -this.dirY;
                            this.pendingDirY = this.dirY;
                        } else {
                            this.turnState = 1;
                            if (this.dirX == 0) {
                                this.dirX = targetDx + this.posX < 0 ? STEP_X[this.kind] : -STEP_X[this.kind];
                            }
                            this.dirX = -this.dirX;
                            this.pendingDirX = this.dirX;
                        }
                    }

                    this.posX += this.dirX;
                    this.posY += this.dirY;
                    this.sprite.setPosition(this.posX, this.posY);
                    // A hit while active charges the player and removes the snake. The early
                    // return skips the entry actions, whose sprite is now null.
                    if (checkCollision()) {
                        changeState(3);
                        return;
                    }

                    // State 3 acts on the next tick, but the swap check below can replace it with
                    // 6 in the same tick.
                    if (this.mode > 0 && System.currentTimeMillis() - this.startTime > TIMEOUT_MS) {
                        this.state = 3;
                    }
                }

                if (GameScene.instance.isSwap(tick)) {
                    this.state = 6;
                }
                break;
            case 3:
                changeState(2);
                // walkPath gets the last coordinates, which the fields keep after the sprite is
                // released.
                GameScene.instance.walkPath(this.level, this.mode, this.posX, this.posY);
                break;
            case 6:
                // A marker returns to active on GameScene's marker signal. The hidden sprite still
                // tests collision, and touching it scores 200 and removes both the snake and its
                // marker.
                if (GameScene.instance.isMarkerSwap(tick)) {
                    this.state = 1;
                }
                if (checkCollision()) {
                    Playfield.instance.addScore(200);
                    changeState(2);
                    GameScene.instance.removeMarker(this);
                }
                break;
        }

        if (statePrev == this.state) {
            return;
        }

        // Entry actions: becoming active shows the sprite, which matters when returning from a
        // marker. Becoming a marker hides it and registers the marker position.
        switch (this.state) {
            case 1:
                this.sprite.setVisible(true);
                break;
            case 6:
                this.sprite.setVisible(false);
                GameScene.instance.addMarker(this, this.posX, this.posY);
                break;
        }
    }

    private boolean checkCollision() {
        return Player.instance.checkCollision(this.sprite);
    }

    /**
     * Kind 0 shows frame 1 while moving only horizontally and cycles frames when moving
     * vertically. Kinds 0 and 2 flip horizontally only when dirX equals the positive step, that
     * is, moving right. Kind 1 never flips.
     */
    private void applyFrame() {
        switch (this.kind) {
            case 0:
                if (this.dirY == 0) {
                    this.sprite.setFrame(FRAME_TABLE[0][1]);
                    if (this.dirX != STEP_Y[this.kind]) {
                        this.sprite.setTransform(0);
                    } else {
                        this.sprite.setTransform(DirectGraphics.FLIP_HORIZONTAL);
                    }
                } else {
                    if (this.frameIndex == FRAME_COUNTS[0]) {
                        this.frameIndex = 0;
                    }
                    if (this.dirX != STEP_Y[0]) {
                        this.sprite.setTransform(0);
                    } else {
                        this.sprite.setTransform(DirectGraphics.FLIP_HORIZONTAL);
                    }
                    this.sprite.setFrame(FRAME_TABLE[0][this.frameIndex++]);
                }
                break;
            case 1:
                if (this.frameIndex == FRAME_COUNTS[1]) {
                    this.frameIndex = 0;
                }
                this.sprite.setFrame(FRAME_TABLE[1][this.frameIndex++]);
                break;
            case 2:
                if (this.frameIndex == FRAME_TABLE[2].length) {
                    this.frameIndex = 0;
                }
                this.sprite.setFrame(FRAME_TABLE[2][this.frameIndex++]);
                if (this.dirX != STEP_X[2]) {
                    this.sprite.setTransform(0);
                } else {
                    this.sprite.setTransform(DirectGraphics.FLIP_HORIZONTAL);
                }
                break;
        }
    }

    /**
     * Under 50 gives the first value, 50 to 99 the second, and 100 or more the third.
     */
    private int pickRandom(int first, int second, int third) {
        int randVal = MainMidlet.nextRandomByte();
        if (randVal < 50) {
            return first;
        } else if (randVal < 100) {
            return second;
        } else {
            return third;
        }
    }
}
