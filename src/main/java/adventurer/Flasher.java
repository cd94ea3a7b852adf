/*
 * Runs a ten-tick countdown on its own thread: each tick repaints GameScreen and then sleeps a
 * tenth of the given duration. drawOverlay, called while painting, shows a label and one icon per
 * elapsed tick. The state is static and shared with the paint thread, and when the loop ends it
 * clears running and unpauses the screen.
 */
package adventurer;

import com.nokia.mid.ui.DirectGraphics;

public class Flasher extends Thread {

	private static byte[] labelImage = null;
	private static byte[] iconImage = DissolveEffect.PATTERNS[0];
	private static long frameDelay;
	private static boolean running = false;
	private static int tick;
	
	public Flasher(long duration) {
		// For example, 3000 ms gives 300 ms per tick.
		frameDelay = duration / 10;
		
		if (labelImage == null) labelImage = Game.instance.readResource(2487, 55);
	}

	public static boolean isRunning() {
		return running;
	}
	
	public void run() {
		System.gc();
		running = true;
		final GameScreen screen = GameScreen.instance;
		
		try {
			tick = 0;
			while (tick < 10) {
				// repaint for next tick
				GameScreen.instance.repaint();
				
				// wait for next tick
				Thread.sleep(frameDelay);
				
				// increment tick pointer
				tick++;
			}
		} catch (Exception e) {
			// fail silently
		}
		
		running = false;
		screen.paused = false;
		tick = 0;
	}
	
	public static void drawOverlay(DirectGraphics g) {
		// draw label
		g.drawPixels(labelImage, null, 0, 55, 21, 30, 55, 8, 0, 0xFFFFFFFF);
		
		// draw one icon per elapsed tick
		final int tileW = 8;
		final int tileH = 8;
		int posX = tileW;
		for (int i = 0; i < tick; i++) {
			g.drawPixels(iconImage, null, 0, tileW, posX, 38, tileW, tileH, 0, 0xFFFFFFFF);
			posX += (tileW + 1);
		}
	}
}
