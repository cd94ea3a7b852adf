/*
 * Runs a key-assignment wizard that asks for seven game actions in turn and writes each pressed
 * key into a static key field of GameCanvas. The field step is shared by the input, command and
 * paint handlers: keyPressed stores a key for the current step and advances, and paint shows the
 * matching prompt. Once step passes the last prompt, paint itself triggers the Back command, which
 * opens OptionsMenu. The Default command restores GameCanvas's default key codes instead, and
 * Redefine restarts the sequence.
 */
package app.menu;

import app.game.GameCanvas;
import app.game.MainMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class KeyDefineScreen extends Canvas implements CommandListener {

    /**
     * Index of the action being asked for: 0 left, 1 right, 2 up, 3 up-left, 4 up-right, 5 pause,
     * 6 exit; 7 or more means every action has a key.
     */
    private int step = 0;
    private Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private Font titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);

    public KeyDefineScreen() {
        super();
        setCommandListener(this);
        addCommand(new Command("Default", Command.OK, 1));
        addCommand(new Command("Back", Command.BACK, 1));
        addCommand(new Command("Redefine", Command.ITEM, 1));
        // The screen makes itself current, so constructing it is enough to switch to it.
        Display.getDisplay(MainMidlet.instance).setCurrent(this);
    }

    public void reset() {
        step = 0;
        repaint();
    }

    protected void keyPressed(int i) {
        // Stored codes are offset by 33024 rather than kept raw, e.g. a key code of -3 is saved as
        // 33021.
        i += 33024;
        if (step == 0) {
            GameCanvas.leftKey = i;
        }
        if (step == 1) {
            GameCanvas.rightKey = i;
        }
        if (step == 2) {
            GameCanvas.upKey = i;
        }
        if (step == 3) {
            GameCanvas.keyUpLeft = i;
        }
        if (step == 4) {
            GameCanvas.keyUpRight = i;
        }
        if (step == 5) {
            GameCanvas.pauseKey = i;
        }
        if (step == 6) {
            GameCanvas.menuKey = i;
        }

        // Step advances on every press, even after the seventh, and the repaint is what moves the
        // screen on to the next prompt or out of the wizard.
        step++;
        repaint();
    }

    public void commandAction(Command c, Displayable d) {

        // Commands are told apart by their label text, so these strings must match the labels
        // given in the constructor.
        if (c.getLabel().equals("Back")) {
            new OptionsMenu();
        } else if (c.getLabel().equals("Redefine")) {
            step = 0;
            repaint();
        } else if (c.getLabel().equals("Default")) {
            // Default replaces any keys already entered before leaving.
            GameCanvas.initKeyCodes();
            new OptionsMenu();
        }
    }

    protected void paint(Graphics g) {

        g.setColor(0xFFFFFF);
        // Drawing assumes a 96x65 screen, so x = 48 centres each line.
        g.fillRect(0, 0, 96, 65);

        g.setColor(0);
        g.setFont(titleFont);

        g.drawString("- DEFINE KEYS -", 48, 4, Graphics.HCENTER | Graphics.TOP);
        // Any step outside 0 to 6 reaches the default branch, so the exit happens during the
        // repaint that follows the seventh key press.
        switch (step) {
            case 0:
                g.drawString("LEFT ?", 48, 32, Graphics.HCENTER | Graphics.TOP);
                break;
            case 1:
                g.drawString("RIGHT ?", 48, 32, Graphics.HCENTER | Graphics.TOP);
                break;
            case 2:
                g.drawString("UP ?", 48, 32, Graphics.HCENTER | Graphics.TOP);
                break;
            case 3:
                g.drawString("UP & LEFT  ?", 48, 32, Graphics.HCENTER | Graphics.TOP);
                break;
            case 4:
                g.drawString("UP & RIGHT ?", 48, 32, Graphics.HCENTER | Graphics.TOP);
                break;
            case 5:
                g.drawString("PAUSE ?", 48, 32, Graphics.HCENTER | Graphics.TOP);
                break;
            case 6:
                g.drawString("EXIT ?", 48, 32, Graphics.HCENTER | Graphics.TOP);
                break;
            default:
                // all keys defined: return to the options menu
                commandAction(new Command("Back", Command.BACK, 1), this);

        }
    }
}
