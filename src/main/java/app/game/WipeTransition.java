/*
 * Draws a row-by-row screen wipe as a screen effect over a grid of 22 by 18 cells of 8 pixels
 * each. Each draw call seeds one new row with alternating stages, steps the three rows behind it
 * through three pixel patterns and paints everything above them black. After the last row is
 * covered, it removes itself and calls parent.handleInput with TOKEN, which verifyToken
 * recognises. Then it drops its grid and parent.
 */
package app.game;

import com.nokia.mid.ui.DirectGraphics;

import javax.microedition.lcdui.Graphics;

public class WipeTransition extends Drawable {
   private static final long TOKEN = 86911L;
   public static WipeTransition instance;
   /**
    * Static, so isWiping reports the most recently started wipe and drawCell stops painting for
    * every instance once this is false.
    */
   private static boolean running = false;
   private int offsetX = 0;
   private int offsetY = 0;
   private Scene parent;
   private int rowIndex;
   private int direction;
   /**
    * Indexed as grid[column][row]; 22 by 18 cells of 8 pixels cover 176 by 144.
    */
   private short[][] grid;
   /**
    * Shared by all instances and built once; each array holds 64 values for one 8 by 8 cell, and
    * the compound |= narrows each int constant to a short.
    */
   private static short[][] pixelPatterns;

   public static boolean verifyToken(long token) {
      return token == TOKEN;
   }

   public WipeTransition(Scene parent) {
      instance = this;
      this.grid = new short[22][18];
      this.rowIndex = 0;
      this.direction = 1;
      running = true;
      this.parent = parent;
      if (pixelPatterns == null) {
         pixelPatterns = new short[3][64];

         int i;
         for(i = 0; i < 64; ++i) {
            pixelPatterns[0][i] |= 0xfffff777;
         }

         for(i = 0; i < 64; ++i) {
            pixelPatterns[1][i] |= 0xfffff333;
         }

         for(i = 0; i < 64; ++i) {
            pixelPatterns[2][i] |= 0xfffff000;
         }
      }

      GameMidlet.instance.screen.addEffect(this);
   }

   public static boolean isWiping() {
      return running;
   }

   public boolean isRunning() {
      return running;
   }

   public void draw(DirectGraphics graphics) {
      int row;
      if (this.rowIndex < 18) {
         for(int column = 0; column < 22; column += 2) {
            // Direction flips on every call, so consecutive rows start their columns at opposite
            // stages; direction 1 gives even columns 0 and odd columns 1.
            if (this.direction == 1) {
               this.grid[column][this.rowIndex] = 0;
               if (column + 1 < this.grid.length) {
                  this.grid[column + 1][this.rowIndex] = 1;
               }
            } else {
               this.grid[column][this.rowIndex] = 1;
               if (column + 1 < this.grid.length) {
                  this.grid[column + 1][this.rowIndex] = 0;
               }
            }
         }
      }

      // Rows more than three behind are painted solid black; at rowIndex 5 that fills the top 16
      // pixels, rows 0 and 1.
      if (this.rowIndex > 3) {
         ((Graphics) graphics).setColor(0);
         ((Graphics) graphics).fillRect(0, 0, 176, (this.rowIndex - 3) * 8);
      }

      for(row = this.rowIndex - 3; row < this.rowIndex; ++row) {
         if (row >= 0 && row <= 17) {
            for(int column = 0; column < 22; ++column) {
               // A cell is drawn at its current stage and then advanced, holding at stage 2.
               if (this.grid[column][row] < 2) {
                  this.drawCell(graphics, column, row, this.grid[column][row]);
                  ++this.grid[column][row];
               } else {
                  this.drawCell(graphics, column, row, 2);
               }
            }
         }
      }

      this.direction = -this.direction;
      ++this.rowIndex;
      // Ends on the 21st call, the one with rowIndex 20, where only row 17 is still inside the
      // grid.
      if (this.rowIndex - 3 > 17) {
         running = false;
         GameMidlet.instance.screen.removeEffect(instance);
         // Runs after running is cleared and the effect is removed, so the parent sees a finished
         // wipe.
         this.parent.handleInput(TOKEN);
         this.grid = null;
         this.parent = null;
      }

   }

   private void drawCell(DirectGraphics graphics, int column, int row, int pattern) {
      if (running) {
         // Shifting left by 3 multiplies by 8, so column 5 lands at x 40 plus offsetX.
         column = this.offsetX + (column << 3);
         row = this.offsetY + (row << 3);
         graphics.drawPixels(pixelPatterns[pattern], false, 0, 8, column, row, 8, 8, 0, Board.instance.tint);
      }
   }
}
