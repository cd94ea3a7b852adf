/*
 * An enemy actor advanced one tick at a time by handleInput. It pops up at a spawn point and waits
 * for a popup event, then falls until it lands. It then paces left and right and drops off an edge
 * once it has turned often enough. Pause and resume events freeze and restore it, and a hit
 * reported by Player.instance.checkCollision ends it through changeState. When Board.isTimeUp
 * reports true while pacing, it passes through the die state, which removes it and asks GameScreen
 * to spawn route enemies. After the main switch, a second switch sets speed and direction for
 * whichever state was just entered.
 */
package app.game;

import com.nokia.mid.ui.DirectGraphics;

public class Enemy extends Scene {

    public static int leftSpawnX = 40;
    public static int rightSpawnX = 120;
    public static int spawnY = 8;

    public static final int STATE_INIT = 0;
    public static final int STATE_WAIT_GATE = 6;
    public static final int STATE_MOVE = 1;
    public static final int STATE_TURN = 2;
    public static final int STATE_DIE = 3;
    public static final int STATE_FREEZE = 5;
    public static final int STATE_IDLE = 4;
    public static final int STATE_RELEASE = 7;

    private static final int ENEMY_IDLE = STATE_IDLE;
    private static final int MOVE_IDLE = 4;
    private static final int[] FRAMES = new int[]{0, 1};

    private int spriteWidth = 14;
    private int spriteHeight = 18;

    private Sprite sprite;
    private int animStep = 0;
    private int state = ENEMY_IDLE;
    private int savedState;

    private int x;
    private int y;

    private int speed = 0;
    private int direction = 0;
    private int gridCol;
    private int gridRow;

    /**
     * Counts the direction reversals made while pacing. Once it exceeds turnLimit (0 to 8, drawn
     * on entering the turn state), the enemy may step off a missing floor instead of turning back.
     */
    private int turnCount = 0;
    private int turnLimit = 0;

    /**
     * When Board.peekArg4 is nonzero, a nextRandom value (0 to 128) above 80 picks the left spawn
     * column, otherwise the right; when it is zero the enemy always starts left. The sprite is
     * only built here and is added to the screen once the popup event arrives.
     */
    public Enemy(int type, int col, int row) {
        gridCol = col;
        gridRow = row;
        sprite = new Sprite(
                GameScreen.instance.bubbleData,
                true,
                spriteWidth,
                spriteHeight,
                2);

        if (Board.instance.peekArg4() != 0) {
            x = GameMidlet.nextRandom() > 80 ? leftSpawnX : rightSpawnX;
        } else {
            x = leftSpawnX;
        }

        y = spawnY;
        direction = 0;
        speed = 4;
        state = STATE_INIT;
    }

    /**
     * Code 3 costs the player a life and then falls through into code 2. Code 2 removes the sprite
     * from the render list and the screen and idles the enemy, so isRunning turns false and the
     * loop stops calling handleInput. Codes other than 1, 2 and 3 change nothing.
     */
    public Scene changeState(int newState) {
        switch (newState) {
            case 1:
                state = STATE_INIT;
                break;
            case 3:
                Board.instance.loseLife();
            case 2:
                GameMidlet.instance.screen.removeSprite(sprite);
                GameScreen.instance.removeEnemy(this);
                sprite = null;
                state = ENEMY_IDLE;
                break;
        }
        return this;
    }

    public boolean isRunning() {
        return state != ENEMY_IDLE;
    }

    public void handleInput(long eventCode) {
        int previousState = state;

        switch (state) {
            // Falls through, so the popup is placed and the gate event is checked in the same
            // tick.
            case STATE_INIT:
                GameScreen.instance.addPopup(this, this.x, y);
                state = STATE_WAIT_GATE;
            case STATE_WAIT_GATE:
                if (GameScreen.instance.isPopupEvent(eventCode)) {
                    state = STATE_MOVE;
                    sprite.setPosition(this.x, y);
                    GameMidlet.instance.screen.addSprite(sprite);
                }
                break;
            case STATE_MOVE:
                // Code 0 is a plain frame tick from the game loop, and only then does the enemy
                // fall by speed pixels.
                if (eventCode == 0) {
                    y += speed;
                    sprite.setPosition(this.x, y);

                    if (Board.instance.collidesWith(sprite)
                            || Board.instance.isTimeUp(y)) {
                        state = STATE_TURN;
                        // Snaps y so that y + 2 lands on a multiple of 8. For example, y = 20
                        // gives ((22 >> 3) << 3) - 2 = 14.
                        y = ((y + 2) >> 3 << 3) - 2;
                        sprite.setPosition(this.x, y);
                    }

                    updateFrame();

                    if (checkCollision()) {
                        changeState(3);
                    }
                } else if (GameScreen.instance.isPauseEvent(eventCode)) {
                    savedState = state;
                    state = STATE_FREEZE;
                }
                break;
            case STATE_TURN:
                if (eventCode == 0) {
                    int nextX = this.x + direction;
                    int bottomY = y + spriteHeight + 4;

                    // setPosition returns the sprite, so each probe moves it to test one spot: one
                    // pixel above at the next column for a wall, and 22 pixels below the top for
                    // floor. Later lines put it back before it is drawn.
                    boolean wallAhead = Board.instance.collidesWith(sprite.setPosition(nextX, y - 1));
                    boolean floorAhead = Board.instance.collidesWith(sprite.setPosition(nextX, bottomY));

                    // Past either end of the 0 to 208 range the enemy stays in place and reverses,
                    // which counts as a turn.
                    if (nextX < 0 || nextX > 208) {
                        nextX = this.x;
                        turnCount++;
                        direction = -direction;
                    }

                    if (wallAhead) {
                        sprite.setPosition(this.x, y);
                        turnCount++;
                        direction = -direction;
                    }

                    if (Board.instance.isTimeUp(y)) {
                        state = STATE_DIE;
                        sprite.setPosition(this.x, y);
                        break;
                    }

                    // With no floor under the next column and more than turnLimit turns made, it
                    // moves there and starts falling; before that, missing floor makes it turn
                    // back instead.
                    if (!floorAhead && turnCount > turnLimit) {
                        state = STATE_MOVE;
                        this.x = nextX;
                        sprite.setPosition(this.x, y);
                        break;
                    }

                    if (!floorAhead) {
                        direction = -direction;
                        turnCount++;
                    } else {
                        this.x = nextX;
                    }

                    updateFrame();
                    sprite.setPosition(this.x, y);

                    if (checkCollision()) {
                        changeState(3);
                    }
                } else if (GameScreen.instance.isPauseEvent(eventCode)) {
                    savedState = state;
                    state = STATE_FREEZE;
                }
                break;
            case STATE_DIE:
                changeState(2);
                GameScreen.instance.spawnRouteEnemies(gridCol, gridRow, this.x, y);
                break;
            case STATE_FREEZE:
                if (GameScreen.instance.isResumeEvent(eventCode)) {
                    sprite.setVisible(true);
                    state = savedState;
                }

                // While frozen, a hit from the player does not cost a life; it scores 200 and
                // removes the enemy.
                if (checkCollision()) {
                    Board.instance.addScore(200);
                    changeState(2);
                    GameScreen.instance.detachSprite(this);
                }
                break;
            case STATE_RELEASE:
                if (eventCode == 0) {
                    this.x += direction;
                    if (!Board.instance.collidesWith(sprite.setPosition(this.x, y))) {
                        state = STATE_MOVE;
                    }
                }
                break;
        }

        // The second switch runs only on a state change, so entry values are set once. For
        // example, entering the turn state picks direction 4 when nextRandom is above 100 (else
        // -4) and a turnLimit of nextRandom >> 4, which is 0 to 8.
        if (previousState == state) {
            return;
        }

        switch (state) {
            case STATE_TURN:
                speed = 0;
                direction = GameMidlet.nextRandom() > 100 ? 4 : -4;
                turnCount = 0;
                turnLimit = GameMidlet.nextRandom() >> 4;
                break;
            case STATE_MOVE:
                direction = 0;
                speed = 4;
                // Falling starts with x at most 208, the same limit that pacing keeps.
                if (this.x > 208) {
                    this.x = 208;
                }
                break;
            case STATE_FREEZE:
                sprite.setVisible(false);
                GameScreen.instance.attachSprite(this, this.x, y);
                break;
        }
    }

    private boolean checkCollision() {
        return Player.instance.checkCollision(sprite);
    }

    /**
     * While moving sideways, animStep cycles 1, 2, 3, 4, 5, 0, so each of the two frames shows for
     * three ticks. Direction 4 draws unflipped and -4 mirrored; standing still shows frame 0 and
     * leaves the transform as it was.
     */
    private void updateFrame() {
        if (direction == 0) {
            sprite.setFrame(FRAMES[0]);
        } else {
            if (animStep > 4) {
                animStep = 0;
            } else {
                animStep++;
            }

            if (animStep < 3) {
                sprite.setFrame(FRAMES[0]);
            } else {
                sprite.setFrame(FRAMES[1]);
            }

            if (direction == 4) {
                sprite.setTransform(0);
            } else {
                sprite.setTransform(DirectGraphics.FLIP_HORIZONTAL);
            }
        }
    }
}
