/*
 * Holds the playfield for one level: a tile map, its tile images, solid blocks read from a
 * per-level path record, the scroll offset, and the HUD's score and lives. setState(MODE_LOAD)
 * must run first to load level sizes, HUD and tile images. Each later MODE_LEVEL call advances
 * stage, loads that stage's map and path bytes, and builds the blocks from them. paint draws tiles
 * relative to scrollX/scrollY, passes the same offset to Sprite, paints the screen, then draws the
 * HUD through redraw, which reuses the Graphics stored by paint. Other objects test collisions and
 * bounds against the blocks and step through pathData with cursor and the peek methods.
 */
package app.game;

import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectGraphics;

public class Board {
    /**
     * Last constructed board; the constructor sets it, and ScoreEntry reads the score through it.
     */
    public static Board instance;
    public static boolean dirty = false;

    public static final int MODE_LOAD = 0;
    public static final int MODE_RESET = 1;
    public static final int MODE_START = 2;
    public static final int MODE_LEVEL = 3;

    /**
     * Colour argument passed to every drawPixels call; setState resets it on each call.
     */
    public int tint;
    /**
     * Current level index; MODE_LOAD sets -1 so the first MODE_LEVEL call loads stage 0.
     */
    public int stage = 0;
    /**
     * Read position in pathData for the peek methods; MODE_LEVEL resets it to 0.
     */
    public int cursor = 0;
    public byte[] pathData;
    public short scrollX = 0;
    public short scrollY = 0;
    public short homeX = 0;
    public short homeY = 0;
    /**
     * 20 rows by 22 columns of cell codes, looked up through tileTypes when painting.
     */
    public byte[][] tileMap;

    /**
     * Byte length of each stage's record in resource /2, read unsigned; MODE_LEVEL sums the
     * earlier entries to find a stage's offset.
     */
    private byte[] levelSizes;
    private short[][] tileImages;
    /**
     * Solid rectangles built from pathData; every collision query scans all of them.
     */
    private Sprite[] blocks;

    // Maps a map cell to a 1-based tile image index.
    // 0x7F = nothing drawn, negative = image drawn mirrored.
    static byte[] tileTypes = new byte[0x1D];

    static {
        // Identity mapping first, so only the listed cells differ: cell 6 draws image 5 mirrored,
        // cell 0x1B draws image 6 unmirrored, and cells 0x14 and 0x1C pair up the same way.
        for (byte i = 0; i < tileTypes.length; i++) {
            tileTypes[i] = i;
        }
        tileTypes[0x00] = 0x7F;
        tileTypes[0x19] = 0x7F;
        tileTypes[0x1A] = 0x7F;
        tileTypes[0x1B] = 0x06;
        tileTypes[0x1C] = 0x14;
        tileTypes[0x06] = -0x05;
        tileTypes[0x14] = -0x13;
    }

    /**
     * Bit flags returned by computeBoundsFlags and getHitFlags; several can be set in one result.
     */
    public static final int FLAG_LEFT = 0x01;
    public static final int FLAG_RIGHT = 0x02;
    public static final int FLAG_UP = 0x04;
    public static final int FLAG_DOWN = 0x08;
    public static final int FLAG_FIRE = 0x10;

    private DirectGraphics graphics;
    private boolean visible = false;

    public short[][] hudImages;
    private short[] digitImages;
    private short[] lifeIcon;
    private int lives = 7;
    private int score = 0;

    public Board() {
        instance = this;
    }

    /**
     * Reconfigures the board for one of the MODE_ constants; any other value only resets tint.
     */
    public void setState(int mode) {
        tint = 4444;
        switch (mode) {
            case MODE_LOAD:
                // Level sizes are loaded once and kept across MODE_LOAD calls until MODE_RESET
                // clears them.
                if (levelSizes == null) {
                    levelSizes = GameMidlet.instance.loadBytes("/3", 16L);
                }
                scrollX = -24;
                scrollY = -64;
                homeX = 224;
                homeY = 208;
                score = 0;
                lives = 9;
                stage = -1;

                hudImages = new short[2][];
                hudImages[0] = GameMidlet.instance.loadShorts("/26", 416);
                hudImages[1] = GameMidlet.instance.loadShorts("/27", 416);
                digitImages = GameMidlet.instance.loadShorts("/28", 1280);
                lifeIcon = GameMidlet.instance.loadShorts("/29", 36);

                tileMap = new byte[20][22];
                // Three batches of 8 rows fill the 24 tile image rows, each 256 shorts for a 16x16
                // tile.
                tileImages = new short[24][256];
                GameMidlet.instance.loadShortGrid("/30", tileImages, 0, 8, 256);
                GameMidlet.instance.loadShortGrid("/31", tileImages, 8, 8, 256);
                GameMidlet.instance.loadShortGrid("/32", tileImages, 16, 8, 256);
                break;
            case MODE_RESET:
                // Drops every loaded resource, then falls through into MODE_START to reset the
                // view; MODE_LOAD must run again before a level can load.
                tileImages = null;
                blocks = null;
                hudImages = null;
                digitImages = null;
                lifeIcon = null;
                pathData = null;
                levelSizes = null;
                tileMap = null;
            case MODE_START:
                scrollY = 0;
                scrollX = 0;
                homeX = 176;
                homeY = 144;
                break;
            case MODE_LEVEL:
                visible = true;
                scrollX = -24;
                scrollY = -64;
                homeX = 224;
                homeY = 208;

                // Each stage's map starts 440 bytes (20 x 22 cells) after the previous one in /8,
                // e.g. stage 2 at byte 880.
                stage++;
                GameMidlet.instance.loadByteBlocks("/8", tileMap, 20, 440 * stage);

                // The offset into /2 is the sum of earlier stage sizes; with sizes 30 and 42,
                // stage 2 starts at byte 72.
                int offset = 0;
                for (int i = 0; i < stage; i++) {
                    offset += levelSizes[i] & 0xFF;
                }
                pathData = GameMidlet.instance.loadBytesAt("/2", levelSizes[stage] & 0xFF, offset);

                // The first 6 bytes are a header and each block takes 4 more; a 26-byte record
                // gives (26 - 6) >> 2 = 5 blocks, since the subtraction binds before the shift.
                blocks = new Sprite[pathData.length - 6 >> 2];
                for (int i = 6, bi = 0; bi < blocks.length; bi++, i += 4) {
                    // Bytes are unsigned cell units: x and y in 16 px less a fixed origin, width
                    // in 16 px, height in 8 px; bytes 5, 4, 2, 3 give a 32x24 block at (8, 0).
                    int bx = ((pathData[i] & 0xFF) << 4) - 72;
                    int by = ((pathData[i + 1] & 0xFF) << 4) - 64;
                    int bw = (pathData[i + 2] & 0xFF) << 4;
                    int bh = (pathData[i + 3] & 0xFF) << 3;
                    blocks[bi] = new Sprite(null, true, 0, bw, bh, 1);
                    blocks[bi].setPosition(bx, by);
                }
                cursor = 0;
                break;
        }
    }

    /**
     * Stores g for redraw, draws the tile layer only while GameCanvas.fadeLevel holds one exact
     * value, then paints the screen and the HUD.
     */
    public void paint(DirectGraphics g) {
        graphics = g;
        if (GameCanvas.fadeLevel == 279172) {
            // First visible cell from the scroll offset; scrollX -24 gives -(-88) >> 4 = 5, and
            // drawX = -24 - 80 + 80 = -24.
            int tx = -(scrollX - 0x40) >> 4;
            int ty = -(scrollY - 0x40) >> 4;
            int drawX = scrollX - 0x50 + (tx << 4);
            int drawY = scrollY - 0x40 + (ty << 4);
            int startX = drawX;
            for (int row = ty; row < 20; row++) {
                for (int col = tx; col < 22; col++) {
                    // drawX advances before drawing, so the first column lands 16 px right of the
                    // computed start, at -8 in that example.
                    drawX += 16;
                    // Map bytes must be 0 to 0x1C to index tileTypes; 0x7F marks a cell with
                    // nothing drawn.
                    int ti = tileTypes[tileMap[row][col]];
                    if (ti != 0x7F) {
                        int flip = 0;
                        if (ti < 0) {
                            ti = -ti;
                            flip = DirectGraphics.FLIP_HORIZONTAL;
                        }
                        g.drawPixels(tileImages[ti - 1], true, 0, 16, drawX, drawY, 16, 16, flip, tint);
                    }
                }
                drawX = startX;
                drawY += 16;
            }
        }
        // Sprites are shifted by the same scroll so they line up with the tiles.
        Sprite.shiftX = scrollX;
        Sprite.shiftY = scrollY;

        GameMidlet.instance.screen.paint(graphics);
        redraw();
    }

    public boolean isLevelComplete() {
        return stage == 15;
    }

    /**
     * Returns the byte at cursor signed, unlike peekArg1 and peekArgs, which mask to 0..255.
     */
    public int peekOpcode() {
        return pathData[cursor];
    }

    public int peekArg1() {
        return (pathData[cursor + 1] & 0xFF);
    }

    public int[] peekArgs() {
        // A byte of 255 at cursor + 3 means a single argument; bytes 12, 255 give {12}, bytes 12,
        // 7 give {12, 7}.
        int count = (pathData[cursor + 3] & 0xFF) != 255 ? 2 : 1;
        int[] result = new int[count];
        result[0] = pathData[cursor + 2] & 0xFF;
        if ((pathData[cursor + 3] & 0xFF) != 255) {
            result[1] = pathData[cursor + 3] & 0xFF;
        }
        return result;
    }

    /**
     * Signed, so stored values above 127 come back negative.
     */
    public int peekArg4() {
        return pathData[cursor + 4];
    }

    public int[] getSpawnTypes() {
        return new int[] { 0 };
    }

    public int[][] getPathTable() {
        return new int[][] { { 0, 130, 0x81 }, { 1, 130, 0x81 } };
    }

    public int getBoundsFlags(int x, int y) {
        return computeBoundsFlags(scrollX, scrollY, x, y);
    }

    /**
     * Each flag depends on base plus coordinate: above 56 sets LEFT, below -156 RIGHT, above 56
     * UP, below -120 DOWN; base -24 plus x 90 is 66, so LEFT.
     */
    public int computeBoundsFlags(int baseX, int baseY, int x, int y) {
        int flags = 0;
        if (baseX + x > 56) {
            flags |= FLAG_LEFT;
        }
        if (baseX + x < -156) {
            flags |= FLAG_RIGHT;
        }
        if (baseY + y > 56) {
            flags |= FLAG_UP;
        }
        if (baseY + y < -120) {
            flags |= FLAG_DOWN;
        }
        return flags;
    }

    /**
     * Needs a loaded level, since blocks is null until MODE_LEVEL and after MODE_RESET.
     */
    public boolean collidesWith(Sprite sprite) {
        for (int i = 0; i < blocks.length; i++) {
            if (blocks[i].overlaps(sprite)) {
                return true;
            }
        }
        return false;
    }

    public boolean collidesWithBox(int x1, int y1, int x2, int y2) {
        for (int i = 0; i < blocks.length; i++) {
            if (blocks[i].overlapsRect(x1, y1, x2, y2)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns FLAG_FIRE if any block contains the point, else 0; the scan stops at the first hit.
     */
    public int getHitFlags(int x, int y, boolean strict) {
        int flags = 0;
        for (int i = 0; i < blocks.length; i++) {
            if (blocks[i].containsPoint(x, y)) {
                flags |= FLAG_FIRE;
                break;
            }
        }
        return flags;
    }

    /**
     * Inside 0x50..0x80 (exclusive) the view steps 8 px by the sign of speedX, and at or past
     * either edge it snaps to 0 or -48; y works the same with 0x24..0x5C and 0 or -56. targetX 100
     * with speedX -3 lowers scrollX by 8.
     */
    public void moveView(int targetX, int targetY, int speedX, int speedY) {
        if (targetX > 0x50 && targetX < 0x80) {
            scrollX += speedX > 0 ? 8 : (speedX == 0 ? 0 : -8);
        }
        if (targetX <= 0x50) {
            scrollX = 0;
        }
        if (targetX >= 0x80) {
            scrollX = -48;
        }

        if (targetY > 0x24 && targetY < 0x5c) {
            scrollY += speedY > 0 ? 8 : (speedY == 0 ? 0 : -8);
        }
        if (targetY <= 0x24) {
            scrollY = 0;
        }
        if (targetY >= 0x5c) {
            scrollY = -56;
        }
    }

    public boolean isTimeUp(int elapsed) {
        return elapsed > 170;
    }

    public void hide() {
        visible = false;
    }

    public int getScore() {
        return score;
    }

    public void addScore(int amount) {
        // Score is capped at 99999, the most the five-digit HUD shows.
        if (score < 99999) {
            score = Math.min(score + amount, 99999);
        }
        redraw();
    }

    public boolean hasFullLives() {
        return lives >= 9;
    }

    public int getLives() {
        return lives;
    }

    public void addLives(int amount) {
        lives += amount;
        // Nine is the cap, matching hasFullLives and the value MODE_LOAD sets.
        if (lives > 9) {
            lives = 9;
        }
        redraw();
    }

    public void onDeath() {
        // -9 is the marker isDead tests for; with a negative count redraw draws no life icons.
        lives = -9;
        redraw();
        GameScreen.instance.showGameOver();
    }

    public boolean isDead() {
        return lives == -9;
    }

    public int loseLife() {
        if (GameMidlet.instance.soundOn) GameScreen.instance.playSound(1);

        // With more than one life, a hit costs a life only if the player is not already
        // invulnerable, and then makes it invulnerable; the last life always decrements and shows
        // game over.
        if (lives > 1) {
            if (!Player.instance.isInvulnerable()) {
                lives--;
            }
            redraw();
            Player.instance.setInvulnerable(true);
        } else {
            lives--;
            redraw();
            GameScreen.instance.showGameOver();
        }

        if (GameMidlet.instance.vibrationOn) {
            // Vibration errors are swallowed so play goes on without it.
            try {
                DeviceControl.startVibra(50, 1000L);
            } catch (Throwable ex) {
            }
        }
        return lives;
    }

    private void redraw() {
        // Uses the Graphics stored by the last paint, so it draws nothing until MODE_LEVEL has
        // made the board visible, or after hide.
        if (!visible) {
            return;
        }

        graphics.drawPixels(hudImages[0], true, 0, 26, 6, 2, 26, 8, 0, tint);
        graphics.drawPixels(hudImages[1], true, 0, 26, 140, 2, 26, 8, 0, tint);

        int lx = 6;
        // Life icons are 3 px wide, laid side by side from x 6.
        for (int i = 0; i < lives; i++) {
            graphics.drawPixels(lifeIcon, true, 0, 3, lx, 12, 3, 6, 0, tint);
            lx += 3;
        }

        int cx = 132;
        // Score is drawn as five digits with leading zeros: 420 gives pad 2, so 0, 0, 4, 2, 0 at x
        // 132, 140, 148, 156, 164.
        char[] digits = ("" + score).toCharArray();
        int pad = 5 - digits.length;
        int idx = 0;
        for (int i = 0; i < 5; i++) {
            if (pad - i > 0) {
                cx = drawDigit('0', i, cx);
            } else {
                cx = drawDigit(digits[idx++], i, cx);
            }
        }
    }

    private int drawDigit(char c, int pos, int cx) {
        // Each glyph is 64 shorts (8x8), so digit c starts at (c - '0') << 6 in digitImages.
        graphics.drawPixels(digitImages, false, ((c - 0x30) << 0x6), 8, cx, 12, 8, 8, 0, tint);
        return cx + 8;
    }
}
