/*
 * Holds one image strip with an optional mask, selects frames by offsetting into the pixel array,
 * and draws the current frame with DirectGraphics. A frame is drawn at the sprite's position plus
 * the static scroll offset unless the sprite is fixed. It also offers rectangle-overlap and point
 * tests based on its width and height. Frame offsets use frameSize = width × stride, where the
 * stride falls back to height when it is not positive.
 */
package adventurer;

import com.nokia.mid.ui.DirectGraphics;

public class Sprite implements Renderable {

	/**
	 * A global scroll offset added at render time, but not to fixed sprites (the player).
	 */
	public static int offsetX = 0;
	public static int offsetY = 0;

	private byte[] pixels = null;
	private byte[] mask = null;
	
	private int width = 0;
	private int height = 0;
	
	private int frameCount = 0;
	private int transform = 0;
	private int dataOffset = 0;
	private int baseOffset = 0;
	private int frameSize = 0;
	private int frame = 1;
	/**
	 * Rows between frames; when positive, it also sets the drawn height and getHeight, and
	 * otherwise height is used.
	 */
	private int frameHeight = -1;
	
	private boolean dirty = false;
	
	private int y = 0;
	private int x = 0;
	
	private boolean visible = true;
	private boolean fixed = false;
	
	public Sprite(byte[] pixels, int offset, int w, int h) {
		this.pixels = pixels;
		this.dataOffset = offset;
		baseOffset = offset;
		width = w;
		height = h;
		// Single-frame sprite without a mask; frameSize stays 0, so setFrame always points back at
		// the given offset.
		frameCount = 1;
	}

	public Sprite(byte[] img, byte[] mask, int w, int h, int frames) {
		this(img, mask, 0, w, h, -1, frames);
	}

	public Sprite(byte[] img, byte[] mask, int w, int h, int stride, int frames) {
		this(img, mask, 0, w, h, stride, frames);
	}

	public Sprite(byte[] img, byte[] mask, int offset, int w, int h, int stride, int frames) {
		this.pixels = img;
		this.mask = mask;
		width = w;
		height = h;
		baseOffset = offset;
		frameCount = frames;
		frameHeight = stride;
		// For example, width 16 with stride 16 gives frameSize 256, so frame 2 starts 512 entries
		// past the base offset.
		frameSize = w * ((stride > 0) ? stride : h);
	}
	
	public void setFixed(boolean value) {
		fixed = value;
	}
	
	public void setFrame(int index) {
		frame = index;
		dataOffset = baseOffset + frameSize * index;
	}	
	
	public int getFrame() {
		return frame;
	}	
	
	public void advanceFrame(int step) {
		// Adds step to the frame index without wrapping, so repeated calls keep increasing it.
		frame += step;
		setFrame(frame);
	}	

	public Sprite setPosition(int x, int y) {
		this.x = x;
		this.y = y;
		return this;
	}

	public int getTransform() {
		return transform;
	}
	
	public void setTransform(int value) {
		transform = value;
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
		return frameHeight > 0? frameHeight : height;
	}

	public void setVisible(boolean value) {
		this.visible = value;
	}

	public boolean isDone() {
		return visible;		
	}
	
	public boolean collidesWith(Sprite other) {
		// Uses the other sprite's raw height field, not getHeight, so a stride does not enlarge
		// its box.
		return intersects(other.x, other.y, other.width, other.height);
	}
	
	public boolean intersects(int x, int y, int w, int h) {
		boolean ver = false;
		boolean hor = false;
		
		// check vertical range (y0 in [y, y+h] or y in [y0, y0+h0]) 
		if (this.y <= y) {
			// Edges count as touching: boxes at y = 0 with height 16 and at y = 16 overlap,
			// because 0 + 16 >= 16.
			if (this.y + this.height >= y) ver = true;
		} else {
			if (y + h >= this.y) ver = true;
		}
		
		// check horizontal range (x0 in [x, x+w] or x in [x0, x0+w0])
		if (this.x <= x) {
			if (this.x + this.width >= x) hor = true;			
		} else {
			if (x + w >= this.x) hor = true;						
		}

		return (ver && hor);
	}
	
	public boolean containsPoint(int px, int py) {
		boolean ver = false;
		boolean hor = false;

		// check vertical range (py in [y, y+h])
		if (this.y <= py) {
			if (this.y + this.height >= py) ver = true;
		} else {
			// Here py is above the top, so this test is false; a point inside needs y <= py <= y +
			// height.
			if (py >= this.y) ver = true;
		}

		// check horizontal range (px in [x, x+w])
		if (this.x <= px) {
			if (this.x + this.width >= px) hor = true;			
		} else {
			if (px >= this.x) hor = true;						
		}

		return (ver && hor);
	}
	public void render(DirectGraphics dg) {
		// Draws width-wide rows starting at dataOffset, using the stride as the height when one is
		// set.
		if (visible) dg.drawPixels(
			pixels, 
			mask, 
			dataOffset, 
			width, 
			x + (fixed ? 0 : offsetX), 
			y + (fixed ? 0 : offsetY), 
			width, 
			frameHeight > 0 ? frameHeight : height, 
			transform, 
			0xFFFFFFFF			
		);
	}

}
