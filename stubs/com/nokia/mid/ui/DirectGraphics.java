/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: the members the
 * games call. DirectUtils.getDirectGraphics returns one that is also a Graphics.
 */
package com.nokia.mid.ui;

public interface DirectGraphics {
    int FLIP_HORIZONTAL = 8192;

    /** 1-bit image, most significant bit first, a set bit dark; a set mask bit is drawn. */
    void drawPixels(byte[] pixels, byte[] transparencyMask, int offset, int scanlength,
            int x, int y, int width, int height, int manipulation, int format);

    /** 16-bit image in format 4444 (ARGB) or 444 (RGB). */
    void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength,
            int x, int y, int width, int height, int manipulation, int format);
}
