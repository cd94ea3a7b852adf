/*
 * Shows a "Loading..." status on GameCanvas and counts a static frame from 0 up to 10, sleeping a
 * tenth of the given delay between repaints. drawProgress draws one block per counted frame. All
 * the state is static, so other code can poll isLoading, as Navigator does, while the thread runs.
 */
package app.game;

import com.nokia.mid.ui.DirectGraphics;

public class LoadingThread extends Thread {
    private static short[] progressPixels;
    private static long frameDelay;
    private static boolean loading;
    private static int frame;

    public static boolean isLoading() {
        return loading;
    }

    public LoadingThread(long delayMs) {
        // The delay is split into ten frames: 1000 ms gives 100 ms per frame. A new instance
        // overwrites this shared value.
        frameDelay = delayMs / 10;
    }

    @Override
    public void run() {
        System.gc();
        loading = true;
        GameCanvas canvas = GameCanvas.instance;
        canvas.showStatus = true;
        canvas.statusText = "Loading...";
        canvas.repaint();

        try {
            frame = 0;
            while (frame < 10) {
                GameCanvas.instance.repaint();
                Thread.sleep(frameDelay);
                frame++;
            }
        } catch (Exception ignored) {
        }

        loading = false;
        canvas.showStatus = false;
        // The frame is reset so the next paint draws no progress blocks.
        frame = 0;
    }

    public static void drawProgress(DirectGraphics graphics) {
        int x = 24;
        for (int i = 0; i < frame; i++) {
            // Blocks are 8x8, 9 px apart, starting at x 24 and y 88. With five frames the last
            // block sits at x 60.
            graphics.drawPixels(progressPixels, false, 0, 8, x, 88, 8, 8, 0, 444);
            x += 9;
        }
    }

    static {
        progressPixels = new short[64];
        for (int i = 0; i < progressPixels.length; i++) {
            progressPixels[i] = (short) 61438;
        }
        loading = false;
    }
}
