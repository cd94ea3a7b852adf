/*
 * Moves the player over the board in 8-pixel steps per tick, switching between level, rising and
 * dropping states based on board hit flags and key events. Each move is copied to the body sprite,
 * a hit-test marker sprite and the board view. changeState must run 0 before 1, since 1 builds the
 * body sprite from data loaded in 0. handleInput treats event code 0 as a tick that probes the
 * board and moves, while other codes only set the horizontal step or start a rise. A timed
 * invulnerability window blinks the sprite and makes checkCollision return false.
 */
package app.game;

import com.nokia.mid.ui.DirectGraphics;

/**
 * Player object driven by Scene state codes; the last constructed instance is published in
 * the static field so other classes can reach it.
 */
public class Player extends Scene {
    public static Player instance;
    public static final int STATE_RESET = -10;
    public static final int STATE_LOAD = 0;
    public static final int STATE_START = 1;
    public static final int STATE_PAUSE = 2;
    public static final int STATE_UNLOAD = 3;
    public static final int STATE_FINISHED = 4;
    public static final int STATE_DEAD = 5;
    /**
     * In handleInput, 0 places the sprite, 1 moves up, 2 moves down and 3 stays level;
     * changeState(2) sets 4, which makes isRunning return false.
     */
    public int state;
    private Sprite bodySprite = null;
    private Sprite markerSprite = null;
    /**
     * Pixel position, kept on multiples of 8 within 0 to 208 across and 0 to 176 down by move.
     */
    public int posX = 104;
    public int posY = 104;
    /**
     * Offset below posY where the downward and ground probes start.
     */
    public int probeDistance = 16;
    public int boundsSize = 16;
    public int speed = 8;
    private final int gridWidth = 8;
    private final int gridHeight = 8;
    /**
     * Per-tick steps that move subtracts from the position: deltaY -8 moves down and 8 moves up;
     * deltaX 8 moves left and -8 moves right.
     */
    private int deltaY = 0;
    private int deltaX = 0;
    /**
     * Ticks spent rising; once it passes maxIdle the rise ends, giving at most 11 upward steps of
     * 8 pixels.
     */
    private int idleCounter = 0;
    private int maxIdle = 10;
    /**
     * Walking frames cycled while moving level; animIndex wraps after the last entry.
     */
    private int[] animFrames = {4, 5, 6, 7, 5};
    private int animIndex = 0;
    /**
     * lastToggleTime and blinkPhase time the 300 ms visibility blink while invulnerable.
     */
    private long lastToggleTime = 0;
    private long blinkPhase = 1;
    private long startTime;
    private boolean invulnerable = false;
    private short[] imageData = null;

    public Player() {
        instance = this;
    }

    public Scene changeState(int newState) {
        switch (newState) {
            // Resets motion and blink fields and returns to state 0 without touching position or
            // sprites.
            case -10:
                deltaY = 0;
                deltaX = 0;
                idleCounter = 0;
                lastToggleTime = 0;
                blinkPhase = 1;
                startTime = 0;
                invulnerable = false;
                state = 0;
                break;

            case 0:
                // Loads the image data before the body sprite is built from it in case 1, so case
                // 0 must come first.
                imageData = GameMidlet.instance.loadShorts("/24", 4096);
                markerSprite = new Sprite(null, false, 12, 12, 1);
                break;

            case 1:
                posX = 104;
                posY = 104;
                bodySprite = new Sprite(imageData, true, 16, 16, speed);
                bodySprite.setPosition(posX, posY);
                GameMidlet.instance.screen.addSprite(bodySprite);
                // Parked off screen so nothing overlaps the marker before the first move places
                // it.
                markerSprite.setPosition(1000, 1000);
                // State 0 makes the next handleInput place the sprite at the start position and
                // begin moving down.
                state = 0;
                break;

            case 2:
                // Removing the body from the sprite layer and setting state 4 makes isRunning
                // return false.
                GameMidlet.instance.screen.removeSprite(bodySprite);
                state = 4;
                break;

            case 3:
                bodySprite = null;
                markerSprite = null;
                imageData = null;
                break;
        }
        return this;
    }

    public boolean isRunning() {
        return state != 4;
    }

    /**
     * Starts a 2500 ms window for either flag value; move clears the flag once the window has
     * passed.
     */
    public void setInvulnerable(boolean flag) {
        invulnerable = flag;
        startTime = System.currentTimeMillis();
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public void handleInput(long eventCode) {
        // previousState lets the end of the method detect a change; on a tick where the state
        // changes, cases 1 and 2 do not shift the position.
        int previousState = state;

        switch (state) {
            // Falls through into case 2, so the first tick also runs the downward probes; because
            // the state changed, no step is taken and the transition block sets deltaX to 0.
            case 0:
                bodySprite.setPosition(posX, posY);
                deltaX = 0;
                deltaY = -8;
                state = 2;
                // fall through

            case 2:
                if (eventCode != 0L) {
                    deltaX = readInput(eventCode);
                } else {
                    // Landing is checked 16 and 24 pixels below posY. Both probes must share a set
                    // hit bit, or posY must be 176 or more, to switch to state 3.
                    int probeTop = posY + probeDistance;
                    int probeBottom = posY + probeDistance + 8;
                    boolean atLevelEdge = posY >= 176;
                    int topHit = Board.instance.getHitFlags(posX, probeTop, false);
                    int bottomHit = Board.instance.getHitFlags(posX, probeBottom, false);
                    updateFrame();
                    if (atLevelEdge || (topHit & bottomHit) != 0) {
                        state = 3;
                    }
                    // Probes the cell the next horizontal step would enter, at posX - deltaX and
                    // one pixel down, and cancels the horizontal step when it is blocked.
                    int collisionLeft = Board.instance.getHitFlags(posX - deltaX, posY + 1, false);
                    if (collisionLeft != 0) {
                        deltaX = 0;
                    }
                    updateFrame();
                    move(deltaX, deltaY, previousState == state);
                }
                break;

            case 1:
                if (eventCode != 0L) {
                    deltaX = readInput(eventCode);
                    break;
                }
                // The rise ends after maxIdle ticks, at the top row, or when the current cell
                // reports a hit.
                if (idleCounter > maxIdle) {
                    state = 2;
                } else {
                    idleCounter++;
                    int hitFlags = Board.instance.getHitFlags(posX, posY, false);
                    if (posY == 0) {
                        state = 2;
                    } else if (hitFlags != 0) {
                        state = 2;
                    }
                }
                int wallCollision = Board.instance.getHitFlags(posX - deltaX, posY + 1, false);
                if (wallCollision != 0) {
                    deltaX = 0;
                }
                updateFrame();
                move(deltaX, deltaY, previousState == state);
                break;

            case 3:
                if (eventCode != 0L) {
                    deltaX = readInput(eventCode);
                    // Only an up key starts a rise, and only from state 3.
                    if (GameCanvas.isUpKey(eventCode)) {
                        state = 1;
                    }
                    break;
                }
                int groundCollision = Board.instance.getHitFlags(posX, posY + probeDistance, false);
                // With no ground below and posY under 176, the player starts dropping.
                if (groundCollision == 0 && posY < 176) {
                    state = 2;
                }
                int leftWallCollision = Board.instance.getHitFlags(posX - deltaX, posY + 1, false);
                if (leftWallCollision != 0) {
                    deltaX = 0;
                }
                updateFrame();
                // Passes true even when the state just changed to 2, so the horizontal step still
                // applies this tick while deltaY stays 0.
                move(deltaX, deltaY, true);
                break;
        }

        // On a change, sets the steps for the new state. Entering 2 moves down and keeps deltaX
        // only when coming from a rise. Entering 3 stops vertical motion, and entering 1 moves up
        // and restarts idleCounter.
        if (previousState == state) {
            return;
        } else {
            switch (state) {
                case 2:
                    deltaX = previousState == 1 ? deltaX : 0;
                    deltaY = -8;
                    break;

                case 3:
                    deltaY = 0;
                    break;

                case 4:
                    bodySprite.setVisible(false);
                    break;

                case 1:
                    deltaY = 8;
                    idleCounter = 0;
                    break;
            }
        }
    }

    /**
     * Applies the step only when isMoving, then clamps. posX 208 moved right becomes 216 and snaps
     * back to 208, and posY 176 moved down becomes 184 and snaps back to 176. The blink logic runs
     * on every call, moving or not.
     */
    private void move(int deltaX, int deltaY, boolean isMoving) {
        if (isMoving) {
            posX = posX - deltaX;
            posY = posY - deltaY;

            if (posX <= 0) {
                posX = 0;
            }
            if (posX >= 216) {
                posX = 208;
            }
            if (posY <= 0) {
                posY = 0;
            }
            if (posY >= 184) {
                posY = 176;
            }

            bodySprite.setPosition(posX, posY);
            Board.instance.moveView(posX, posY, deltaX, deltaY);
            markerSprite.setPosition(posX + 2, posY + 2);
        }

        // While invulnerable, visibility flips every 300 ms, starting visible while blinkPhase is
        // 1. At 2500 ms after setInvulnerable the sprite is shown again and the flag clears.
        if (invulnerable) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - startTime > 2500) {
                invulnerable = false;
                bodySprite.setVisible(true);
            } else if (currentTime - lastToggleTime > 300) {
                bodySprite.setVisible(blinkPhase == 1);
                lastToggleTime = currentTime;
                blinkPhase = -blinkPhase;
            }
        }
    }

    /**
     * Held left or right stops horizontal motion, a left key gives 8 (leftward in move) and a
     * right key gives -8; any other code keeps the current step.
     */
    private int readInput(long eventCode) {
        if (GameCanvas.isLeftHeld(eventCode)) return 0;
        if (GameCanvas.isRightHeld(eventCode)) return 0;
        if (GameCanvas.isLeftKey(eventCode)) return 8;
        if (GameCanvas.isRightKey(eventCode)) return -8;
        return deltaX;
    }

    /**
     * Picks the frame from the step direction: moving down uses frame 0 straight or 2 sideways,
     * and moving up uses 1 or 3, with deltaX -8 mirroring the sprite. Level motion cycles
     * animFrames only while deltaX is nonzero and otherwise keeps the current frame.
     */
    private void updateFrame() {
        int sequence = bodySprite.getFrame();
        int transform = bodySprite.getTransform();

        if (deltaY < 0) {
            switch (deltaX) {
                case -8:
                    sequence = 2;
                    transform = DirectGraphics.FLIP_HORIZONTAL;
                    break;
                case 0:
                    sequence = 0;
                    break;
                case 8:
                    sequence = 2;
                    transform = 0;
                    break;
            }
        } else if (deltaY > 0) {
            switch (deltaX) {
                case -8:
                    sequence = 3;
                    transform = DirectGraphics.FLIP_HORIZONTAL;
                    break;
                case 0:
                    sequence = 1;
                    break;
                case 8:
                    sequence = 3;
                    transform = 0;
                    break;
            }
        } else {
            if (deltaX != 0) {
                if (animIndex == animFrames.length - 1) {
                    animIndex = 0;
                } else {
                    animIndex++;
                }
                sequence = animFrames[animIndex];
            }
            if (deltaX > 0) {
                transform = 0;
            }
            if (deltaX < 0) {
                transform = DirectGraphics.FLIP_HORIZONTAL;
            }
        }

        bodySprite.setFrame(sequence);
        bodySprite.setTransform(transform);
    }

    /**
     * Always false while invulnerable; otherwise tests overlap against the marker sprite, which
     * move keeps 2 pixels right of and below the body.
     */
    public boolean checkCollision(Sprite sprite) {
        return !invulnerable && sprite.overlaps(markerSprite);
    }
}
