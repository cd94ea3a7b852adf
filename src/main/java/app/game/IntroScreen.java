/*
 * Runs the title intro: the title sprite drops in and bounces with fixed-point motion, then a
 * prompt blinks until a key ends the intro and switches the midlet to state 2. changeState(0) must
 * load the sprite and changeState(1) register the scene before handleInput drives it;
 * changeState(2) and 3 remove and release them. handleInput advances the animation when called
 * with code 0 and reacts to key codes only in the blink phase.
 */
package app.game;

import com.nokia.mid.ui.DirectGraphics;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class IntroScreen extends Scene {
    public static IntroScreen instance;

    public static final int STATE_INIT = 0;
    public static final int STATE_SLIDE = 1;
    public static final int STATE_BLINK = 2;
    public static final int STATE_DONE = 4;

    private Sprite titleSprite;
    private int baseY = -46;
    /**
     * Starts as STATE_DONE so isRunning is false until changeState(STATE_SLIDE) arms it.
     */
    private int state = STATE_DONE;
    private int xPos;
    private int yPos = 0;
    private int velocity;
    private int acceleration = 4096;
    private boolean blinkOn = false;

    /**
     * Time of the last blink toggle in milliseconds.
     */
    private static long blinkTime;

    public IntroScreen() {
        instance = this;
    }

    public Scene changeState(int mode) {
        switch (mode) {
            case STATE_INIT:
                titleSprite = new Sprite(GameMidlet.instance.loadShorts("/25", 0x2ac4), false, 0x77, 46, 1);
                break;
            case STATE_SLIDE:
                state = STATE_INIT;
                velocity = 0;
                acceleration = 4096;
                GameMidlet.instance.screen.addSprite(this);
                break;
            case STATE_BLINK:
                blinkOn = false;
                GameMidlet.instance.screen.removeSprite(titleSprite);
                GameMidlet.instance.screen.removeSprite(this);
                break;
            case 3:
                titleSprite = null;
                break;
        }
        return this;
    }

    public boolean isRunning() {
        return state != STATE_DONE;
    }

    public boolean isVisible() {
        // Tells whether the blinking prompt is in its shown phase.
        return blinkOn;
    }

    public void draw(DirectGraphics g) {
        ((Graphics) g).setColor(255, 255, 'þ');
        Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        ((Graphics) g).setFont(font);
        ((Graphics) g).drawString("-PUSH KEY-", 0x30, 0x7e, Graphics.TOP | Graphics.LEFT);
    }

    public void handleInput(long code) {
        int prevState = state;

        switch (state) {
            case STATE_INIT:
                // The first tick shows the sprite and places it above the screen, then falls
                // through to take its first step at once; -757760 >> 14 is -47.
                if (code == 0) {
                    GameMidlet.instance.screen.addSprite(titleSprite);
                    state = STATE_SLIDE;
                    yPos = -acceleration - 753664;
                }
            case STATE_SLIDE:
                // Bounce the title with 14-bit fixed point; each bounce doubles the acceleration until it overflows
                if (code == 0) {
                    velocity += acceleration;
                    yPos += velocity;
                    // Past 851968 (52 px after the shift) the step is undone and the motion
                    // reversed; 4096 is 2^12, so the nineteenth doubling reaches 2^31, goes
                    // negative and ends the bounce.
                    if (yPos > 851968) {
                        yPos -= velocity;
                        velocity = -velocity;
                        acceleration <<= 1;
                        if (acceleration < 0) {
                            state = STATE_BLINK;
                        }
                    }
                    titleSprite.setPosition(0x1c + (xPos >> 0xE), yPos >> 0xE);
                }
                break;
            case STATE_BLINK:
                // Toggles at most once per 500 ms of ticks.
                if (code == 0 && System.currentTimeMillis() - blinkTime > 500) {
                    blinkTime = System.currentTimeMillis();
                    blinkOn = !blinkOn;
                }
                if (GameCanvas.isKeyCode(code)) {
                    state = STATE_DONE;
                }
                break;

        }

        // The switch below runs only on the call that changed state; entering BLINK stamps
        // blinkTime so the first toggle waits a full 500 ms.
        if (prevState == state) return;
        switch (state) {
            case STATE_BLINK:
                blinkTime = System.currentTimeMillis();
                break;
            case STATE_DONE:
                Scenes.releaseScene(1);
                GameMidlet.instance.switchState(2);
                break;
        }
    }
}
