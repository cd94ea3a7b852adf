/*
 * Shows a timed loading indicator: the thread turns on GameCanvas's "Loading" status, then
 * repaints ten times, sleeping a tenth of the given time between repaints. drawProgress draws one
 * 8x8 block per completed step, reading the same static counter. The static loading flag lets
 * other code poll until the run has finished.
 */
package app.menu;

import app.game.GameCanvas;

import com.nokia.mid.ui.DirectGraphics;

public class LoadingThread extends Thread {

    private static short[] dot = new short[64];
    private static long loadTime;
    private static boolean loading;
    private static int counter;

    static {
        int i;
        for (i = 0; i < dot.length; i++) {
            dot[i] = (short) 0xeffe;
        }
        loading = false;
    }

    public LoadingThread(long loadingTime) {
        // For example, 2000 ms gives ten waits of 200 ms each.
        loadTime = loadingTime / 10;
    }

    public static boolean isLoading() {
        return loading;
    }

    public void run() {
        final GameCanvas canvas = GameCanvas.instance;
        System.gc();
        loading = true;
        canvas.showStatus = true;
        canvas.statusText = "Loading";
        canvas.repaint();
        try {
            for (counter = 0; counter < 10; counter++) {
                GameCanvas.instance.repaint();
                Thread.sleep(loadTime);
            }
        } catch (Exception e) {
        }
        loading = false;
        canvas.showStatus = false;
        // Resetting the counter makes drawProgress draw nothing until the next run.
        counter = 0;
    }

    public static void drawProgress(DirectGraphics g) {
        int x = 8;
        for (int i = 0; i < counter; i++) {
            // Blocks are 8 pixels wide and spaced 9 apart from x = 8, so ten blocks end at x = 97.
            g.drawPixels(dot, false, 0, 8, x, 38, 8, 8, 0, 444);
            x += 9;
        }
    }
}
