/*
 * Holds 16-bit pixel data and draws it through DirectGraphics.drawPixels at a position, with a
 * transform and Board.instance.tint as the pixel format. Frames either sit back to back in one
 * array, chosen by setFrame, or come as separate strips stacked vertically when drawn. It also
 * answers the rectangle overlap and point tests used for collisions.
 */
package app.game;

import com.nokia.mid.ui.DirectGraphics;

public class Sprite extends Drawable {

	/**
	 * Global offset added when drawing single-array sprites, unless useOffsets is set on that
	 * sprite.
	 */
	public static int shiftX = 0, shiftY = 0;
	
	public short[] pixels = null;
	public short[][] frames = null;
	private int[] frameCounts;
	public int
			width = 0,
			height = 0,
			scale = 0,
			transform = 0,
			pixelOffset = 0,
			baseOffset = 0,
			frameSize = 0,
			frame = 1;
	private boolean transparent = false;
	private int 
			x = 0,
			y = 0;
	private boolean visible = true, useOffsets = false;

	public Sprite(short[] pixels, int pixelOffset, int width, int height) {
		this.pixels = pixels;
		this.pixelOffset = pixelOffset;
		this.width = width;
		this.height = height;
		scale = 1;
	}

	public Sprite(short[] pixels, boolean transparent, int width, int height, int scale) {
		this(pixels, transparent, 0, width, height, scale);
	}

	public Sprite(short[] pixels, boolean transparent, int pixelOffset, int width, int height, int scale) {
		this.pixels = pixels;
		this.transparent = transparent;
		this.width = width;
		this.height = height;
		this.baseOffset = pixelOffset;
		this.scale = scale;
		frameSize = width * height;
	}

	public Sprite(short[][] frames, boolean transparent, int width, int height, int scale, int[] frameCount) {
		this.frames = frames;
		this.transparent = transparent;
		this.width = width;
		this.height = height;
		this.baseOffset = pixelOffset;
		this.scale = scale; 
		this.frameSize = width * height;
		this.frameCounts = frameCount;
	}

	public void setUseOffsets(boolean value) {
		useOffsets = value;
	}

	public void setFrame(int index) {
		frame = index;
		// Example: a 16x16 sheet has frameSize 256, so frame 2 starts 512 shorts past baseOffset.
		pixelOffset = baseOffset + (frameSize * frame);
	}

	public int getFrame() {
		return frame;
	}

	/**
	 * Returns this so a move can be chained straight into a collision test.
	 */
	public Sprite setPosition(int x,int y) {
		this.x = x;
		this.y = y;
		return this;
	}

	public int getTransform() {
		return transform;
	}

	public void setTransform(int transform) {
		this.transform = transform;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;

	}

	public boolean isVisible() {
		return visible;
	}

	public boolean overlaps(Sprite sprite) {
		return overlapsRect(sprite.x, sprite.y, sprite.width, sprite.height);
	}

	public boolean overlapsRect(int x, int y, int w, int h) {
		boolean overlapY = false, overlapX = false;
		// Edges are inclusive: a 16-high sprite at y 0 overlaps one whose top is at y 16.
		// Positions here exclude shiftX and shiftY.
		if (this.y <= y ? this.y + this.height >= y : y + h >= this.y)
			overlapY = true;
		if (this.x <= x ? this.x + this.width >= x : x + w >= this.x)
			overlapX = true;
		return overlapY && overlapX;
	}

	public boolean containsPoint(int px, int py) {
		boolean insideY = false, insideX = false;
		// The else branch can never hold, so each test reduces to y <= py <= y + height.
		if (this.y <= py ? this.y + this.height >= py : py >= this.y)
			insideY = true;
		if (this.x <= px ? this.x + this.width >= px : px >= this.x)
			insideX = true;
		return insideY && insideX;
	}

	public void draw(DirectGraphics dg) {
		if (visible) {
			if (frames != null) {
				int j = 0;
				// Strip i is drawn frameCounts[i] rows tall below the earlier strips, without
				// shiftX or shiftY.
				for (int i = 0; i < frameCounts.length; i++) {
					dg.drawPixels(frames[i], transparent, 0, width,
							x, y+j, width,
							frameCounts[i], transform, Board.instance.tint);
					j += frameCounts[i];
				}
			} else {
				dg.drawPixels(pixels, transparent, pixelOffset, width,
						x + (useOffsets ? 0 : shiftX), y + (useOffsets ? 0 : shiftY), width,
						height, transform, Board.instance.tint);
			}
		}
	}
}
