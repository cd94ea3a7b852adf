/*
 * Runs one wandering bonus pickup at a time as a Scene that the game thread ticks through
 * handleInput. changeState(STATE_LOAD) builds the three pickup sprites and must run before any
 * tick in STATE_LOAD, because placement indexes into sprites. Each tick, STATE_LOAD places a
 * random pickup and falls through to STATE_READY, which moves and animates it. On contact with the
 * player the pickup applies its effect and the scene waits in STATE_PLAYING until a random roll
 * places the next one. changeState(STATE_CLEARED) removes the sprites and stops ticking.
 */
package app.game;

/**
 * Bonus pickups that appear at random and wander over the playfield.
 */
public class Level extends Scene {
    
    /**
     * Set by the constructor to the most recently created instance.
     */
    public static Level current;    
    
    /**
     * Place a pickup on the field.
     */
    public static final int STATE_LOAD = 0;

    /**
     * Move the placed pickup.
     */
    public static final int STATE_READY = 1;

    /**
     * Stopped.
     */
    public static final int STATE_CLEARED = 2;

    /**
     * Waiting before the next pickup.
     */
    public static final int STATE_PLAYING = 3;

    public static final int AXIS_NONE = 0;

    public static final int AXIS_HORIZONTAL = 1;

    public static final int AXIS_VERTICAL = 2;

    /**
     * Size of a pickup sprite.
     */
    public final int cellWidth = 16,
            cellHeight = 16;

    /**
     * Number of animation frames.
     */
    public final int stepCount = 4;
    
    public final int stepSize = 4;

    public final int maxSteps = 4;
    
    /**
     * Frame order cycled by sequenceIndex, which wraps to 0 when it reaches this array's length.
     */
    private final int sequence[] = {0, 1, 2, 3};

    /**
     * Position in the animation sequence.
     */
    private int sequenceIndex;

    private Sprite sprites[];

    /**
     * Index into sprites of the pickup on the field, 0 to 2, which also selects its effect when
     * collected.
     */
    private int activeIndex;

    public int state;

    public int dy = 0;

    public int dx = 0;

    /**
     * Constructor. Sets the instance member for the singleton pattern.
     */
    public Level() {
        current = this;
    }

    /**
     * Instantiate required objects and set values.
     */
    public Scene changeState(final int state) {
        // The parameter shadows the field, so only the explicit this.state writes change the
        // running state; STATE_READY asks for a fresh placement by setting STATE_LOAD.
        switch (state) {
            case STATE_LOAD:
                // Each resource is read as 2048 bytes, giving 1024 shorts of image data per
                // sprite; the three sprites match activeIndex values 0 to 2.
                short[][] data = {
                    MainMidlet.instance.readShorts("/12", 2048),
                    MainMidlet.instance.readShorts("/13", 2048),
                    MainMidlet.instance.readShorts("/14", 2048),
                };
                sprites = new Sprite[3];
                for (int i = 0; i < sprites.length; i++) {
                    sprites[i] = new Sprite(data[i], true, cellWidth, cellHeight, stepCount);
                }
                break;

            case STATE_READY:
                this.state = STATE_LOAD;
                break;

            case STATE_CLEARED:
                for (int i = 0; i < sprites.length; i++) {
                    MainMidlet.instance.spriteList.removeSprite(sprites[i]);
                }
                this.state = STATE_CLEARED;
                break;

            case STATE_PLAYING:
                sprites = null;
                break;
        }

        return this;
    }

    public boolean isRunning() {
        // The game thread skips handleInput for this scene once this returns false.
        return state != STATE_CLEARED;
    }

    /**
     * Place, move and animate the active pickup and handle its collection.
     */
    public void handleInput(long key) {
        int currentState = state;
        switch (state) {
            case STATE_LOAD:
                // With full lives, pickRandom(1, 0, 1) yields index 1 two times in three and 0
                // otherwise, so pickup 2, which adds lives, only appears when lives are missing.
                if (Playfield.instance.hasFullLives()) {
                    activeIndex = pickRandom(1, 0, 1);
                } else {
                    activeIndex = pickRandom(1, 0, 2);
                }
                // Get random place on field.
                int x, y;

                do {
                    int temp = MainMidlet.nextRandomByte();
                    // Values below 8, or above 216 for x and 192 for y, are replaced by 16; the
                    // loop retries until the pickup does not hit the playfield.
                    x = temp > 216 ? 16 : (temp < 8 ? 16 : temp);
                    temp = MainMidlet.nextRandomByte();
                    y = temp > 192 ? 16 : (temp < 8 ? 16 : temp);

                    sprites[activeIndex].setPosition(x, y);
                } while (Playfield.instance.hitsSprite(sprites[activeIndex]));

                // Repeats while dx + dy is 0, which rejects standing still and also opposite pairs
                // such as 4 and -4; the remaining choices are the four axis moves and the
                // diagonals (4,4) and (-4,-4).
                do {
                    dx = pickRandom(0, stepSize, -stepSize);
                    dy = pickRandom(0, stepSize, -stepSize);
                } while ((dx + dy) == 0);

                MainMidlet.instance.spriteList.addSprite(sprites[activeIndex]);

                state = STATE_READY;
                // Fall through

            case STATE_READY: // Move, animate and check collisions
                if (key == 0) {
                    switch (activeIndex) {
                        case 0:
                            sprites[activeIndex].setFrame(sequence[sequenceIndex++]);
                            if (sequenceIndex == sequence.length) {
                                sequenceIndex = 0;
                            }
                            break;

                        case 1:
                        case 2:
                            // Pickups 1 and 2 show frame 0 while moving only vertically and
                            // animate otherwise.
                            if (dx == 0) {
                                sprites[activeIndex].setFrame(0); // Normal frame
                            } else {
                                sprites[activeIndex].setFrame(sequence[sequenceIndex++]);
                            }
                            if (sequenceIndex == sequence.length) {
                                sequenceIndex = 0;
                            }
                            break;
                    }

                    x = sprites[activeIndex].getX() + dx;
                    y = sprites[activeIndex].getY() + dy;

                    sprites[activeIndex].setPosition(x, y);

                    // Keeps x within 8..200 and y within 8..176; a blocked step is undone and a
                    // new direction is rolled.
                    if (x < 16 / 2 || x > 200 || y < 16 / 2
                            || y > 176
                            || Playfield.instance.hitsSprite(sprites[activeIndex])) {
                        sprites[activeIndex].setPosition(x - dx, y - dy); // Reset on collision

                        dx = pickRandom(0, stepSize, -stepSize);
                        // When dx is 0, the three choices are 4, 4 and -4, so dy is never 0 and
                        // the pickup cannot stall; with dx 4, dy may be 0, moving straight right.
                        dy = pickRandom(stepSize, (dx == 0 ? stepSize : 0), -stepSize);
                    }

                    // Pickup 1 adds 1000 points, 2 adds two lives and 0 pauses through GameScene;
                    // then the sprite leaves the render list and the scene waits.
                    if (Player.instance.checkCollision(sprites[activeIndex])) {
                        if (activeIndex == 1) {
                            Playfield.instance.addScore(1000);
                        } else if (activeIndex == 2) {
                            Playfield.instance.addLives(2);
                        } else if (activeIndex == 0) {
                            GameScene.instance.pauseAll();
                        }
                        MainMidlet.instance.spriteList.removeSprite(sprites[activeIndex]);

                        state = STATE_PLAYING;
                    }
                }
                break;

            case STATE_PLAYING:
                // Each waiting tick has a small random chance of placing the next pickup.
                if (MainMidlet.nextRandomByte() < 2) {
                    state = STATE_LOAD;
                }
                break;
        }

        if (currentState == state) {
            return;
        }
    }

    /**
     * randomInt(3) picks each argument position with equal chance, so passing a value twice
     * doubles its weight.
     */
    private int pickRandom(int a, int b, int c) {
        int i = MainMidlet.randomInt(3);
        if (i == 0) {
            return a;
        } else if (i == 1) {
            return b;
        } else {
            return c;
        }
    }
}
