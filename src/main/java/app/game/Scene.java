/*
 * Base for game actors: subclasses supply state changes, a running flag and input handling, and by
 * default stay invisible and draw nothing.
 */
package app.game;

import com.nokia.mid.ui.DirectGraphics;

public abstract class Scene extends Drawable {
	
	final static int DIR_DOWN = 0, DIR_LEFT = 1, DIR_RIGHT = 2, DIR_UP = 3;

	public abstract Scene changeState(int to);

	public boolean isVisible() {
		return false;
	}

	public abstract boolean isRunning();

	public void draw(DirectGraphics dg) {
	}

	public abstract void handleInput(long code);
}
