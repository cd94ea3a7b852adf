package app.game;

import com.nokia.mid.ui.DirectGraphics;

/**
 * Anything drawn through the render list: scenes, sprites and effects.
 */
public abstract class Drawable {

	public abstract void draw(DirectGraphics dg);

	public boolean isVisible() {
		return true;
	}
}
