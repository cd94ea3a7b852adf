package adventurer;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet entry point. The static instance gives other classes access to the running game, its
 * loop, its render list and its resource data.
 */
public class Game extends MIDlet {

	public static Game instance;
	private static final int FRAME_DELAY_MS = 100;

	public Game() {
		instance = this;
		System.gc();
	}

	public GameLoop gameLoop;
	public RenderList sprites;
	public boolean soundOn = true;
	public boolean vibrationOn = true;

	private int counter = 0;
	private long[] seeds = new long[32];
	private Behavior[] objects = new Behavior[32];

	public void restartLoop() {
		gameLoop = gameLoop.copy();
		gameLoop.start();
	}

	/**
	 * Stops the running loop here. A helper thread then waits for that loop to finish, builds a
	 * fresh loop and render list, runs the state change, and only then starts the new loop.
	 * Exceptions in that thread are dropped.
	 */
	public void changeState(final int state) {

		Thread t = new Thread() {
			public void run() {
				try {
					if (gameLoop != null)
						gameLoop.join();
					gameLoop = new GameLoop();
					sprites = new RenderList();

					GameStates.changeState(state);

					if (gameLoop != null)
						gameLoop.start();
				} catch (Exception ex) {
				}
			}
		};

		if (gameLoop != null)
			gameLoop.halt();
		t.start();
	}

	public void startApp() {
		// Resumed after pauseApp: the game goes on.
		if (gameLoop != null)
			return;
		new GameScreen();
		Display.getDisplay(this).setCurrent(GameScreen.instance);
		changeState(GameStates.STATE_INTRO);
	}

	public void pauseApp() {
	}

	/**
	 * Flags the loop and waits for its thread to end before the MIDlet is torn down, unless it is
	 * that thread calling (Quit from the title menu).
	 */
	public void destroyApp(boolean b) {
		gameLoop.stopped = true;
		try {
			if (Thread.currentThread() != gameLoop)
				gameLoop.join();
		} catch (Exception ex) {
		}
	}

	public static void quit() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
	}

	public class GameLoop extends Thread {

		Connector connection;
		public volatile boolean stopped;
		private Vector pending;
		private Behavior[] active;

		public GameLoop() {
			stopped = false;
			pending = new Vector();
			active = new Behavior[0];
		}

		/**
		 * Pending objects become the fixed active array once, when the thread starts. After that,
		 * pending is null, so add() only works before start().
		 */
		public void run() {

			try {
				setObjects(pending);
				pending = null;
				System.gc();

				while (!stopped) {
					long time = System.currentTimeMillis();
					updateAll(0);
					World.dirty = true;
					GameScreen.instance.repaint();

					if (stopped)
						break;

					// Paces frames to 100 ms. An update taking 30 ms sleeps 70 ms; one taking 100
					// ms or more does not sleep.
					time = System.currentTimeMillis() - time;
					if (time < FRAME_DELAY_MS) {
						this.sleep(FRAME_DELAY_MS - time);
					}
				}
			} catch (Throwable t) {
				System.out.println(t);
			}
		}

		public void add(Object o) {
			pending.addElement(o);
		}

		private void setObjects(Vector objects) {
			active = new Behavior[objects.size()];
			for (int i = 0; i < objects.size(); i++) {
				active[i] = (Behavior) objects.elementAt(i);
			}
		}

		/**
		 * Walks from the last object to the first. An exception ends the pass, so the objects not
		 * yet reached wait until the next frame.
		 */
		private void updateAll(long delta) {
			int i = active.length;
			try {
				while (--i >= 0)
					if (active[i].isActive()) {
						active[i].update(delta);
					}
			} catch (Exception e) {
				System.out.println(active[i] + " " + e);
			}
		}

		public void halt() {
			stopped = true;
		}

		/**
		 * Returns an unstarted loop holding the same objects; this loop keeps running.
		 */
		public GameLoop copy() {
			GameLoop gl = new GameLoop();
			for (int i = 0; i < active.length; i++)
				gl.add(active[i]);
			return gl;
		}
	}

	/**
	 * Reads a range of the game data, which is split into numbered resource
	 * files of 4096 bytes each. A negative start returns an empty buffer.
	 * 
	 * @param from
	 * @param length
	 * @return
	 */
	public byte[] readResource(int from, int length) {
		// Example: from 4000 with length 200 reads the last 96 bytes of file 0, then reads the
		// remaining 104 bytes from file 1 into bytes[96..].
		int read = 0;

		byte[] bytes = new byte[length];
		if (from < 0)
			return bytes;
		int file = from >> 12;
		int count1 = length >> 12;
		int offset = from - (file << 12);
		int endFile = (from + length) >> 12;
		read += readChunk(file, offset, bytes, 0, 0);
		int i = 1;
		while (i < endFile - file) {
			read += readChunk(file + i, 0, bytes, read, 4096);
			i++;
		}
		if (read < length) {
			readChunk(endFile, 0, bytes, read, length - read);
		}
		return bytes;
	}

	/**
	 * A count of 0 reads from bufferOffset up to the buffer's full length, so only the end of the
	 * stream limits it. Returns the bytes read, or 0 when opening fails.
	 */
	private int readChunk(int chunk, int offset, byte[] bytes, int bufferOffset,
			int count) {
		int read = 0;
		try {
			InputStream stream = this.getClass().getResourceAsStream("/" + chunk);

			stream.skip(offset);

			if (count == 0)
				count = bytes.length - bufferOffset;
			// A stream may return fewer bytes than asked, so reading goes on until the count or
			// the end of the stream.
			int n;
			while (read < count && (n = stream.read(bytes, bufferOffset + read, count - read)) > 0)
				read += n;
			stream.close();
		} catch (Exception e) {
			System.out.println(e);
		}

		System.gc();
		return read;

	}

	/**
	 * 48-bit linear congruential generator seeded at class load. These fields must stay above the
	 * table initializer, because static fields initialize in textual order.
	 */
	static long seedTime = System.currentTimeMillis();

	static long multiplier = 0x5DEECE66DL;
	static long addend = 0xBL;
	static long mask = (1L << 48) - 1;

	static int randomTableSize = 1 << 10;
	static int randomIndex;

	static byte[] randomTable = new byte[randomTableSize];
	static {
		int i = randomTableSize;
		while (--i >= 0)
			randomTable[i] = (byte) nextRandom(255);
	}

	/**
	 * For a power of two, the top bits are scaled directly. Otherwise, draws that fall in the
	 * short final range are redrawn, which shows up as the sum overflowing negative. This keeps
	 * every value below n equally likely. n = 0 returns 0.
	 */
	public static int nextRandom(int n) {

		if ((n & -n) == n) {

			return (int) ((n * (long) nextBits(31)) >> 31);

		}
		int bits, val;
		do {
			bits = nextBits(31);
			val = bits % n;
		} while (bits - val + (n - 1) < 0);
		return val;
	}

	/**
	 * Advances before reading, so the first call returns entry 1 and the index wraps after 1023.
	 * Entries 128..254 are stored as negative bytes, so results lie in 0..128; for example, 200 is
	 * stored as -56 and returned as 56.
	 */
	public static int nextRandomByte() {
		if (randomIndex < (randomTableSize - 1))
			randomIndex++;
		else
			randomIndex = 0;
		return Math.abs(randomTable[randomIndex]);
	}

	protected static int nextBits(int bits) {

		long olda = seedTime;
		long newa = (olda * multiplier + addend) & mask;
		seedTime = newa;
		return (int) (newa >>> (48 - bits));

	}
}
