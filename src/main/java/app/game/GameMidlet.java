/*
 * The MIDlet sets up the canvas and hands each scene change to a StateThread, so the current loop
 * is stopped and joined before a new one starts. The GameLoop thread ticks every running Scene
 * about every 60 ms and repaints. pauseApp stops the loop, and startApp rebuilds it from the same
 * actors. The resource loaders read binary data through DataInputStream. A seeded generator
 * prefills a byte table that nextRandom hands out in a repeating cycle.
 */
package app.game;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {

    public static GameMidlet instance;
    public GameLoop gameLoop;
    public RenderList screen;

    public boolean soundOn = true;
    public boolean vibrationOn = true;

    public GameMidlet() {
        instance = this;
    }

    /**
     * A Java Thread can be started only once, so resuming copies the actors into a fresh GameLoop
     * and starts that.
     */
    public void restartLoop() {
        gameLoop = gameLoop.copy();
        gameLoop.start();
    }

    /**
     * The loop is only told to stop here; the new one is made after the StateThread has joined it.
     */
    public void switchState(int state) {
        StateThread thread = new StateThread(this, state);
        if (gameLoop != null) {
            gameLoop.stopLoop();
        }
        thread.start();
    }

    public void startApp() {
        // Resumed after pauseApp: the game goes on, and a loop that pauseApp stopped runs again.
        if (gameLoop != null) {
            if (gameLoop.needsRestart) {
                restartLoop();
            }
            return;
        }
        new GameCanvas();
        Display.getDisplay(this).setCurrent(GameCanvas.instance);
        switchState(1);
    }

    public void pauseApp() {
        // Right after the start, before StateThread made the loop, there is nothing to stop.
        if (gameLoop == null) {
            return;
        }
        // needsRestart records whether the loop was still running, so startApp restarts only a
        // loop that pauseApp itself stopped.
        gameLoop.needsRestart = !gameLoop.stopped;
        gameLoop.stopped = true;

        try {
            // Joining from the loop thread itself would wait forever, so in that case only the
            // flag is set.
            if (gameLoop != Thread.currentThread()) gameLoop.join();
        } catch (Exception e) {

        }
    }

    public void destroyApp(boolean unconditional) {
        pauseApp();
    }

    public static void quit() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }

    public byte[] loadBytes(String path, long size) {
        return loadBytesAt(path, size, 0);
    }

    /**
     * The array is allocated before reading, so a failed read still returns it with the unread
     * part left zero.
     */
    public byte[] loadBytesAt(String path, long size, long skip) {
        byte[] data = new byte[(int) size];
        try {
            System.gc();
            DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream(path));
            in.skip(skip);
            in.readFully(data);
            in.close();
        } catch (Exception e) {

        }
        return data;
    }

    /**
     * Fills each block to its own length, one after another, after skipping skip bytes.
     */
    public void loadByteBlocks(String path, byte[][] data, int blocks, int skip) {
        try {
            System.gc();
            DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream(path));
            in.skip(skip);
            for (int i = 0; i < blocks; i++) {
                in.readFully(data[i]);
            }
            in.close();
        } catch (Exception e) {

        }
    }

    /**
     * Reads from the start of the resource into rows row to row + rows - 1, taking cols big-endian
     * shorts for each row.
     */
    public void loadShortGrid(String path, short[][] data, int row, int rows, int cols) {
        try {
            System.gc();
            DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream(path));
            for (int i = row; i < row + rows; i++) {
                for (int j = 0; j < cols; j++) {
                    data[i][j] = in.readShort();
                }
            }
            in.close();
        } catch (Exception e) {

        }
    }

    public short[] loadShorts(String path, int size) {
        return loadShortsAt(path, size, 0);
    }

    /**
     * size counts bytes, so size 10 yields 5 shorts, and an odd last byte is not read.
     */
    public short[] loadShortsAt(String path, int size, int skip) {
        short[] data = new short[size / 2];
        try {
            System.gc();
            DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream(path));
            in.skipBytes(skip);
            for (int i = 0; i < size / 2; i++) {
                data[i] = in.readShort();
            }
            in.close();
        } catch (Exception e) {

        }
        return data;
    }

    /**
     * Uses the same 48-bit linear congruential constants as java.util.Random, seeded from the
     * clock.
     */
    static long seed = System.currentTimeMillis();
    static long multiplier = 25214903917L;
    static long increment = 11L;
    static long mask = (1L << 48) - 1;

    static int randomBufferSize = 1024;

    static byte[] randomBuffer;
    static int bufferIndex;

    static {
        // Static initializers run in text order, so the generator fields above are already set
        // here; run earlier, nextBits would see a zero multiplier.
        randomBuffer = new byte[randomBufferSize];
        int i = randomBufferSize;
        while (--i >= 0) {
            randomBuffer[i] = (byte) randomInt(255);
        }
    }

    public static int randomInt(int n) {
        // For a power of two, the top bits are scaled directly. Otherwise the loop rejects draws
        // from the uneven tail, so every remainder below n is equally likely.
        if ((n & -n) == n) // i.e., n is a power of 2
        {
            return (int) ((n * (long) nextBits(31)) >> 31);
        }

        int bits, val;
        do {
            bits = nextBits(31);
            val = bits % n;
        } while ((bits - val + (n - 1)) < 0);
        return val;
    }

    public static int nextRandom() {
        // The index advances before the read, so the first call returns entry 1 and the sequence
        // repeats every 1024 calls.
        if (bufferIndex < randomBufferSize - 1) {
            bufferIndex++;
        } else {
            bufferIndex = 0;
        }
        // The table holds values 0 to 254 cast to byte, so values above 127 are negative and the
        // abs gives a result from 0 to 128.
        return Math.abs((int) randomBuffer[bufferIndex]);
    }

    protected static int nextBits(int bits) {
        seed = (seed * multiplier + increment) & mask;
        return (int) (seed >>> (48 - bits));
    }

    public static class GameLoop extends Thread {

        private final GameMidlet midlet;
        public volatile boolean stopped;
        public boolean needsRestart;
        private Vector pending;
        private Scene[] actors;

        /**
         * The pending vector is turned into an array once at start, so only actors added before
         * run begins are ticked.
         */
        public void run() {
            try {
                setActors(pending);
                pending = null;
                System.gc();

                while (!stopped) {
                    long tick = System.currentTimeMillis();
                    updateActors(0);
                    Board.dirty = true;
                    GameCanvas.instance.repaint();
                    // Checked after the repaint, so a stop during the tick ends the thread without
                    // sleeping.
                    if (stopped) {
                        return;
                    }
                    tick = System.currentTimeMillis() - tick;
                    // Sleeps out the rest of a 60 ms frame: an update taking 15 ms sleeps 45, and
                    // a slower one runs the next tick at once.
                    if (tick < 60) {
                        Thread.sleep(60 - tick);
                    }
                }
            } catch (Exception e) {

            }
        }

        public GameLoop(GameMidlet midlet) {
            this.midlet = midlet;
            stopped = false;
            pending = new Vector();
            actors = new Scene[0];
        }

        public void addPending(Object obj) {
            pending.addElement(obj);
        }

        private void setActors(Vector vector) {
            actors = new Scene[vector.size()];
            for (int i = 0; i < vector.size(); i++) {
                actors[i] = (Scene) vector.elementAt(i);
            }
        }

        /**
         * Code 0 marks a plain tick. Actors are visited last to first, and idle ones are skipped
         * but kept.
         */
        private void updateActors(long code) {
            int i = actors.length;
            while (--i >= 0) {
                if (actors[i].isRunning()) {
                    actors[i].handleInput(code);
                }
            }
        }

        public void stopLoop() {
            stopped = true;
        }

        /**
         * Every actor, running or not, is carried into the new loop's pending list.
         */
        public GameLoop copy() {
            GameLoop other = new GameLoop(midlet);
            for (int i = 0; i < actors.length; i++) {
                other.addPending(actors[i]);
            }
            return other;
        }
    }
}
