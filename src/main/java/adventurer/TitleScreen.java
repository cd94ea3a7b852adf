/*
 * Runs the title screen: two sprites slide in, five menu items slide into place and are chosen by
 * key events, one sprite bounces, and a sound plays. PHASE_START loads pixels, masks and the
 * sound. PHASE_RUN builds ten sprites, PHASE_STOP removes them from the render list, and PHASE_END
 * frees the pixels and the sound, so the phases must run in that order. update is the state
 * machine: event 0 is a tick, and other values are keys, the DissolveEffect done token or the
 * pop-up-closed event. A second switch then applies entry actions for any new state.
 */
package adventurer;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;

/**
 * Welcome/Logo screen as a simple sprite animation
 */
public class TitleScreen implements Behavior
{
    /* internal state constants */
    public static final int STATE_INTRO             = 0;
    public static final int STATE_MENU              = 1;
    public static final int STATE_SELECT            = 2;
    /**
     * The state values only need to be distinct; they do not follow the order of the flow.
     */
    public static final int STATE_START             = 8;
    public static final int STATE_BLINK             = 3;
    public static final int STATE_HELP              = 5;
    public static final int STATE_QUIT              = 6;
    public static final int STATE_INACTIVE          = 7;
    public static final int STATE_FADE_SCORES       = 9;
    public static final int STATE_OPTIONS           = 11;
    public static final int STATE_FADE_OPTIONS      = 12;
    public static final int STATE_SCORES            = 13;
    public static final int STATE_FADE_HELP         = 14;

    public static TitleScreen instance;

    /**
     * STATE_INACTIVE means not staged, which isActive reports as false.
     */
    public int state;

    /* image handling, sprites */
    private byte[][] spritePixels;
    private byte[][] spriteMasks;
    private Sprite[] sprites;

    /**
     * Index into sprites of the menu item shown. It stays within 4 to 8 and wraps at both ends.
     */
    private int selectedIndex;

    /* x/y origin sprite coords */
    private int sprite0X;
    private int sprite1X;

    private int sprite0Y;
    private int sprite1Y;

    private int sprite0Speed = 1;
    private int sprite1Speed = 3;

    /* sliding menu item position and speed */
    private int slideX;
    /**
     * Its sign picks the slide direction: negative slides the item in leftwards from x 96,
     * positive slides it in rightwards from x -65. Each change from MENU to SELECT flips it.
     */
    private int slideStep =  8;
    private int slideY;

    /* blink info */
    private int blinkState;
    /**
     * Time of the last blink toggle, compared against a 500 ms interval.
     */
    private long blinkTime;

    /* intro sound handling */
    private Sound sound;

    /* screen to pop up in blocking modal screen mode */
    private Object pendingScreen;

    /**
     * Added to the vertical speed on every blob step: one sixteenth of a pixel in 16.16 fixed
     * point.
     */
    private static final int GRAVITY = 0x00001000;

    /* bouncing sprite position and velocity (16.16 fixed point) */
    private int ballX, ballY;
    private int ballVX, ballVY;

    /* animation frame of the bouncing sprite */
    private int blobFrame = 0;

    /** registers the instance */
    public TitleScreen()
    {
        instance = this;
    }

    /** defines state machine "cycle" <br/> <br/>
     *  0: INIT  - loads up resources                                  <br/>
     *  1: STAGE - creates the sprites                                 <br/>
     *  2: IDLE  - removes the sprites from the render list            <br/>
     *  3: RELEASE - releases images and sound                         <br/>
     */
    public Behavior setPhase(int phase)
    {
        switch(phase)
        {
            case PHASE_START: // init
                // load resources for separate states
                int[] spriteOffsets = new int[]           { 384,  768, 1152, 1168, 1232, 1296, 1360, 1424, 1488 };
                int[] spriteSizes = new int[]             { 384,  384, 16,  64,  64,  64,  64,  64,  384 };
                spritePixels = new byte[spriteSizes.length][];
                spriteMasks = new byte[spritePixels.length][];

                for(int i = 0; i < spritePixels.length; i++)
                {
                    // Images 2 to 7 have no mask and use their whole size as pixels. The other
                    // images are split in halves, pixels first and mask second. Example: image 0
                    // reads 192 pixel bytes at 384 and 192 mask bytes at 576.
                    if(i > 1 && i < 8)
                    {
                        spritePixels[i] = Game.instance.readResource(spriteOffsets[i], spriteSizes[i]);
                        spriteMasks[i] = null;
                    }
                    else
                    {
                        spritePixels[i] = Game.instance.readResource(spriteOffsets[i], spriteSizes[i] / 2);
                        spriteMasks[i] = Game.instance.readResource(spriteOffsets[i] + spriteSizes[i] / 2, spriteSizes[i] / 2);
                    }
                }
                byte[] soundData = Game.instance.readResource(1872, 63);
                sound = new Sound(soundData, 1);
                // Stays INACTIVE until PHASE_RUN, so isActive is false after loading.
                state = STATE_INACTIVE;
                break;
            case PHASE_RUN: // stage
                /* x, y, image index (negative: mirrored) */
                int[] params = new int[]           { 96, 16, 0, 24, 32,  1, 8, 16,  2, 8, 16, -2, 64,  8,  3, 64,  8,  4, 64,  8,  5, 64, 8,  6, 64, 8, 7, 32, 24, 8, };

                // Thirty values give ten sprites. Sprites 0 and 1 slide vertically in MENU, 2 and
                // 3 blink, 4 to 8 are the menu items built from images 3 to 7, and 9 is moved by
                // animateBlob. The sprites are not yet added to the render list.
                sprites = new Sprite[params.length / 3];
                for(int i = 0, n = 0; i < params.length; i+=3)
                    sprites[n++] = createSprite(params[i], params[i + 1], params[i + 2]);
                // The bouncing sprite starts at x 0 and y 32 px, moving right half a pixel per
                // tick.
                ballX = 0x00000000;
                ballY = 0x00200000;
                    ballVY = 0x00000000;
                    ballVX = 0x00008000;
                state = TitleScreen.STATE_INTRO;
                break;
            case PHASE_STOP: // idle
                // Needs PHASE_RUN to have built the array; every slot is cleared.
                for(int i = 0; i < sprites.length; i++)
                {
                   Game.instance.sprites.removeForeground(sprites[i]);
                   sprites[i] = null;
                }
                state = STATE_INACTIVE;
                break;
            case PHASE_END: // release
                for(int i = 0; i < spritePixels.length; i++)
                    spritePixels[i] = null;
                // Needs the sound created in PHASE_START.
                sound.release();
                sound = null;
                break;
        }

        return this;
    }

    public boolean isActive()
    {
        return state != STATE_INACTIVE;
    }

    public void update(long event)
    {
        int oldState = state;
        switch(state)
        {
            case STATE_INTRO:
                if(event == 0) // tick
                {
                    state = TitleScreen.STATE_MENU;
                    // Starts on item 4, whose select event leads to STATE_START.
                    selectedIndex = 4;
                    sprite0X = 0;
                    sprite1X = 48 - 12;
                    sprite0Y = -14;
                    sprite1Y = 14 + 53-2;
                    sprites[0].setVisible(true);
                    sprites[1].setVisible(true);

                    if(Game.instance.soundOn)
                        sound.play(1);
                    // This loop hides every sprite, including 0 and 1; the second switch shows
                    // those two again because the state changed to MENU. Sprite 9 goes to index 0
                    // of the foreground list, so it is drawn first and lies under the rest.
                    for(int i = 0; i < sprites.length; i++)
                    {
                       sprites[i].setVisible(false);
                       if(i == 9)
                           Game.instance.sprites.insertAt(sprites[i], 0);
                       else
                           Game.instance.sprites.addForeground(sprites[i]);
                    }
                }
                else
                    break;
                // the first slide-in step runs on the same tick
            case STATE_MENU:
                // Sprite 0 moves down 1 per tick to at most y 6, and sprite 1 moves up 3 per tick
                // from 65. After 16 ticks sprite 1 is at 17, so it is clamped to 20 and SELECT
                // begins. On the fall-through from INTRO, the second switch resets these fields to
                // their start values.
                if(event == 0) // tick
                {
                    sprite0Y += sprite0Speed;
                    sprite1Y -= sprite1Speed;
                    if(sprite0Y > 6) sprite0Y = 6;
                    if(sprite1Y < 20)
                    {
                        state = STATE_SELECT;
                        slideStep = -slideStep;
                        sprite1Y = 20;
                    }
                    sprites[0].setPosition(sprite0X, sprite0Y);
                    sprites[1].setPosition(sprite1X, sprite1Y);
                }
                break;
            case STATE_SELECT:
                if(event == 0) // tick
                {
                    // Example: from 96 with step -8 the item stops at 16 after ten ticks; from -65
                    // with step 8 it stops at 15.
                    slideX += slideStep;
                    if(slideStep < 0 && slideX < 20)
                        state = STATE_BLINK;
                    if(slideStep > 0 && slideX > 13)
                        state = STATE_BLINK;
                    sprites[selectedIndex].setPosition(slideX, slideY);
                    animateBlob();
                }
                break;
            case STATE_BLINK:
                if(event == 0) // tick
                {
                    // Every 500 ms sprites 2 and 3 toggle visibility and blinkState flips; sprite
                    // 1's frame follows blinkState on every tick.
                    if(System.currentTimeMillis() - blinkTime > 500)
                    {
                        sprites[2].setVisible(blinkState == 1);
                        sprites[3].setVisible(blinkState == 1);
                        blinkTime = System.currentTimeMillis();
                        blinkState = blinkState == 0 ? 1 : 0;
                    }

                    sprites[1].setFrame(blinkState);

                    animateBlob();
                }

                // Previous makes the step positive so the new item enters from the left; next
                // makes it negative so it enters from the right. Both hide the current item and
                // return to SELECT.
                if(event == 33022) // previous item
                {
                    sprites[selectedIndex].setVisible(false);
                    slideStep = slideStep < 0 ? -slideStep : slideStep;
                    switch(selectedIndex)
                    {
                        case 4: selectedIndex = 8; break;
                        case 5:
                        case 6:
                        case 7:
                        case 8: selectedIndex--; break;
                    }
                    state = STATE_SELECT;
                }
                if(event == 33023) // next item
                {
                    sprites[selectedIndex].setVisible(false);
                    slideStep = slideStep > 0 ? -slideStep : slideStep;
                    switch(selectedIndex)
                    {
                        case 4:
                        case 5:
                        case 6:
                        case 7: selectedIndex++; break;
                        case 8: selectedIndex = 4; break;
                    }
                    state = STATE_SELECT;
                }

                // Selecting only sets a state; the second switch starts a dissolve for every item
                // except quit.
                if(event == 33018) // select
                {
                    switch(selectedIndex)
                    {
                        case 4: state = STATE_START; break;
                        case 5: state = STATE_FADE_OPTIONS; break;
                        case 6: state = STATE_FADE_SCORES; break;
                        case 7: state = STATE_FADE_HELP; break;
                        case 8: state = STATE_QUIT; break;
                    }
                }
                break;
            case STATE_START:
                // The loop is stopped before releaseState releases this screen's sprites and sound.
                if(DissolveEffect.isDoneToken(event))
                {
                    Game.instance.gameLoop.halt();
                    new Flasher(30 * 1000).start();
                    GameStates.releaseState(GameStates.STATE_TITLE);
                    Game.instance.changeState(GameStates.STATE_NEW_GAME);
                }
                break;
            case STATE_QUIT:
                // Quit is set by the select event and takes effect on the next update call,
                // whatever that event is.
                if(sound != null)
                    sound.stop();
                Game.quit();
                break;
            case STATE_HELP:
            case STATE_SCORES:
            case STATE_OPTIONS:
                // Returning to MENU makes the second switch replay the slide-in from the start
                // positions.
                if(event == 8787872) // pop-up screen closed
                {
                    state = STATE_MENU;
                    pendingScreen = null;
                }
                break;
            case STATE_FADE_HELP:
                // The DissolveEffect started on entering the fade state sends its done token here,
                // which moves on to the matching pop-up state.
                if(DissolveEffect.isDoneToken(event))
                    state = STATE_HELP;
                break;
            case STATE_FADE_OPTIONS:
                if(DissolveEffect.isDoneToken(event))
                    state = STATE_OPTIONS;
                break;
            case STATE_FADE_SCORES:
                if(DissolveEffect.isDoneToken(event))
                    state = STATE_SCORES;
                break;
        }

        // Runs after the event has been handled and only when the state changed, to apply the new
        // state's entry actions.
        if(oldState != state)
            switch(state)
            {
                case STATE_MENU:
                    sprite0X = 0;
                    sprite1X = 48 - 12;
                    sprite0Y = -14;
                    sprite1Y = 14 + 53-2;
                    sprites[0].setVisible(true);
                    sprites[1].setVisible(true);
                    break;
                case STATE_FADE_HELP:
                case STATE_FADE_OPTIONS:
                case STATE_FADE_SCORES:
                case STATE_START:
                    if(sound != null)
                        sound.stop();
                    // This screen is the controller, so the effect's done token returns through
                    // update.
                    new DissolveEffect(this);
                    break;
                case STATE_OPTIONS:
                    // Sprites 5 to 7 go with the options, scores and help states; showScreen
                    // places the matching one at the origin.
                    showScreen(5, new OptionsMenu());
                    break;
                case STATE_SCORES:
                    showScreen(6, new ScoreMenu());
                    break;
                case STATE_HELP:
                    showScreen(7, new HelpForm());
                    break;
                case STATE_BLINK:
                    // Starts the blink timer and places the two markers at x 0 and x 88, y 53.
                    blinkTime = System.currentTimeMillis();
                    sprites[2].setVisible(true);
                    sprites[3].setVisible(true);
                    sprites[2].setPosition(0, 46 + 7);
                    sprites[3].setPosition(88, 46 + 7);
                    break;
                case STATE_SELECT:
                    animateBlob();
                    sprites[9].setVisible(true);
                    sprites[2].setVisible(false);
                    sprites[3].setVisible(false);
                    slideY = 55;
                    // The new item starts off screen on the side the slide step moves away from.
                    slideX = slideStep < 0 ? 96 : -65;
                    sprites[selectedIndex].setVisible(true);
                    sprites[selectedIndex].setPosition(slideX, slideY);
                    break;
            }
    }

    /** helpers */
    private void showScreen(int spriteIndex, Object displayable)
    {
           /* only one pop-up screen at a time */
            if(pendingScreen != null)
                return;
            sprites[2].setVisible(false);
            sprites[3].setVisible(false);
            sprites[9].setVisible(false);
            /* shows special display  */
            sprites[spriteIndex].setVisible(true);
            sprites[spriteIndex].setPosition(0, 0);
            // Halting the loop stops ticks while the pop-up is shown; OptionsMenu restarts the
            // loop on exit.
            Game.instance.gameLoop.halt();
            // Kept until the pop-up-closed event clears it; while it is set, further calls return
            // early.
            pendingScreen = displayable;
    }

    private Sprite createSprite(int x, int y, int index)
    {
        Sprite sprite = null;
        int frameCount = 1;
        int transform = 0;
        // Images 1 and 8 hold two frames, used by the blink on sprite 1 and the blob animation.
        if(index == 1) frameCount = 2; // two frames
        if(index == 8) frameCount = 2; // two frames
        // A negative index selects the same image flipped horizontally; sprite 3 uses -2.
        if(index < 0) // mirrored
        {
            transform = DirectGraphics.FLIP_HORIZONTAL;
            index = -index;
        }
        sprite = new Sprite(spritePixels[index], spriteMasks[index], x, y, frameCount);
        sprite.setTransform(transform);
        return sprite;
    }

    private void animateBlob()
    {
        // In 16.16 fixed point, the step is undone and the speed reversed when x leaves -3 to 51
        // px or y passes 56 px.
        ballVY += GRAVITY;
        ballX += ballVX;
        if(ballX < -0x30000 || ballX > 0x330000)
        {
            ballX -= ballVX;
            ballVX = -ballVX;
        }
        ballY += ballVY;
        if(ballY > 0x380000)
        {
            ballY -= ballVY;
            ballVY = -ballVY;
        }

        // The frame alternates on every call. The drawn position is the integer part of the ball
        // position, shifted 10 right and 20 up.
        blobFrame = blobFrame == 0 ? 1 : 0;
        sprites[9].setFrame(blobFrame);
        sprites[9].setPosition((ballX >> 16) + 10, (ballY >> 16) - 20);
    }
}
