/*
 * Runs the title menu scene. changeState loads the music and builds four sprite panels: logo,
 * animated subtitle and two arrows. handleInput drives a state machine that slides the logo and
 * subtitle in, scrolls the selected item's label across, blinks the arrows, and on a selection
 * runs a WipeTransition before opening a sub screen, starting the game or quitting. Each call
 * first applies the current state's step, then, only if the state changed, runs one entry action
 * for the new state, so many fields are set on entry rather than in the step code. draw paints
 * only the label; the panels are drawn through the screen's display list.
 */
package app.game;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;
import com.nokia.mid.ui.DirectGraphics;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The scene is its own SoundListener so that it can restart the menu music when the music stops.
 */
public class MenuScreen extends Scene implements SoundListener {
    // State constants
    public static final int STATE_LOADING = 0;
    public static final int STATE_INTRO = 1;
    public static final int STATE_SCROLLING = 2;
    public static final int STATE_NEW_GAME = 8;
    public static final int STATE_BLINKING = 3;
    public static final int STATE_ABOUT = 5;
    public static final int STATE_EXITING = 6;
    public static final int STATE_INACTIVE = 7;
    public static final int STATE_SCORES_TRANSITION = 9;
    public static final int STATE_OPTIONS = 11;
    public static final int STATE_OPTIONS_TRANSITION = 12;
    public static final int STATE_SCORES = 13;
    public static final int STATE_ABOUT_TRANSITION = 14;

    // Timing constants (ms)
    private static final int BLINK_INTERVAL = 500;

    // Instance
    public static MenuScreen instance;

    /**
     * Holds one of the STATE_ constants. STATE_INACTIVE makes isRunning false, and LOADING, INTRO
     * and INACTIVE make isVisible false.
     */
    public int state;

    // Sprite panels
    private Sprite[] panels;

    // Selected menu item index
    private int selectedItem;

    // Logo position
    private int logoX;
    /**
     * Reset to -14 when the intro is entered and moved down by logoVelocity each step, capped at
     * 8.
     */
    private int logoY;

    // Subtitle position
    private int subtitleX;
    /**
     * Set to 144 when the intro is entered and moved up by subtitleSpeed until it is snapped to
     * 34.
     */
    private int subtitleY;

    // Logo scroll velocity
    private int logoVelocity = 1;

    // Subtitle scroll speed
    private int subtitleSpeed = 6;

    // Horizontal position of the menu item text
    private int textX;

    // Text scroll speed (negative = scrolling to the left)
    private int cursorSpeed = 8;

    // Y position of menu text
    private int textY = -20;

    // Blink phase
    private int blinkPhase;

    // Last blink time
    private long lastBlinkTime;

    // Menu music
    private Sound sound;

    // Next screen to display
    private Object nextScreen;

    /**
     * Publishes the most recently constructed menu as the static instance.
     */
    public MenuScreen() {
        instance = this;
    }

    /**
     * Performs a lifecycle action chosen by its code and returns this scene. Unknown codes do
     * nothing. Action 1 must run before 2, 3 or handleInput, because it fills panels.
     */
    public Scene changeState(int action) {
        switch(action) {
            case 0: {  // Load sound
                // panels is still unset at this point. Setting STATE_INACTIVE makes isRunning return
                // false until init runs.
                byte[] soundData = GameMidlet.instance.loadBytes("/6", 63L);
                // Any failure while building the Sound or attaching the listener is swallowed, so
                // sound can stay null. The uses in handleInput and unload check for null.
                try {
                    this.sound = new Sound(soundData, 1);
                    this.sound.setSoundListener(this);
                } catch (Exception e) {
                }
                this.state = STATE_INACTIVE;
                return this;
            }

            case 1: {  // Init
                // Add to display list
                GameMidlet.instance.screen.addSprite(this);

                // Holds data sizes indexed by panel type. createPanel reads entries 0 and 2, while
                // type 1 loads its frames with sizes of its own.
                int[] sizes = new int[]{4680, 17248, 132};

                // Format: {x, y, type, x, y, type, ...}
                // A negative type means the sprite is flipped horizontally
                int[] panelData = new int[]{
                        117, 20, 0,     // Panel 0: logo
                        112, 77, 1,     // Panel 1: subtitle
                        6, 11, 2,       // Panel 2: left arrow
                        6, 11, -2       // Panel 3: right arrow, flipped
                };

                // Allocate panels array
                this.panels = new Sprite[4];

                // Advances once per triple, so the 12 values fill indices 0 to 3, matching the
                // length of panels.
                int panelIndex = 0;

                // Loop through panel data
                for(int i = 0; i < panelData.length; i += 3) {
                    int x = panelData[i];
                    int y = panelData[i + 1];
                    int type = panelData[i + 2];
                    Sprite panel = this.createPanel(x, y, type, sizes);
                    this.panels[panelIndex++] = panel;
                }

                // STATE_LOADING makes isRunning true again, so the next handleInput call starts
                // the intro. The panels reach the display list only when hidePanels adds them.
                this.state = STATE_LOADING;
                return this;
            }

            // Takes the scene and all four panels off the display list. This relies on action 1
            // having filled panels.
            case 2: {  // Remove from display
                RenderList displayInstance = GameMidlet.instance.screen;
                displayInstance.removeSprite(this);

                // Remove all panels from display
                for(int i = 0; i < this.panels.length; i++) {
                    displayInstance.removeSprite(this.panels[i]);
                }

                this.state = STATE_INACTIVE;
                return this;
            }

            // Drops the panel references and releases the music. The scene state is left
            // unchanged.
            case 3: {  // Unload
                // Clear all panels
                for(int i = 0; i < this.panels.length; i++) {
                    this.panels[i] = null;
                }

                // Release sound
                if(this.sound != null) {
                    this.sound.release();
                }
                this.sound = null;

                return this;
            }

            default:
                return this;
        }
    }

    public boolean isRunning() {
        return this.state != STATE_INACTIVE;
    }

    public boolean isVisible() {
        return this.state != STATE_LOADING
                && this.state != STATE_INACTIVE
                && this.state != STATE_INTRO;
    }

    /**
     * Maps selectedItem 4 to 8 to a label and paints it in bold monospace, centred on textX with
     * its top at textY. showScreen moves textY back to -20 when a sub screen opens.
     */
    public void draw(DirectGraphics g) {
        String itemName = null;
        switch(this.selectedItem) {

            case 4:
                itemName = "NEW GAME";
                break;

            case 5:
                itemName = "OPTIONS";
                break;

            case 6:
                itemName = "SCORES";
                break;

            case 7:
                itemName = "ABOUT";
                break;

            case 8:
                itemName = "EXIT";
                break;

            default:
                break;
        }

        Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        ((Graphics) g).setFont(font);

        ((Graphics) g).setColor(255, 255, 254);

        ((Graphics) g).drawString(itemName, this.textX, this.textY, Graphics.TOP | Graphics.HCENTER);
    }


    /**
     * Animation advances only when input is 0. Other values are compared against fixed key and
     * signal codes, and several states wait for a value that WipeTransition.verifyToken accepts.
     */
    public void handleInput(long input) {
        int oldState = this.state;

        switch(this.state) {
            case STATE_LOADING:
                // LOADING to INTRO counts as a state change, so the STATE_INTRO entry action at
                // the end of this call resets logoY to -14 and subtitleY to 144. It also shows the
                // logo and subtitle again after hidePanels has hidden all four here.
                this.state = STATE_INTRO;
                this.selectedItem = 4;  // Default to first menu item
                this.logoX = 33;
                this.subtitleX = 36;
                this.logoY = -17;
                this.subtitleY = 144;

                this.panels[0].setVisible(true);
                this.panels[1].setVisible(true);

                // Play sound
                if(GameMidlet.instance.soundOn && this.sound != null) {
                    // The music plays once. soundStateChanged resumes it when it stops, which
                    // keeps it going while the menu is active.
                    this.sound.play(1);
                }
                // Hides all four panels and puts them on the display list, which changeState
                // action 1 does not do.
                hidePanels();

                // Fall through to STATE_INTRO case

            case STATE_INTRO:  // Intro animation
                // From the entry values, the subtitle passes 34 on the 19th step (144 - 19*6 = 30,
                // snapped to 34). By then the logo has moved from -14 to 5, so the cap of 8 only
                // matters if the speeds change.
                if(input == 0) {
                    this.logoY += this.logoVelocity;

                    this.subtitleY -= this.subtitleSpeed;

                    // Cap logo Y at 8
                    if(this.logoY > 8) {
                        this.logoY = 8;
                    }

                    // Check if subtitle reached target (34)
                    if(this.subtitleY < 34) {
                        this.state = STATE_SCROLLING;
                        // The sign flips each time the intro ends. The first label therefore
                        // scrolls in from the right at -8, and later intros alternate the side.
                        this.cursorSpeed = -this.cursorSpeed;
                        this.subtitleY = 34;
                    }

                    // Update panel positions
                    this.panels[0].setPosition(this.logoX, this.logoY);

                    this.panels[1].setPosition(this.subtitleX, this.subtitleY);
                }
                break;

            case STATE_SCROLLING:  // Menu text scrolling in
                if(input == 0) {
                    // At -8 from 220, textX first drops below 98 after 16 steps, at 92, and stays
                    // there. At +8 from -65, it passes 90 after 20 steps, at 95, and is snapped to
                    // 94.
                    this.textX += this.cursorSpeed;

                    if(this.cursorSpeed < 0 && this.textX < 98) {
                        this.state = STATE_BLINKING;
                    }

                    if(this.cursorSpeed > 0 && this.textX > 90) {
                        this.state = STATE_BLINKING;
                        this.textX = 94;
                    }
                }
                break;

            case STATE_BLINKING:  // Blinking arrows and selection
                if(input == 0) {
                    long currentTime = System.currentTimeMillis();

                    // Every 500 ms both arrows take the visibility of the current phase and then
                    // the phase flips, so they alternate between shown and hidden.
                    if(currentTime - lastBlinkTime > BLINK_INTERVAL) {
                        this.panels[2].setVisible(this.blinkPhase == 1);
                        this.panels[3].setVisible(this.blinkPhase == 1);

                        this.lastBlinkTime = System.currentTimeMillis();

                        // Toggle between 0 and 1
                        this.blinkPhase = (this.blinkPhase == 0) ? 1 : 0;
                    }
                }

                // Left key: previous item
                if(input == 33021) {
                    // A positive speed makes the new label enter from the left at -65. Moving to
                    // STATE_SCROLLING below triggers the entry reset of textX and hides the
                    // arrows.
                    this.cursorSpeed = (this.cursorSpeed < 0) ? -this.cursorSpeed : this.cursorSpeed;
                    switch(this.selectedItem) {

                        case 4:
                            // Wrap to last
                            this.selectedItem = 8;
                            break;

                        case 5:
                        case 6:
                        case 7:
                        case 8:
                            this.selectedItem = this.selectedItem - 1;
                            break;

                        default:
                            break;
                    }
                    this.state = STATE_SCROLLING;
                }

                // Right key: next item
                if(input == 33020) {
                    // A negative speed makes the new label enter from the right at 220.
                    this.cursorSpeed = (this.cursorSpeed > 0) ? -this.cursorSpeed : this.cursorSpeed;

                    switch(this.selectedItem) {

                        case 4:
                        case 5:
                        case 6:
                        case 7:
                            this.selectedItem = this.selectedItem + 1;
                            break;

                        case 8:
                            // Wrap to first
                            this.selectedItem = 4;
                            break;

                        default:
                            break;
                    }
                    this.state = STATE_SCROLLING;
                }

                // Action keys
                if(input == 33056 || input == 33019) {
                    switch(this.selectedItem) {

                        case 4:
                            this.state = STATE_NEW_GAME;
                            break;

                        case 5:
                            this.state = STATE_OPTIONS_TRANSITION;
                            break;

                        case 6:
                            this.state = STATE_SCORES_TRANSITION;
                            break;

                        case 7:
                            this.state = STATE_ABOUT_TRANSITION;
                            break;

                        case 8:
                            this.state = STATE_EXITING;
                            break;

                        default:
                            break;
                    }
                }

                break;

            case STATE_ABOUT:
            case STATE_OPTIONS:
            case STATE_SCORES:
                // Return from the sub screen
                if (input == 8787872) {
                    this.state = STATE_INTRO;
                    this.nextScreen = null;
                }
                break;


            // Stays in this state, stopping the sound and calling GameMidlet.quit on every update.
            case STATE_EXITING:
                if(this.sound != null) {
                    this.sound.stop();
                }
                GameMidlet.quit();
                break;


            case STATE_NEW_GAME:
                // Nothing happens until verifyToken accepts the input. Because the state is
                // STATE_NEW_GAME, stopping the music here does not make soundStateChanged resume
                // it.
                if(WipeTransition.verifyToken(input)) {
                    GameMidlet.instance.gameLoop.stopLoop();

                    LoadingThread delay = new LoadingThread(5000L);
                    delay.start();

                    if(this.sound != null) {
                        this.sound.stop();
                        this.sound.release();
                    }

                    Scenes.releaseScene(2);

                    GameMidlet.instance.switchState(3);
                }
                break;

            case STATE_SCORES_TRANSITION:
                // The three sub screens wait the same way for verifyToken, then their entry action
                // shows the screen.
                if(WipeTransition.verifyToken(input)) {
                    this.state = STATE_SCORES;
                }
                break;

            case STATE_OPTIONS_TRANSITION:
                if(WipeTransition.verifyToken(input)) {
                    this.state = STATE_OPTIONS;
                }
                break;

            case STATE_ABOUT_TRANSITION:
                if(WipeTransition.verifyToken(input)) {
                    this.state = STATE_ABOUT;
                }
                break;

            default:
                break;
        }

        // Nothing more to do if the state did not change
        if(oldState == this.state) {
            return;
        }

        // Handle entering the new state
        switch(this.state) {
            // Restores the start positions. This also runs on returning from a sub screen, so the
            // intro plays again.
            case STATE_INTRO:
                this.logoX = 33;

                this.subtitleX = 36;
                this.logoY = -14;
                this.subtitleY = 144;

                this.panels[0].setVisible(true);
                this.panels[1].setVisible(true);
                break;

            case STATE_SCROLLING:
                this.panels[2].setVisible(false);

                this.panels[3].setVisible(false);

                // Brings the label into view on the arrows' row, which sits at y 122.
                this.textY = 122;

                // Start off screen on the side the text scrolls in from
                this.textX = (this.cursorSpeed < 0) ? 220 : -65;
                break;

            case STATE_BLINKING:
                // Starting the blink timer here delays the first toggle by 500 ms. The arrows sit
                // at x 36 and 142, on either side of the label.
                this.lastBlinkTime = System.currentTimeMillis();

                this.panels[2].setVisible(true);
                this.panels[3].setVisible(true);

                this.panels[2].setPosition(36, 122);
                this.panels[3].setPosition(142, 122);
                break;

            case STATE_ABOUT:
                showScreen(new AboutForm());
                break;

            case STATE_NEW_GAME:
            case STATE_SCORES_TRANSITION:
            case STATE_OPTIONS_TRANSITION:
            case STATE_ABOUT_TRANSITION:
                // All four selections start the same wipe. The step for each state above decides
                // what happens once verifyToken accepts an input.
                new WipeTransition(this);
                break;

            case STATE_OPTIONS:
                showScreen(new OptionsMenu());
                break;

            case STATE_SCORES:
                showScreen(new ScoreList());
                break;

            default:
                break;
        }
    }

    /**
     * Opens a sub screen only while nextScreen is null: it hides the arrows and label, stops the
     * game loop and stores the screen. A second call while one is open is ignored until the return
     * signal clears nextScreen.
     */
    private void showScreen(Object screen) {
        if(this.nextScreen == null) {
            this.panels[2].setVisible(false);
            this.panels[3].setVisible(false);

            this.textY = -20;

            GameMidlet.instance.gameLoop.stopLoop();

            this.nextScreen = screen;
        }
    }

    /**
     * Builds one panel sprite from a type code. Type 0 loads the logo from /9 and type 2 the arrow
     * from /11, each with a size from sizes. Type 1 loads three subtitle frames with frame values
     * 26, 26 and 25. The flip transform is applied last and is 0 unless the type was negative.
     */
    private Sprite createPanel(int x, int y, int type, int[] sizes) {
        Sprite panel = null;
        int animCount = 1;
        int flip = 0;

        // A negative type selects the flipped variant with FLIP_HORIZONTAL. Its absolute value
        // is used afterwards so it can index sizes.
        if(type < 0) {
            flip = DirectGraphics.FLIP_HORIZONTAL;
            type = -type;
        }

        // Type 0: logo
        if(type == 0) {
            short[] logoData = GameMidlet.instance.loadShorts("/9", sizes[type]);
            panel = new Sprite(logoData, true, x, y, animCount);
        }

        // Type 1: animated subtitle
        if(type == 1) {
            short[][] animData = new short[3][];

            animData[0] = GameMidlet.instance.loadShortsAt("/100", 5824, 0);
            animData[1] = GameMidlet.instance.loadShortsAt("/101", 5824, 0);
            animData[2] = GameMidlet.instance.loadShortsAt("/102", 5600, 0);

            int[] frames = new int[]{26, 26, 25};
            panel = new Sprite(animData, true, x, y, animCount, frames);
        }

        // Type 2: arrow
        if(type == 2) {
            short[] arrowData = GameMidlet.instance.loadShorts("/11", sizes[type]);
            panel = new Sprite(arrowData, true, x, y, animCount);
        }
        panel.setTransform(flip);

        return panel;
    }

    // Restarts the music when it stops, unless a new game is starting or the game exits
    public void soundStateChanged(Sound sound, int state) {
        try {
            // Here state is the listener argument and shadows the field, while this.state is the
            // menu state. Only an event value of 1 with sound on triggers a resume, and any
            // exception from resume is ignored.
            if (this.state != STATE_NEW_GAME && this.state != STATE_EXITING && state == 1
                    && GameMidlet.instance.soundOn) {
                sound.resume();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Called from the STATE_LOADING step, which runs each time changeState action 1 puts the scene
     * back into STATE_LOADING.
     */
    private void hidePanels() {
        for(int i = 0; i < panels.length; i++) {
            panels[i].setVisible(false);
            GameMidlet.instance.screen.addSprite(panels[i]);
        }
    }
}
