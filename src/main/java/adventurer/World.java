package adventurer;

import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectGraphics;

/**
 * Holds map position, level data, level sprites, score and lives; loadStage switches its resources
 * between modes.
 */
public class World
{
    public static World instance;

    /* resource actions bit codings */
    public static final int ACTION_INIT    = 0;
    public static final int ACTION_RELEASE = 1;
    public static final int ACTION_RESET   = 2;
    public static final int ACTION_STAGE   = 3;

    /* map scroll position */
    public short posX;
    public short posY;

    public int levelIndex = 0;

    /* offset of the current block in the level data */
    public int dataOffset = 0;

    /* end of the current block */
    public int endOffset = 0;

    /* stage I/O */
    private byte[] stageSizes;
    public byte[] levelData;

    /* stage image dimensions */
    private short frameWidth;
    private short frameHeight;

    /* stage background image */
    private byte[] stageImage;

    /* sprite dimensions */
    private final short[] spriteWidths =      { 40, 48, 56, 72, 32,  8,  8,  8,  8 };
    private final short[] spriteHeights =     { 8,  8,  8,  8,  8,  32, 32, 32, 40 };
    private final short[] spriteOffsets =     { 0, 40, 480, 1152, 1560,
                                                1984, 2048, 2048, 2528  };

    /* level block sprites */
    private byte[] spriteSheet;
    private Sprite[] sprites;
    public int spriteCount;

    /* bit coded flags for collision detection */
    public static final int FLAG_RIGHT =  1;
    public static final int FLAG_LEFT  =  2;
    public static final int FLAG_DOWN  =  4;
    public static final int FLAG_UP    =  8;
    public static final int FLAG_HIT   = 16;

    /* program flow variables */
    public static boolean dirty = false;

    /* current map display buffer */
    public DirectGraphics g;

    /** handles access and data flow for game objects/resources */
    public World()
    {
       instance = this;
    }

    public void loadStage(int mode)
    {
        switch(mode)
        {
            case ACTION_INIT:
                // Read only once; RELEASE clears it so the next INIT reads it again.
                if(stageSizes == null)
                    stageSizes = Game.instance.readResource(2542, 15);

                posX = -64;
                posY = -64;
                frameWidth = 224;
                frameHeight = 208;

                spriteSheet = Game.instance.readResource(2557, 360);

                /* other (counters etc.) */
                score = 0;
                lives = 11;

                // Starts at -1 so the first STAGE call advances to level 0.
                levelIndex = -1;
                // LOAD HUD INFO
                hudImage = Game.instance.readResource(2917, 192);

                digits = new byte[10][];
                // Each digit image is 4 bytes, stored back to back from 3109.
                for(int i = 0; i < digits.length; i++)
                    digits[i] = Game.instance.readResource(3109 + i * 4, 4);
                break;
            // Falls through into RESET, leaving a released object with a small blank stage image.
            case ACTION_RELEASE:
                spriteSheet = null;
                sprites = null;
                hudImage = null;
                digits = null;
                levelData = null;
                stageSizes = null;
            case ACTION_RESET:
                posX = 0;
                posY = 0;
                frameWidth = 96;
                frameHeight = 72;
                // One bit per pixel: 96 * 72 / 8 = 864 bytes.
                stageImage = new byte[(frameWidth * frameHeight) >> 3];
                break;
            case ACTION_STAGE:
                posX = -64;
                posY = -64;
                frameWidth = 224;
                frameHeight = 208;
                /* next level; stage images repeat every 4 levels */
                levelIndex++;

                // 224 * 208 / 8 = 5824 bytes per image; level 5, for example, reads the image at
                // 3149 + 5824.
                stageImage = Game.instance.readResource(3149 + 5824 * (levelIndex % 4), 5824);
                int offset = 0, i;
                // Level blocks lie back to back, so a level starts at the sum of the earlier
                // sizes, read as unsigned bytes.
                for(i = 0; i < levelIndex; i++)
                    offset += ((int)stageSizes[i] & 0xFF);
                levelData = Game.instance.readResource(26445 + offset, (int)stageSizes[levelIndex] & 0xFF);

                // Byte 0 is the length of the sprite table that follows; each entry is three
                // bytes: type, x, y.
                int start = 1;
                // The length must be a multiple of 3, e.g. 9 gives three sprites at bytes 1, 4 and
                // 7.
                sprites = new Sprite[levelData[0] / 3];
                byte type;
                int pos;

                for(i = 0, pos = start; pos < levelData[0]; pos += 3)
                {
                    type = levelData[pos];
                    sprites[i++] = new Sprite(spriteSheet,
                                              (int)spriteOffsets[type],
                                              (int)spriteWidths[type],
                                              (int)spriteHeights[type]);
                    int x = (int)levelData[pos + 1] & 0xFF;
                    int y = (int)levelData[pos + 2] & 0xFF;
                    sprites[i - 1].setPosition(x, y);
                    Game.instance.sprites.addForeground(sprites[i - 1]);
                }
                // Block records start right after the sprite table; one record spans five bytes,
                // ending at endOffset.
                dataOffset = start + levelData[0];
                endOffset = dataOffset + 5;
                break;
        }
    }

    public void paint(DirectGraphics g)
    {
        // Stored for drawHud, which is also called from score and life updates, so paint must run
        // before those.
        this.g = g;
        // draw the visible part of the stage image
        int offset = 0;
        short drawY = posY;
        int height = frameHeight - posY;
        // With a negative posY the top rows are skipped: offset is -posY * frameWidth, e.g. posY
        // -64 at width 224 gives 14336.
        if(posY < 0)
        {
            offset = (-posY) * frameWidth;
            drawY = 0;
            height = frameHeight + posY;
        }
        g.drawPixels(stageImage, null, offset, frameWidth, posX, drawY,
                     frameWidth, height, 0, -1);

        /* render sprites (field, items, enemies... +players) */
        Sprite.offsetX = posX;
        Sprite.offsetY = posY;
        Game.instance.sprites.renderAll(g);
        /* HUD handling (lives, score) */
        if(hudImage != null)
            drawHud();
    }

    public boolean isLastStage()
    {
        // Levels run 0 to 3; index 3 is the last.
        return this.levelIndex == 3;
    }

    public int spawnLimit()
    {
        return levelData[dataOffset];
    }

    public int spawnRate()
    {
        return 0xFF & (int)levelData[dataOffset + 1];
    }

    public int[] spawnTypes()
    {
        int[] coords = new int[(levelData[dataOffset + 3] & 0xFF) != 255 ? 2 : 1];
        int y = 0xFF & (int)levelData[dataOffset + 2];
        coords[0] = y;
        if((levelData[dataOffset + 3] & 0xFF) != 255)
           coords[1] = 0xFF & (int)levelData[dataOffset + 3];
        return coords;
    }

    public int spawnVariant()
    {
        return levelData[dataOffset + 4];
    }

    /** returns list of supported block tags (IDs) */
    public int[] rareRollTable()
    {
        return new int[] { 0 };
    }

    /** returns list of supported blocks */
    public int[][] spawnTable()
    {
        return new int[][] { { 0, 130, 129 }, { 1, 130, 129 } };
    }

    // ### Sprite collisions handling ###
    /**
     * Checks for collision which axis is locked
     *
     * @param dx difference to current position on x-axis
     * @param dy difference to current position on y-axis
     */
    public int collisionFlags(int dx, int dy)
    {
        return computeCollisionFlags(posX, posY, dx, dy);
    }

    /**
     * Checks collision flags by predictable map position, and delta values
     */
    public int computeCollisionFlags(int posX, int posY, int dx, int dy)
    {
        // Allowed range after the move is x -160..34 and y -160..16; e.g. posX 30 with dx 5 gives
        // 35 and sets FLAG_RIGHT.
        int flags = 0;
        // check map borders
        if(posX + dx > 34)
            flags |= FLAG_RIGHT;
        if(posX + dx < -160)
            flags |= FLAG_LEFT;
        if(posY + dy > 16)
            flags |= FLAG_DOWN;
        if(posY + dy < -160)
            flags |= FLAG_UP;
        return flags;
    }

    /**
     * checks whether the given sprite intersects with any of the level sprites
     *
     * @param target sprite to check
     */
    public boolean collidesWith(Sprite target)
    {
        // sprites is only built by STAGE, so these checks need a staged level.
        for(int i = 0; i < sprites.length; i++)
            if(sprites[i].collidesWith(target))return true;
        return false;
    }

    /**
     * checks whether the given area intersects with any of the level sprites
     *
     * @param x origin position x
     * @param y origin position y
     * @param w area width
     * @param h area height
     */
    public boolean collidesAt(int x, int y, int w, int h)
    {
        for(int i = 0; i < sprites.length; i++)
             if(sprites[i].intersects(x, y, w, h))return true;
        return false;
    }

    /**
     * Checks whether passed position has any collision to Sprite positions
     * (when checking for self, pass absolute position, and isAbsolute as true)
     */
    public int hitTestFlags(int x, int y, boolean isAbsolute)
    {
        int flags = 0;
        // Converts to map coordinates as x - posX + 8 and y - posY.
        if(!isAbsolute)
        {
            x -= posX - 8;
            y -= posY;
        }
        // Stops at the first hit; FLAG_HIT is the only flag this sets.
        for(int i = 0; i < sprites.length; i++)
           if(sprites[i].containsPoint(x, y))
           {
               flags |= FLAG_HIT;
               break;
           }
        return flags;
    }

    /**
     * Moves actual screen to new position (with checks if it is allowed)
     *
     * @param dx difference to current position on x-axis
     * @param dy difference to current position on y-axis
     */
    public void moveBy(int dx, int dy)
    {
        // each axis moves only when its border is not crossed
        int flags = collisionFlags(dx, dy);
        // A blocked axis drops its whole delta instead of clamping to the border.
        if((flags & (FLAG_LEFT | FLAG_RIGHT)) == 0)
            posX += dx;
        if((flags & (FLAG_UP | FLAG_DOWN)) == 0)
            posY += dy;
    }

    public boolean isOffscreen(int y)
    {
        return y > 170;
    }

    public void releaseImages()
    {
        hudImage = null;
        digits = null;
    }

    // ### GAME LOGIC INTERFACES ###

    public int getScore()
    {
        return score;
    }

    public void addScore(int amount)
    {
        // Checked before adding, so the final addition may pass 99999, e.g. 99990 + 50 gives
        // 100040.
        if(score < 99999)
            score += amount;
        drawHud();
    }

    public boolean hasManyLives()
    {
        // True only at the full count of 11.
        return lives >= 11;
    }

    public int getLives()
    {
        return lives;
    }

    public void addLives(int amount)
    {
        lives += amount;
        if(lives > 11)
            lives = 11;
        drawHud();
    }

    public void die()
    {
        // -11 is the marker isDead checks; the life bar loop draws nothing for a negative count.
        lives = -11;
        drawHud();
        AdventureScreen.instance.gameOver();
    }

    public boolean isDead()
    {
        return lives == -11;
    }

    /**
     * Above one life, a life is lost only when the player was not already invulnerable, and the
     * invulnerable flag is then set; the last life ends the game. Returns the remaining lives.
     */
    public int loseLife()
    {
        if(Game.instance.soundOn)
            AdventureScreen.instance.playSound(1);
        if(lives > 1)
        {
            if(!Player.instance.isInvulnerable())
                lives--;
            drawHud();
            Player.instance.setInvulnerable(true);
        }
        else
        {
            lives--;
            drawHud();
            AdventureScreen.instance.gameOver();
        }

        // vibrationOn is the flag the Vibra option toggles; vibrates at level 50 for 1000 ms.
        if(Game.instance.vibrationOn)
           DeviceControl.startVibra(50, 1000);
        return lives;
    }

    // ### HUD operations ###
    /* hud state (screen array, number array) */
    private int lives = 11;
    private int score = 0;
    private byte[] hudImage;
    private byte[][] digits;
    private byte[] lifeIcon = { (byte)255, 0 };

    /**
     * Needs g from paint and the HUD images loaded by INIT.
     */
    private void drawHud()
    {
          g.drawPixels(hudImage, null, 0, 96, 0, -7, 96, 16, 0, -1);
        /* life bar */
        int i = 0;
        int x = 18;
        // One 2-pixel icon per life from x 18, e.g. 11 lives end at x 40.
        for(i = 0; i < lives; i++)
        {
          g.drawPixels(lifeIcon, lifeIcon, 0, 2, x, 2, 2, 5, 0, -1);
          x += 2;
        }

        /* score, padded to 5 digits with leading zeros */
        x = 68;
        int zeroCount = 5;
        char[] array = (String.valueOf(score)).toCharArray();
        // Digits start at x 68 and take 5 pixels each (4 wide plus a gap), e.g. score 42 draws 0 0
        // 0 4 2.
        zeroCount -= array.length;
        int digitIndex = 0;
        for(i = 0; i < 5; i++)
        {
            if(zeroCount - i > 0)
                x = drawDigit('0', i, x);
            else
                x = drawDigit(array[digitIndex++], i, x);
        }
    }

    private int drawDigit(char digit, int offset, int x)
    {
        // Turns the character into its index 0..9 in digits.
        digit -= '0';
        g.drawPixels(digits[digit], digits[digit], 0, 4, x, 2, 4, 8, 0, -1);
        x += 4 + 1;
        return x;
    }
}
