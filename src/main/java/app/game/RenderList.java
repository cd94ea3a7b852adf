package app.game;

import com.nokia.mid.ui.DirectGraphics;

import java.util.Vector;

/**
 * The drawing list: sprites in the order added, then effects over them.
 */
public class RenderList {

	private Vector sprites = new Vector();
	private Vector effects = new Vector();

	public void addSprite(Drawable d) {
		sprites.addElement(d);
	}

	public void removeSprite(Drawable d) {
		sprites.removeElement(d);
	}

	public void addEffect(Drawable d) {
		effects.addElement(d);
	}

	public void removeEffect(Drawable d) {
		effects.removeElement(d);
	}

	/** draws the visible sprites in order, then the effects over them */
	public void paint(DirectGraphics dg) {
		int i;
		for (i = 0; i < sprites.size(); i++)
			if (((Drawable) sprites.elementAt(i)).isVisible())
				((Drawable) sprites.elementAt(i)).draw(dg);
		for (i = 0; i < effects.size(); i++)
			((Drawable) effects.elementAt(i)).draw(dg);
	}
}
