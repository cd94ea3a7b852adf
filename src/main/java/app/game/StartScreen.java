/*
 * Runs the title screen: a press-key sprite drops in from above and bounces, then a blinking -PUSH
 * KEY- text waits for a key, after which the game is restarted. changeState loads, shows, hides or
 * drops the sprite. handleInput advances the states and applies the STATE_WAIT and STATE_DONE side
 * effects once, on entry.
 */
package app.game;

import com.nokia.mid.ui.DirectGraphics;

import javax.microedition.lcdui.Graphics;

public class StartScreen extends Scene
{
	public static StartScreen instance;

	public static final int STATE_INIT = 0;
	public static final int STATE_ENTER = 1;
	public static final int STATE_WAIT = 2;
	public static final int STATE_DONE = 4;

	private Sprite pressKeySprite;

	private int introOffset = -46;
	private int state = STATE_DONE, phase;
	private int posY = 0, velocity;

	/**
	 * Positions are fixed point with 14 fraction bits, so 0x1000 is a quarter pixel per tick
	 * squared.
	 */
	private int acceleration = 0x01000;
	private boolean blinkOn = false;
	private static long blinkTime;

	public StartScreen()
	{
		instance = this;
	}

	public Scene changeState(int toState)
	{
		switch (toState)
		{
			case STATE_INIT:

				pressKeySprite = new Sprite(MainMidlet.instance.readShorts("/25", 10948), false, 119, 46, 1);
				break;

			case STATE_ENTER:

				state = STATE_INIT;
				MainMidlet.instance.spriteList.addSprite(this);
				break;

			case STATE_WAIT:

				blinkOn = false;
				MainMidlet.instance.spriteList.removeSprite(pressKeySprite);
				MainMidlet.instance.spriteList.removeSprite(this);
				break;
				
			case 3:
				
				pressKeySprite = null;
				break;
		}

		return this;
	}

	public boolean isRunning()
	{
		return state != STATE_DONE;
	}

	public boolean isVisible()
	{
		return blinkOn;
	}

	public void draw(DirectGraphics dg)
	{
		Graphics g = (Graphics)dg;
		
		g.setColor(0xFF, 0xFF, 0xFE);

		g.drawString("-PUSH KEY-", 30, 110, Graphics.LEFT | Graphics.TOP);
	}

	public void handleInput(long t)
	{
		int lastState = state;

		switch (state)
		{
			case STATE_INIT:

				if (t == 0)
				{
					MainMidlet.instance.spriteList.addSprite(pressKeySprite);
					state = STATE_ENTER;
					// The sprite starts above the screen: -4096 - 753664 is -757760, about -46.25
					// pixels.
					posY = -acceleration - 753664;
				}

			// STATE_INIT falls through, so the first move happens on the same call.
			case STATE_ENTER:

				if (t == 0)
				{
					velocity += acceleration;
					posY += velocity;

					// 851968 is 52 pixels. On passing it, the step is undone, the motion reversed
					// and the acceleration doubled. After 19 doublings, 0x1000 reaches the sign
					// bit and the bounce ends.
					if (posY > 851968)
					{
						posY -= velocity;
						velocity = -velocity;
						acceleration <<= 1;

						if (acceleration < 0) // overflow
							state = STATE_WAIT;
					}

					// With phase at 0, the sprite's x is 4.
					pressKeySprite.setPosition((4 + (phase >> 14)), posY >> 14);
				}
				
				break;
			
			case STATE_WAIT:
				
				if (t == 0)
				{
					if(System.currentTimeMillis() - blinkTime > 500)
					{
						blinkTime = System.currentTimeMillis();
						blinkOn = !blinkOn;
					}
				}
				// Any key code ends the wait.
				if(GameCanvas.isKeyCode(t))
					state = STATE_DONE;
				break;
		}

		// The second switch runs only when the state changed during this call.
		if (lastState == state)
			return;

		switch (state)
		{
			case STATE_WAIT:

				blinkTime = System.currentTimeMillis();
				break;
				
			case STATE_DONE:
				
				Navigator.releaseStage(1);
				MainMidlet.instance.restartLevel(2);
				break;
		}
	}
}
