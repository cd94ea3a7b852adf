/*
 * Runs a five-step screen for rebinding the game keys. Each key press stores the pressed code,
 * offset by a constant, into the GameCanvas static key field for the current step, then advances
 * the step and repaints. paint shows "?" beside the action waiting for input and the bound key
 * name beside each earlier one. The commands leave through OptionsMenu, restart the sequence, or
 * restore the defaults.
 */
package app.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class KeyBindingCanvas extends Canvas implements CommandListener {
    Font smallFont;
    Font titleFont;
    int step;

    public KeyBindingCanvas() {
        this.step = 0;
        this.smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        this.titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        try {
            initCommands();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Building the canvas also makes it the current screen, so `new KeyBindingCanvas()` alone
        // switches to it.
        Display.getDisplay(MainMidlet.instance).setCurrent(this);
    }

    private void initCommands() throws Exception {
        setCommandListener(this);
        addCommand(new Command("Default", Command.OK, 1));
        addCommand(new Command("Back", Command.BACK, 1));
        addCommand(new Command("Exit", Command.EXIT, 1));
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command.getLabel().equals("Exit")) {
            // Exit keeps whatever fields the completed steps have already written.
            new OptionsMenu();
        } else if (command.getLabel().equals("Back")) {
            // Back only rewinds the step. Keys bound in earlier steps stay stored until they are
            // pressed again.
            this.step = 0;
            repaint();
        } else if (command.getLabel().equals("Default")) {
            GameCanvas.initKeyCodes();
            new OptionsMenu();
        }
    }

    protected void keyPressed(int keyCode) {
        // The offset code is both what gets stored and what paint later passes to
        // GameCanvas.keyName.
        int code = keyCode + 33024;
        if (this.step == 0) {
            GameCanvas.leftKey = code;
        }
        if (this.step == 1) {
            GameCanvas.rightKey = code;
        }
        if (this.step == 2) {
            GameCanvas.upKey = code;
        }
        if (this.step == 3) {
            GameCanvas.pauseKey = code;
        }
        if (this.step == 4) {
            GameCanvas.menuKey = code;
        }
        // The step stops at 5. Presses after all five bindings change no field, and paint then
        // shows every bound name.
        if (this.step < 5) {
            this.step++;
        }
        repaint();
    }

    protected void paint(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, 128, 128);
        g.setColor(0);
        g.setFont(this.titleFont);
        g.drawString("- DEFINE KEY -", 15, 0, Graphics.TOP | Graphics.LEFT);
        g.setFont(this.smallFont);
        int startY = 16;
        int fontHeight = this.smallFont.getHeight();
        // The column is centred on the 128-pixel width using the widest expected label. A longer
        // key name can run past the right edge.
        int left = (128 - this.smallFont.stringWidth("RIGHT down arrow")) / 2;
        g.drawString("LEFT " + (this.step == 0 ? "?" : this.step > 0 ? GameCanvas.keyName(GameCanvas.leftKey) : ""), left, startY, Graphics.TOP | Graphics.LEFT);
        g.drawString("RIGHT " + (this.step == 1 ? "?" : this.step > 1 ? GameCanvas.keyName(GameCanvas.rightKey) : ""), left, startY + fontHeight, Graphics.TOP | Graphics.LEFT);
        g.drawString("UP " + (this.step == 2 ? "?" : this.step > 2 ? GameCanvas.keyName(GameCanvas.upKey) : ""), left, startY + (fontHeight * 2), Graphics.TOP | Graphics.LEFT);
        // The "?" test is made first, so at step 3 this shows "?" even though step > 2 holds.
        g.drawString("PAUSE " + (this.step == 3 ? "?" : this.step > 2 ? GameCanvas.keyName(GameCanvas.pauseKey) : ""), left, startY + (fontHeight * 3), Graphics.TOP | Graphics.LEFT);
        g.drawString("EXIT " + (this.step == 4 ? "?" : this.step > 3 ? GameCanvas.keyName(GameCanvas.menuKey) : ""), left, startY + (fontHeight * 4), Graphics.TOP | Graphics.LEFT);
    }
}
