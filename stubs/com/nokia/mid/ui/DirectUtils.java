/*
 * Stand-in for the Nokia UI API's DirectUtils, which no registry serves. Its DirectGraphics is
 * also a Graphics: every Graphics call goes on to the Graphics it wraps, and drawPixels paints
 * there through MIDP 2.0's drawRGB.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectUtils {
    public static DirectGraphics getDirectGraphics(Graphics g) {
        if (g instanceof DirectGraphics) {
            return (DirectGraphics) g;
        }
        return new Direct(g);
    }

    private static class Direct extends Graphics implements DirectGraphics {
        private static final int DARK = 0xFF000000;
        private static final int LIGHT = 0xFFFFFFFF;
        private final Graphics g;

        Direct(Graphics g) {
            this.g = g;
        }

        public void drawPixels(byte[] pixels, byte[] transparencyMask, int offset, int scanlength,
                int x, int y, int width, int height, int manipulation, int format) {
            // The format argument is ignored here and the bytes are always read as 1-bit pixels,
            // whereas the Nokia API reads the data in the layout its format names.
            int[] rgb = new int[width * height];
            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    int bit = offset + row * scanlength + col;
                    int shift = 7 - (bit & 7);
                    int argb = 0;
                    if (transparencyMask == null || ((transparencyMask[bit >> 3] >> shift) & 1) != 0) {
                        argb = ((pixels[bit >> 3] >> shift) & 1) != 0 ? DARK : LIGHT;
                    }
                    // Only FLIP_HORIZONTAL is applied, through target; the Nokia API also carries
                    // out FLIP_VERTICAL and the rotations in manipulation, which this stub
                    // ignores.
                    rgb[target(row, col, width, manipulation)] = argb;
                }
            }
            paint(rgb, x, y, width, height);
        }

        public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength,
                int x, int y, int width, int height, int manipulation, int format) {
            int[] rgb = new int[width * height];
            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    int v = pixels[offset + row * scanlength + col];
                    // Any format other than 4444 is read as 444 with full alpha, whereas the Nokia
                    // API reads the data in the layout its format names.
                    int alpha = format == 4444 && transparency ? (v >> 12) & 0xF : 0xF;
                    rgb[target(row, col, width, manipulation)] = (alpha * 17) << 24
                            | (((v >> 8) & 0xF) * 17) << 16 | (((v >> 4) & 0xF) * 17) << 8
                            | (v & 0xF) * 17;
                }
            }
            paint(rgb, x, y, width, height);
        }

        /** drawRGB of the part inside the clip: the emulator refuses pixels off its image. */
        private void paint(int[] rgb, int x, int y, int width, int height) {
            int left = Math.max(x, g.getClipX());
            int top = Math.max(y, g.getClipY());
            int right = Math.min(x + width, g.getClipX() + g.getClipWidth());
            int bottom = Math.min(y + height, g.getClipY() + g.getClipHeight());
            if (left < right && top < bottom) {
                g.drawRGB(rgb, (top - y) * width + left - x, width, left, top, right - left,
                        bottom - top, true);
            }
        }

        /**
         * Only the FLIP_HORIZONTAL bit of manipulation is tested, so the vertical flip and the
         * rotations of the Nokia API have no effect on where a pixel lands.
         */
        private static int target(int row, int col, int width, int manipulation) {
            if ((manipulation & FLIP_HORIZONTAL) != 0) {
                col = width - 1 - col;
            }
            return row * width + col;
        }

        public void clipRect(int x, int y, int width, int height) {
            g.clipRect(x, y, width, height);
        }

        public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
            g.drawArc(x, y, width, height, startAngle, arcAngle);
        }

        public void drawChar(char character, int x, int y, int anchor) {
            g.drawChar(character, x, y, anchor);
        }

        public void drawChars(char[] data, int offset, int length, int x, int y, int anchor) {
            g.drawChars(data, offset, length, x, y, anchor);
        }

        public void drawImage(Image img, int x, int y, int anchor) {
            g.drawImage(img, x, y, anchor);
        }

        public void drawLine(int x1, int y1, int x2, int y2) {
            g.drawLine(x1, y1, x2, y2);
        }

        public void drawRect(int x, int y, int width, int height) {
            g.drawRect(x, y, width, height);
        }

        public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
            g.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
        }

        public void drawString(String str, int x, int y, int anchor) {
            g.drawString(str, x, y, anchor);
        }

        public void drawSubstring(String str, int offset, int len, int x, int y, int anchor) {
            g.drawSubstring(str, offset, len, x, y, anchor);
        }

        public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
            g.fillArc(x, y, width, height, startAngle, arcAngle);
        }

        public void fillRect(int x, int y, int width, int height) {
            g.fillRect(x, y, width, height);
        }

        public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
            g.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
        }

        public int getBlueComponent() {
            return g.getBlueComponent();
        }

        public int getClipHeight() {
            return g.getClipHeight();
        }

        public int getClipWidth() {
            return g.getClipWidth();
        }

        public int getClipX() {
            return g.getClipX();
        }

        public int getClipY() {
            return g.getClipY();
        }

        public int getColor() {
            return g.getColor();
        }

        public Font getFont() {
            return g.getFont();
        }

        public int getGrayScale() {
            return g.getGrayScale();
        }

        public int getGreenComponent() {
            return g.getGreenComponent();
        }

        public int getRedComponent() {
            return g.getRedComponent();
        }

        public int getStrokeStyle() {
            return g.getStrokeStyle();
        }

        public int getTranslateX() {
            return g.getTranslateX();
        }

        public int getTranslateY() {
            return g.getTranslateY();
        }

        public void setClip(int x, int y, int width, int height) {
            g.setClip(x, y, width, height);
        }

        public void setColor(int rgb) {
            g.setColor(rgb);
        }

        public void setColor(int red, int green, int blue) {
            g.setColor(red, green, blue);
        }

        public void setFont(Font font) {
            g.setFont(font);
        }

        public void setGrayScale(int value) {
            g.setGrayScale(value);
        }

        public void setStrokeStyle(int style) {
            g.setStrokeStyle(style);
        }

        public void translate(int x, int y) {
            g.translate(x, y);
        }

        public void drawRegion(Image src, int xSrc, int ySrc, int width, int height,
                int transform, int xDest, int yDest, int anchor) {
            g.drawRegion(src, xSrc, ySrc, width, height, transform, xDest, yDest, anchor);
        }

        public void drawRGB(int[] rgbData, int offset, int scanlength, int x, int y,
                int width, int height, boolean processAlpha) {
            g.drawRGB(rgbData, offset, scanlength, x, y, width, height, processAlpha);
        }

        public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
            g.fillTriangle(x1, y1, x2, y2, x3, y3);
        }

        public void copyArea(int xSrc, int ySrc, int width, int height, int xDest, int yDest,
                int anchor) {
            g.copyArea(xSrc, ySrc, width, height, xDest, yDest, anchor);
        }

        public int getDisplayColor(int color) {
            return g.getDisplayColor(color);
        }
    }
}
