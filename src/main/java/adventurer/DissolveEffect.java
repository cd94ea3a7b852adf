/*
 * Plays a one-shot screen transition that fills a 12 by 8 grid of cells row by row through three
 * fill patterns, then reports completion to a controller. Constructing it sets the shared running
 * flag and adds it to the background render list. Each render call seeds one more row and advances
 * every already seeded cell one pattern. On the eleventh render it removes itself, clears running,
 * sends DONE_TOKEN to the controller's update, and then drops its grid and controller.
 */
package adventurer;

import com.nokia.mid.ui.DirectGraphics;

public class DissolveEffect implements Renderable
{
    private static final long DONE_TOKEN = 86911L;

    /**
     * Lets a controller tell this effect's completion event apart from its other update events.
     */
    public static boolean isDoneToken(long token)
    {
        return (token == DONE_TOKEN);
    }

    public static DissolveEffect instance;

    /** put your controller here to receive answer when done */
    private Behavior  controller;

    /**
     * Static, so every instance shares it: the constructor sets it and a finishing effect clears
     * it.
     */
    private static boolean running = false;

    /* current screen offset for blending reference */
    private int offsetX = 0;
    private int offsetY = 0;

    /* current effect step, and pattern order of the current row */
    private int step;
    private int direction;

    /* pattern index per cell: 0 - sparse, 1 - dense, 2 - solid */
    private short[][] grid;

    public static boolean isEffectRunning()
    {
        return running;
    }

    public boolean isDone()
    {
        return !running;
    }

    public DissolveEffect(Behavior controller)
    {
        instance = this;
        grid = new short[12][8];
        step = 0;
        direction = 1;
        running = true;
        this.controller = controller;
        // The background list is drawn after the foreground list, so the cells paint over the
        // sprites.
        Game.instance.sprites.addBackground(this);
    }

    public void render(DirectGraphics gr)
    {
        int i = 0;
        // Rows 0 to 7 are seeded on the first eight calls, with the sparse and dense columns
        // swapped from one row to the next.
        if(step < 8)
        {
            for(; i < 12; i+=2)
            {
                if(direction == 1)
                {
                    grid[i][step] = 0; // sparse pattern
                    if((i+1) < grid.length)
                        grid[i+1][step] = 1; // dense pattern
                }
                else
                {
                    grid[i][step] = 1; // dense pattern
                    if((i+1) < grid.length)
                        grid[i+1][step] = 0; // sparse pattern
                }

            }
        }

        for(i = 0; i < step; i++)
        {
           // Trace: row 7 is seeded on the eighth call, drawn at pattern 0 or 1 on the ninth, and
           // solid in every column on the eleventh, which is the last call. This bound skips rows
           // 8 and 9, which the grid lacks.
           if(i >= 0 && i <= 7)
        for(int x = 0; x < 12; x++)
        {
            if(grid[x][i] < 2)
            {
                drawCell(gr, x, i, grid[x][i]);
                grid[x][i]++;
            }
            else
                drawCell(gr, x, i, 2);
        }
        }

        // alternate the pattern order for the next row
        direction = -direction;
        step++;

        // True once step reaches 11. The controller is notified before its reference is cleared.
        if((3 + step) - 6 > 7)
        {
            running = false;
            Game.instance.sprites.removeBackground(instance);
            /* free resources */
            controller.update(DONE_TOKEN);
            grid = null;
            controller = null;
        }
    }

    private void drawCell(DirectGraphics gr, int x, int y, int size)
    {
        if(!running)return;
        // Each cell is 8 by 8 pixels, so the grid spans 96 by 64 pixels from the offset.
        int ex = offsetX + (x << 3);
        int ey = offsetY + (y << 3);
        gr.drawPixels(PATTERNS[size], null, 0, 8, ex, ey, 8, 8, 0, -1);
    }

    public static byte[][] PATTERNS = new byte[][]{ { -86, 85, -86, 85, -86, 85, -86, 85 },
                                                    { -1, -86, -1, -86, -1, -86, -1, -86 },
                                                    { -1, -1, -1, -1, -1, -1, -1, -1 }
                                                  };

}
