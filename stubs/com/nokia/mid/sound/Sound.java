/*
 * Stand-in for the Nokia sound API's Sound, which no registry serves: a silent speaker. A sound
 * plays for a time set by its tone or its data, then stops by itself and tells its listener so
 * from another thread. States: playing 0, stopped 1, uninitialised 3.
 */
package com.nokia.mid.sound;

public class Sound {
    private static final int PLAYING = 0;
    private static final int STOPPED = 1;
    private static final int UNINITIALIZED = 3;
    private static final long MILLIS_PER_BYTE = 20;

    private int state = UNINITIALIZED;
    private long length;
    private int playCount;
    private SoundListener listener;

    public Sound(int frequency, long duration) {
        length = duration;
        state = STOPPED;
    }

    public Sound(byte[] data, int type) {
        init(data, type);
    }

    public synchronized void init(byte[] data, int type) {
        playCount++;
        length = data.length * MILLIS_PER_BYTE;
        state = STOPPED;
    }

    public synchronized int getState() {
        return state;
    }

    public synchronized void setSoundListener(SoundListener soundListener) {
        listener = soundListener;
    }

    public synchronized void play(int loop) {
        if (state == UNINITIALIZED) {
            return;
        }
        final int count = ++playCount;
        final long time = length * (loop < 1 ? 1 : loop);
        state = PLAYING;
        new Thread() {
            public void run() {
                try {
                    Thread.sleep(time);
                } catch (InterruptedException e) {
                }
                SoundListener toTell;
                synchronized (Sound.this) {
                    if (count != playCount) {
                        return;
                    }
                    state = STOPPED;
                    toTell = listener;
                }
                if (toTell != null) {
                    toTell.soundStateChanged(Sound.this, STOPPED);
                }
            }
        }.start();
    }

    public synchronized void resume() {
        if (state == STOPPED) {
            play(1);
        }
    }

    public synchronized void stop() {
        if (state == PLAYING) {
            playCount++;
            state = STOPPED;
        }
    }

    public synchronized void release() {
        playCount++;
        state = UNINITIALIZED;
    }
}
