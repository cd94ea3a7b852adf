/*
 * Draws a full-screen cell wipe as a Drawable registered with spriteList, advanced one step per
 * draw call. Each call seeds one new row in an alternating pattern, then steps every seeded cell
 * toward pattern 2. The static active flag and current reference are shared, so only the latest
 * instance is tracked.
 */
package app.game;

import com.nokia.mid.ui.DirectGraphics;

/**
 * Checkerboard wipe over 16x16 cells of 8 px, adding one row per render. When done it removes
 * itself and calls listener.handleInput(TOKEN).
 */
public class TransitionEffect extends Drawable {
    private static final long TOKEN = 86911L;
    private static boolean active = false;

    private int offsetX = 0;
    private int offsetY = 0;

    private int frame;
    private int phase;
    private short[][] cells;
    private static short[][] patterns;
    private Scene listener;
    public static TransitionEffect current;

    /**
     * A listener's handleInput can use this to tell the completion call, which passes TOKEN, apart
     * from other values.
     */
    public static boolean isValid(long token) {
        return token == TOKEN;
    }

    public static boolean isActive() {
        return active;
    }

    public TransitionEffect(Scene listener) {
        this.cells = new short[16][16];
        this.frame = 0;
        this.phase = 1;
        current = this;
        active = true;
        this.listener = listener;
        if (patterns == null) {
            // The patterns are built once and shared by every later effect.
            patterns = new short[3][64];

            for (int i = 0; i < 64; i++) {
                // The compound |= narrows the int constant to short implicitly. A plain assignment
                // would need a cast to compile.
                TransitionEffect.patterns[0][i] |= 0xFFFFF777;
            }
            for (int i = 0; i < 64; i++) {
                TransitionEffect.patterns[1][i] |= 0xFFFFF333;
            }
        }
        MainMidlet.instance.spriteList.addEffect(this);
    }

    public boolean isRunning() {
        return active;
    }

    public void draw(DirectGraphics graphics) {
        // Rows are seeded only during the first 16 draws. On frame 0 (phase 1) the even columns
        // start at 0 and the odd ones at 1. Frame 1 (phase -1) swaps them, which gives the
        // checkerboard.
        if (this.frame < 16) {

            int col = 0;
            do {
                if (this.phase == 1) {
                    this.cells[col][this.frame] = 0;
                    if (col + 1 < this.cells.length) {
                        this.cells[col + 1][this.frame] = 1;
                    }
                } else {
                    this.cells[col][this.frame] = 1;
                    if (col + 1 < this.cells.length) {
                        this.cells[col + 1][this.frame] = 0;
                    }
                }
                col += 2;
            } while (col < 16);
        }

        int row = 0;
        while (row < this.frame) {
            // The frame keeps growing to 18 after the last row is seeded, so this guard stops rows
            // past 15 from indexing the cell array.
            if (row >= 0 && row <= 15) {

                int col = 0;
                do {
                    // Each cell is drawn with its current value and then advanced, stopping at 2.
                    // A cell seeded 0 shows 0, 1, 2, and one seeded 1 shows 1, 2.
                    if (this.cells[col][row] < 2) {
                        drawCell(graphics, col, row, this.cells[col][row]);
                        this.cells[col][row]++;
                    } else {
                        drawCell(graphics, col, row, 2);
                    }
                    col++;
                } while (col < 16);
            }
            row++;
        }

        this.phase = -this.phase;
        this.frame++;
        // Row 15 is seeded at frame 15 and first drawn at frame 16, so its 0-cells reach pattern 2
        // at frame 18. The effect then finishes after 19 draws.
        if (this.frame - 3 > 15) {
            active = false;
            MainMidlet.instance.spriteList.removeEffect(current);
            // The listener is called before the fields are cleared, while the effect is already
            // unregistered and inactive.
            this.listener.handleInput(TOKEN);
            this.cells = null;
            this.listener = null;
        }
    }

    private void drawCell(DirectGraphics graphics, int cellX, int cellY, int pattern) {
        // Once active is cleared, every cell draw is skipped.
        if (!active) {
            return;
        }
        int x = this.offsetX + cellX * 8;
        int y = this.offsetY + cellY * 8;
        graphics.drawPixels(patterns[pattern], false, 0, 8, x, y, 8, 8, 0, Playfield.instance.color);
    }
}
