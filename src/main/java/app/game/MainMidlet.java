package app.game;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The main game engine, implemented as a Midlet. Game logic is done in a
 * thread that is seperate from the canvas that is used for drawing.
 */
public class MainMidlet extends MIDlet {

    /**
     * The midlet instance.
     */
    public static MainMidlet instance;

    /**
     * The logic thread.
     */
    public GameThread gameThread;

    public RenderList spriteList;

    public boolean sound = false;

    public boolean vibra = true;

    private int frameIndex = 0;

    private long[] randomHistory = new long[32];

    private Scene actors[] = new Scene[32];

    /**
     * The time, in milliseconds, of a single animation frame.
     */
    private final static int frameDelayMs = 80;

    /**
     * Seed of the linear congruential generator.
     */
    static long seed = System.currentTimeMillis();

    /**
     * Multiplier, increment and 48-bit mask are those of java.util.Random; nextRandom always
     * returns the upper bits of a 48-bit seed.
     */
    static long lcgMultiplier = 0x5DEECE66DL;

    static long lcgIncrement = 0xBL;

    static long lcgMask = (1L << 48) - 1;

    /**
     * Predefined pseudo-random bytes.
     */
    static int RANDOM_TABLE_SIZE = 1024;

    static int randomIndex;

    static byte[] randomTable = new byte[RANDOM_TABLE_SIZE];

    static {
        // This block must stay below seed and the generator constants, because static initializers
        // run in textual order. Moved above them, it would see zero constants and a null table.
        int i = RANDOM_TABLE_SIZE;

        while (--i >= 0) {
            // randomInt(255) gives 0..254, and the byte cast turns 128..254 negative; for example,
            // 200 is stored as -56.
            randomTable[i] = (byte) randomInt(255);
        }
    }

    /**
     * Constructor. Sets the instance member for the singleton pattern.
     */
    public MainMidlet() {
        instance = this;
        System.gc();
    }

    /**
     * Resume the game after pause.
     */
    public void resumeGame() {
        System.out.println(Display.getDisplay(instance).getCurrent());
        // A started Thread cannot be started again, so a new GameThread carrying the same actors
        // replaces it. gameThread must already exist.
        gameThread = gameThread.copyThread();
        gameThread.start();
    }

    /**
     * Restart a level with a new logic thread and sprite list.
     *
     * @param level The level number.
     */
    public void restartLevel(final int level) {
        // The old logic thread is joined on this helper thread, so the caller (a key or lifecycle
        // callback) returns at once.
        Thread restart = new Thread() {

            private final int startLevel = level;

            private final MainMidlet engine = MainMidlet.this;

            public void run() {
                try {
                    if (engine.gameThread != null) {
                        engine.gameThread.join(); // Wait for current level to finish.
                    }

                    // This must exist before Navigator.enterStage, because addActor only works
                    // until the thread runs.
                    engine.gameThread = engine.new GameThread();

                    engine.spriteList = new RenderList();

                    Navigator.enterStage(startLevel);

                    if (engine.gameThread != null) {
                        engine.gameThread.start();
                    }
                } catch (Exception e) {
                    System.out.println("Restart " + e);
                }
            }
        };

        if (gameThread != null) {
            gameThread.requestStop();
        }

        restart.start();
    }

    /**
     * The MIDlet entry point. Sets UI objects to default state and restarts
     * game.
     */
    public void startApp() {
        // Resumed after pauseApp: the game goes on where it stopped.
        if (gameThread != null) {
            resumeGame();
            return;
        }
        new GameCanvas(); // Instance is GameCanvas.instance automatically
        Display.getDisplay(this).setCurrent(GameCanvas.instance);
        restartLevel(1);
    }

    /**
     * Pause the game.
     */
    public void pauseApp() {
        // The caller blocks until the logic thread leaves its loop, which takes about one frame of
        // update plus sleep. Before the restart helper made the thread there is nothing to stop.
        if (gameThread == null) {
            return;
        }
        gameThread.stopRequested = true;
        try {
            gameThread.join();
        } catch (Exception e) {
        }
    }

    /**
     * Stop and unload the game.
     */
    public void destroyApp(boolean unconditional) {
        gameThread.stopRequested = true;
        try {
            gameThread.join();
        } catch (Exception e) {
        }
    }

    /**
     * Unload the game and exit.
     */
    public static void quit() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }

    /**
     * Read a static resource from the JAR file.
     *
     * @param name The resource name.
     * @param length The length.
     */
    public byte[] readBytes(String name, long length) {
        return readBytesAt(name, length, 0);
    }

    /**
     * Read a static resource from the JAR file.
     *
     * @param name The resource name.
     * @param length The length.
     * @param offset The offset.
     */
    public byte[] readBytesAt(String name, long length, long offset) {
        // The array always has the requested length. Bytes not read, after an exception or a short
        // read, stay zero.
        byte[] data = new byte[(int) length];

        try {
            System.gc();
            System.out.println(name);

            DataInputStream in = new DataInputStream(getClass().getResourceAsStream(name));
            in.skip(offset);
            in.readFully(data);
            in.close();
        } catch (Exception e) {
            System.out.println("IOException " + name);
        }

        return data;
    }

    /**
     * blockCount is the number of rows read. Each read fills blocks[i] up to that row's own
     * length, after offset bytes are skipped once.
     */
    public void readBlocks(String name, byte[][] blocks, int blockCount, int offset) {
        try {
            System.gc();
            System.out.println(name);

            DataInputStream in = new DataInputStream(getClass().getResourceAsStream(name));
            in.skip(offset);

            for (int i = 0; i < blockCount; i++) {
                in.readFully(blocks[i]);
            }

            in.close();
        } catch (Exception e) {
            System.out.println("IOException " + name);
        }
    }

    /**
     * Big-endian shorts are read from the start of the resource into rows
     * firstRow..firstRow+rowCount-1, width each. For example, firstRow 4, rowCount 2, width
     * 3 fills rows 4 and 5 from the first 6 shorts.
     */
    public void readShortGrid(String name, short[][] data, int firstRow, int rowCount, int width) {
        try {
            System.gc();
            System.out.println(name);

            DataInputStream in = new DataInputStream(getClass().getResourceAsStream(name));
            for (int i = firstRow; i < firstRow + rowCount; i++) {
                for (int k = 0; k < width; k++) {
                    data[i][k] = in.readShort();
                }
            }
            in.close();
        } catch (Exception e) {
            System.out.println("IOException " + name);
        }
    }

    public short[] readShorts(String name, int length) {
        return readShortsAt(name, length, 0);
    }

    /**
     * length and offset are in bytes: 2048 yields 1024 shorts, and an odd length drops its last
     * byte. On error the remaining entries stay zero.
     */
    public short[] readShortsAt(String name, int length, int offset) {
        short[] data = new short[length / 2];

        try {
            System.gc();
            System.out.println(name);

            DataInputStream in = new DataInputStream(getClass().getResourceAsStream(name));
            in.skipBytes(offset);

            int i = 0;
            while (i < length / 2) {
                data[i] = in.readShort();
                i++;
            }

            in.close();
        } catch (Exception e) {
            System.out.println("IOException " + name);
        }

        return data;
    }

    /**
     * Get a pseudo-random number below a limit n, using the same algorithm
     * as java.util.Random#nextInt(int).
     *
     * @return A pseudo-random number between 0 and n-1.
     */
    public static int randomInt(int n) {
        // For powers of two the top bits are scaled instead of taking a remainder, since this
        // generator's low bits have short periods. For example, n = 256 returns the top 8 of 31
        // bits.
        if ((n & -n) == n) {
            // i.e., n is a power of 2
            return (int) ((n * (long) nextRandom(31)) >> 31);
        }

        int bits, val;
        // Draws from the last, incomplete run of n values are rejected so every result is equally
        // likely. bits - val + (n - 1) overflows negative exactly for those draws.
        do {
            bits = nextRandom(31);
            val = bits % n;
        } while (bits - val + (n - 1) < 0);

        return val;
    }

    /**
     * Cycles through the fixed table. Math.abs widens the byte first, so results lie in 0..128:
     * -56 returns 56 and -128 returns 128.
     */
    public static int nextRandomByte() {
        if (randomIndex < RANDOM_TABLE_SIZE - 1) {
            randomIndex++;
        } else {
            randomIndex = 0;
        }

        return Math.abs(randomTable[randomIndex]);
    }

    protected static int nextRandom(int bits) {
        // Keeps the seed to 48 bits and returns its top bits; bits must be 1..32.
        seed = (seed * lcgMultiplier + lcgIncrement) & lcgMask;
        return (int) (seed >>> (48 - bits));
    }

    /**
     * Write out free memory for debugging purpose.
     */
    public static void logMemory(int m) {
        System.gc();
        System.out.println("Memory" + m + "  :" + Runtime.getRuntime().freeMemory());
    }

    /**
     * The logic and animation thread, used to decide what is to be painted on
     * the canvas.
     */
    public class GameThread extends Thread {

        Connector connection;

        /**
         * Set to request that the thread stop game logic.
         */
        public volatile boolean stopRequested = false;

        /**
         * Filled by addActor before start. run() sets it to null, after which addActor throws a
         * NullPointerException.
         */
        private Vector pendingActors = new Vector();

        private Scene actorArray[] = {};

        private final MainMidlet engine = MainMidlet.this;

        public GameThread() {
        }

        /**
         * Called automatically when the thread is scheduled to run.
         */
        public void run() {
            try {
                loadActors(pendingActors);
                pendingActors = null; // Let garbage collector release.
                
                System.gc();

                // Start simulation, game, and animation
                while (stopRequested == false) {
                    long t = System.currentTimeMillis();

                    // Actors always receive 0 here; Level moves its pickup only on a zero
                    // argument.
                    updateActors(0);
                    // This is set before each repaint so paint() draws the playfield once per
                    // logic step; paint() clears it.
                    Playfield.enabled = true;
                    GameCanvas.instance.repaint(); // Evocation to paint method

                    if (stopRequested == true) {
                        break; // Stop during end of animation frame
                    }

                    // Each step is padded to 80 ms: an update taking 30 ms sleeps 50 ms, one
                    // taking 90 ms does not sleep.
                    t = System.currentTimeMillis() - t;
                    if (t < frameDelayMs) {
                        Thread.sleep(frameDelayMs - t);
                    }
                }
            } catch (Exception e) {
                // Any exception, including an interrupted sleep, ends this thread; only a new
                // GameThread continues the game.
                System.out.println(e);
            }
        }

        /**
         * Add a new actor.
         */
        public void addActor(Object a) {
            pendingActors.addElement(a);
        }

        /**
         * Prepare actors for animation.
         */
        private void loadActors(Vector v) {
            actorArray = new Scene[v.size()];

            for (int i = 0; i < v.size(); i++) {
                actorArray[i] = (Scene) v.elementAt(i);
            }
        }

        /**
         * Main game logic.
         */
        private void updateActors(long deltaMs) {
            // Actors update from last to first. An exception skips the rest for this frame only,
            // and i still names the failing actor in the log.
            int i = actorArray.length;

            try {
                while (--i >= 0) {
                    if (actorArray[i].isRunning()) {
                        actorArray[i].handleInput(deltaMs);
                    }
                }
            } catch (Exception e) {
                System.out.println(actorArray[i] + " " + e);
            }
        }

        /**
         * Request the thread to rapidly stop.
         */
        public void requestStop() {
            // Cooperative: run() exits at its next flag check, so the frame may still be finishing
            // when this returns.
            stopRequested = true;
        }

        /**
         * The clone is unstarted and shares the same Actor objects, so actor state survives a
         * pause.
         */
        public GameThread copyThread() {
            GameThread clone = engine.new GameThread();
            for (int i = 0; i < actorArray.length; i++) {
                clone.addActor(actorArray[i]);
            }

            return clone;
        }
    }
}
