/*
 * Holds the scrolling playfield for one stage: the tile map and tile images, the stage script and
 * its cursor, a set of fixed blocking sprites, and the HUD with score and lives. setMode drives
 * the lifecycle. MODE_INIT loads the shared graphics and resets score and lives, each MODE_END
 * then advances the level and loads its map, script and sprites, and MODE_RESET drops everything.
 * paint draws the visible tiles offset by posX,posY, hands the same offset to Sprite before
 * painting the sprite list, and redraws the HUD. Later HUD updates reuse the graphics object
 * stored by paint. Movement and collision checks both work in the posX,posY coordinate space.
 */
package app.game;

import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectGraphics;

public class Playfield
{
	/**
	 * Set by the constructor, so the last Playfield built is the one other classes reach.
	 */
	public static Playfield instance;

	public static final int MODE_INIT = 0;
	public static final int MODE_RESET = 1;
	public static final int MODE_PLAY = 2;
	public static final int MODE_END = 3;

	public static boolean enabled;

	// level, script cursor, script end, pixel format used for drawPixels
	public int level = 0, cursor = 0, end = 0, color;

	public byte[] script;
	private byte[] stageBytes;

	// playfield is drawn from posX,posY; the start position is negative
	public short posX = 0, posY = 0;
	public short maxX = 0, maxY = 0;

	// playfield stuff
	private short[][] tiles; // 24 16x16 tiles
	public byte[][] tileMap; // 20x22 tile matrix

	// playfield stuff
	private Sprite[] sprites; // sprite instances
	private final short[] frameOffsets = new short[] { 0, 320, 704, 1152, 1728, 1984, 2040, 2304, 2560 };
	private final short[] frameSizes = new short[] { 40, 48, 56, 72, 32, 8, 8, 8, 8 };
	private final short[] frameHeights = new short[] { 8, 8, 8, 8, 8, 33, 33, 32, 40 };

	// collision flags
	public static final int FLAG_RIGHT = 1;
	public static final int FLAG_LEFT = 2;
	public static final int FLAG_DOWN = 4;
	public static final int FLAG_UP = 8;

	public static final int FLAG_BLOCKED = 16; // collision

	// hud stuff
	private boolean hudVisible = false;
	private int lives = 7, score = 0;
	public short[][] hudBars; // 2 hud bars
	private short[] digits; // 8x8 score digits
	private short[] lifeIcon; // life icon

	private DirectGraphics graphics;

	public Playfield()
	{
		instance = this;
	}

	public void setMode(int mode)
	{
		color = 4444;

		switch (mode)
		{
			// MODE_RESET has no break, so after dropping all loaded data it falls into MODE_PLAY
			// and also resets the scroll position and limits.
			case MODE_RESET:

				tiles = null;
				sprites = null;
				hudBars = null;
				digits = null;
				lifeIcon = null;
				script = null;
				stageBytes = null;
				tileMap = null;

			case MODE_PLAY:

				posX = 0;
				posY = 0;
				maxX = maxY = 128;
				break;

			case MODE_INIT:

				// The stage length table is read once and kept across later MODE_INIT calls; only
				// MODE_RESET clears it.
				if (stageBytes == null)
					stageBytes = MainMidlet.instance.readBytes("/3", 15); // table of 15 stage script lengths

				posX = -64;
				posY = -64;
				maxX = 224;
				maxY = 208;

				score = 0;
				lives = 9;
				// Starts at -1 so the first MODE_END raises it to stage 0.
				level = -1;

				hudBars = new short[2][];
				hudBars[0] = MainMidlet.instance.readShorts("/26", 416); // hud top bar
				hudBars[1] = MainMidlet.instance.readShorts("/27", 416); // hud bottom bar

				digits = MainMidlet.instance.readShorts("/28", 1280); // 8x8 pixel score digits 0-9
				lifeIcon = MainMidlet.instance.readShorts("/29", 36); // life icon

				tileMap = new byte[20][22]; // level tiles, loaded with 20 rows
				tiles = new short[24][256]; // 24 16x16 rectangles for the tiles

				// The three files fill tiles 0-7, 8-15 and 16-23; a map value b in 1..24 later
				// selects tiles[b - 1].
				MainMidlet.instance.readShortGrid("/30", tiles, 0, 8, 256); // 8 playfield tiles
				MainMidlet.instance.readShortGrid("/31", tiles, 8, 8, 256); // 8 playfield tiles
				MainMidlet.instance.readShortGrid("/32", tiles, 16, 8, 256); // 8 playfield tiles
				break;

			case MODE_END:

				int stageOffset;
				
				hudVisible = true;
				posX = -64;
				posY = -64;
				maxX = 224;
				maxY = 208;
				
				// Each stage takes 440 map bytes (20 rows of 22), so stage 2 starts reading at
				// byte 880.
				level++;
				// setup the playfield
				
				MainMidlet.instance.readBlocks("/8", tileMap, 20, 440 * level);

				// setup the script, seek the idx
				stageOffset = 0;
				// The script offset is the sum of the earlier stage lengths, read unsigned; with
				// lengths 30 and 40, stage 2 starts at byte 70.
				for (int i = 0; i < level; i++)
					stageOffset += (stageBytes[i] & 255); // lengths
				script = MainMidlet.instance.readBytesAt("/2", stageBytes[level] & 255, stageOffset);
				
				int[][] spawnPoints = null;
				
				// Spawn points exist only for levels 0 to 2. Each entry holds grid x, grid y and a
				// value that is shifted left by 4 and passed to Sprite.
				if (level == 0)
					spawnPoints = new int[][] { {6, 12, 7}, {8, 7, 4}, {13, 10, 4} }; // grid x, grid y
				if (level == 1)
					spawnPoints = new int[][] { {11, 7, 4}, {4, 9, 4}, {13, 12, 5} }; // grid x, grid y
				if (level == 2)
					spawnPoints = new int[][] { {12, 6, 6}, {11, 10, 7}, {10, 11, 1} }; // grid x, grid y

				sprites = new Sprite[spawnPoints.length];
				for (int i = 0; i < spawnPoints.length; i++)
				{
					sprites[i] = new Sprite(null, true, 0, spawnPoints[i][2] << 4, 8, 1);
					// Grid cells are 16 pixels and shifted by -64, so {6, 12} lands at (32, 128).
					sprites[i].setPosition((spawnPoints[i][0] << 4) - 64, (spawnPoints[i][1] << 4) - 64);
				}

				int offset = 1, syncIndex = 0;
				
				// The first script byte is a skip count, and the cursor starts after it. A record
				// spans five bytes, which the getScript methods read at cursor+0 to cursor+4.
				cursor = offset + script[syncIndex];
				end = cursor + 5;
				break;
		}
	}

	public void paint(DirectGraphics g)
	{
		this.graphics = g;

		if (GameCanvas.fadeLevel == 279172)
		{
			// Unary minus binds before the shift; with posX at -64 this gives 128 >> 4 = 8, the
			// first visible column.
			int startX = -(posX - 64) >> 4;
			int startY = -(posY - 64) >> 4;

			int pY = (posY - 64) + (startY << 4);
			// pX starts one tile to the left because it is advanced before each draw; with posX
			// -64 and startX 8 it is -16, so the first tile lands at x 0.
			int pX = (posX - 80) + (startX << 4);

			int tx = pX;

			// A 9 by 9 tile window is drawn; map value 0 and values above 24 are skipped.
			for (int y = startY; y < startY + 9; y++)
			{
				for (int x = startX; x < startX + 9; x++)
				{
					pX += 16;
					byte b = tileMap[y][x];

					if (b != 0 && b <= 24)
					{
						g.drawPixels(tiles[b - 1], true, 0, 16, pX, pY, 16, 16, 0, color);
					}
				}

				pX = tx;
				pY += 16;
			}
		}

		// Sprites are drawn with the same scroll offset as the tiles.
		Sprite.shiftX = this.posX;
		Sprite.shiftY = this.posY;
		MainMidlet.instance.spriteList.paint(this.graphics);
		drawHud();
	}

	public boolean isFinalLevel()
	{
		return level == 2;
	}
	
	public int getScriptByte()
	{
		return script[cursor];
	}

	public int getScriptNext()
	{
		return script[cursor + 1] & 255;
	}

	public int[] getScriptTargets()
	{
		// A fourth record byte of 255 means the record has only one target.
		int[] targets = new int[(script[cursor + 3] & 255) != 255 ? 2 : 1];
		
		targets[0] = script[cursor + 2] & 255;
		
		if ((script[cursor + 3] & 255) != 255)
			targets[1] = script[cursor + 3] & 255;

		return targets;
	}

	public int getScriptTiming()
	{
		return script[cursor + 4];
	}

	public int[] getSpawnTypes()
	{
		return new int[] { 0 };
	}

	public int[][] getPathTable()
	{
		return new int[][] { { 0, 130, 129 }, { 1, 130, 129 } };
	}

	public int getCollisionFlags(int x, int y)
	{
		return computeCollisionFlags(posX, posY, x, y);
	}

	// flags for the borders that a move by x,y from the given position would cross
	public int computeCollisionFlags(int xPosition, int yPosition, int x, int y)
	{
		int flags = 0;

		// The bounds are fixed: after the move, x must stay within -156..56 and y within -120..56.
		if (xPosition + x > 64 - 8)
			flags |= FLAG_RIGHT;

		if (xPosition + x < -156)
			flags |= FLAG_LEFT;

		if (yPosition + y > 64 - 8)
			flags |= FLAG_DOWN;

		if (yPosition + y < -120)
			flags |= FLAG_UP;

		return flags;
	}

	public boolean hitsSprite(Sprite spr)
	{
		for (int i = 0; i < sprites.length; i++)
		{
			if (sprites[i].overlaps(spr))
				return true;
		}

		return false;
	}

	public boolean hitsSpriteRect(int x, int y, int width, int height)
	{
		for (int i = 0; i < sprites.length; i++)
		{
			if (sprites[i].overlapsRect(x, y, width, height))
				return true;
		}

		return false;
	}

	public int collideWithSprites(int x, int y, boolean check)
	{
		int flags = 0;
		
		// With check false, x,y are treated as screen coordinates and shifted into the sprites'
		// frame; with posX -64 and posY -64, point (10, 10) becomes (82, 74).
		if (check == false)
		{
			// offset to map coordinates
			x -= posX - 8;
			y -= posY;
		}
			
		for (int i = 0; i < sprites.length; i++)
			if (sprites[i].containsPoint(x, y))
			{
				// One hit is enough, so the loop stops at the first sprite that contains the
				// point.
				flags |= Playfield.FLAG_BLOCKED;
				break;
			}
			
		return flags;
	}

	public void moveBy(int x, int y)
	{
		int flags = getCollisionFlags(x, y);

		// check for resulting flags and only move when no collision

		if ((flags & (FLAG_LEFT | FLAG_RIGHT)) == 0)
			posX += x;

		// The axes are checked separately, so a blocked horizontal move still lets the vertical
		// part through.
		if ((flags & (FLAG_UP | FLAG_DOWN)) == 0)
			posY += y;
	}
	
	public boolean exceedsLimit(int y)
	{
		return y > 170;
	}
	
	public void hideHud()
	{
		hudVisible = false;
	}

	public int getScore()
	{
		return score;
	}

	public void addScore(int points)
	{
		// The sum is capped at 99999, the most that the five digits show.
		if (score < 99999)
			score = Math.min(score + points, 99999);

		drawHud();
	}

	public boolean hasFullLives()
	{
		return lives >= 9;
	}

	public int getLives()
	{
		return lives;
	}

	public void addLives(int lives)
	{
		this.lives += lives;

		if (this.lives > 9)
			this.lives = 9;

		drawHud();
	}

	public void loseLife()
	{
		// -9 is a marker value, and isDead tests for exactly this value.
		this.lives = -9;
		drawHud();
		GameScene.instance.gameOver();
	}

	public boolean isDead()
	{
		return this.lives == -9;
	}

	public int takeHit()
	{
		if (MainMidlet.instance.sound)
			GameScene.instance.playSound(1);
		
		// With more than one life, a hit costs a life only when the player is not invulnerable,
		// and it then makes the player invulnerable. The last life is always taken, and losing it
		// ends the game.
		if (this.lives > 1)
		{
			if (!Player.instance.isInvulnerable())
				this.lives--;

			drawHud();
			Player.instance.setInvulnerable(true);
		}
		else
		{
			this.lives--;
			drawHud();
			GameScene.instance.gameOver();
		}

		// Vibration runs at level 50 for 1000 ms.
		if (MainMidlet.instance.vibra)
			DeviceControl.startVibra(50, 1000);

		return this.lives;
	}

	private void drawHud()
	{
		// Drawing uses the graphics object stored by the latest paint. It is skipped until
		// MODE_END turns the HUD on, and again after hideHud.
		if (!hudVisible)
			return;
		
		graphics.drawPixels(hudBars[0], true, 0, 26, 6, 2, 26, 8, 0, color);
		graphics.drawPixels(hudBars[1], true, 0, 26, 94, 2, 26, 8, 0, color);

		int x = 0, tw = 0;

		// draw the lives-icons
		tw = 0;
		// Each life adds a 3-pixel icon from x = 6, so 9 lives span x 6 to 32.
		x = 6;
		for (int i = 0; i < lives; i++)
		{
			graphics.drawPixels(lifeIcon, true, 0, 3, x, 12, 3, 6, 0, color);
			x += 3;
			tw += 3;
		}

		// draw the score
		x = 94 - 8;
		char[] symbols = ("" + score).toCharArray();
		// The score is shown as five digits with leading zeros: 427 gives lz = 2, so two '0'
		// glyphs come first, then 4, 2 and 7, from x = 86 to 126.
		int lz = 5 - symbols.length;
		for (int i = 0, iz = 0; i < 5; i++) // five positions gfx
		{
			if (lz - i > 0)
				x = drawDigit('0', i, x);
			else
				x = drawDigit(symbols[iz++], i, x);
		}
	}

	private int drawDigit(char n, int position, int x)
	{
		// Each digit glyph takes 64 shorts (8x8), so '7' starts at offset 448.
		graphics.drawPixels(digits, false, (n - '0') << 6, 8, x, 12, 8, 8, 0, color);
		x += 8;

		return x;
	}
}
