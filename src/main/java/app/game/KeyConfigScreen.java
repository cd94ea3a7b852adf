/*
 * Runs a key-definition screen that captures five control keys in a fixed order: left, right, up,
 * pause and menu. Each key press stores an offset code into a static key field of GameCanvas,
 * chosen by keyIndex. It then advances keyIndex and repaints, and paint marks the slot being
 * captured with "?". The Back command returns to a new OptionsMenu. Redefine restarts capture at
 * the first slot. Default resets the codes through GameCanvas.initKeyCodes and then leaves.
 * Constructing the screen makes it the current display.
 */
package app.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class KeyConfigScreen extends Canvas implements CommandListener {
   /**
    * Slot currently being captured, 0 to 4 in the order above; 5 means every slot is filled.
    */
   int keyIndex = 0;
   Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
   Font titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

   public KeyConfigScreen() {
      try {
         // A failure while adding commands is only printed, and the screen is still shown.
         this.initCommands();
      } catch (Exception e) {
         e.printStackTrace();
      }

      Display.getDisplay(GameMidlet.instance).setCurrent(this);
   }

   private void initCommands() throws Exception {
      this.setCommandListener(this);
      this.addCommand(new Command("Default", Command.OK, 1));
      this.addCommand(new Command("Back", Command.BACK, 1));
      this.addCommand(new Command("Redefine", Command.EXIT, 1));
   }

   public void commandAction(Command command, Displayable displayable) {
      // Commands are told apart by label text, so these strings must match the labels created in
      // initCommands.
      if (command.getLabel().equals("Back")) {
         new OptionsMenu();
      } else if (command.getLabel().equals("Redefine")) {
         this.keyIndex = 0;
         this.repaint();
      } else if (command.getLabel().equals("Default")) {
         GameCanvas.initKeyCodes();
         new OptionsMenu();
      }

   }

   protected void keyPressed(int keyCode) {
      // The raw key code is shifted by 33024 before storing, so keyCode 50 is stored as 33074.
      int code = 33024 + keyCode;
      if (this.keyIndex == 0) {
         GameCanvas.leftKey = code;
      }

      if (this.keyIndex == 1) {
         GameCanvas.rightKey = code;
      }

      if (this.keyIndex == 2) {
         GameCanvas.upKey = code;
      }

      if (this.keyIndex == 3) {
         GameCanvas.pauseKey = code;
      }

      if (this.keyIndex == 4) {
         GameCanvas.menuKey = code;
      }

      // Once keyIndex reaches 5 it stays there, so further presses assign nothing and only
      // repaint.
      if (this.keyIndex < 5) {
         ++this.keyIndex;
      }

      this.repaint();
   }

   protected void paint(Graphics graphics) {
      graphics.setColor(255, 255, 255);
      graphics.fillRect(0, 0, 176, 144);
      graphics.setColor(0);
      graphics.setFont(this.titleFont);
      graphics.drawString("- DEFINE KEYS -", 15, 0, Graphics.TOP | Graphics.LEFT);
      graphics.setFont(this.smallFont);
      int top = 20;
      int lineHeight = this.smallFont.getHeight() + 3;
      // Column start centres the reference text "RIGHT down arrow" in a 176-pixel width, and every
      // row uses that same left edge.
      int left = (176 - this.smallFont.stringWidth("RIGHT down arrow")) / 2;
      // Each row shows "?" while its slot is being captured, the stored key's name once capture
      // has moved past it, and nothing for slots not reached yet.
      graphics.drawString("LEFT " + (this.keyIndex == 0 ? "?" : (this.keyIndex > 0 ? GameCanvas.keyName(GameCanvas.leftKey) : "")), left, top, Graphics.TOP | Graphics.LEFT);
      graphics.drawString("RIGHT " + (this.keyIndex == 1 ? "?" : (this.keyIndex > 1 ? GameCanvas.keyName(GameCanvas.rightKey) : "")), left, top + lineHeight, Graphics.TOP | Graphics.LEFT);
      graphics.drawString("UP " + (this.keyIndex == 2 ? "?" : (this.keyIndex > 2 ? GameCanvas.keyName(GameCanvas.upKey) : "")), left, top + lineHeight * 2, Graphics.TOP | Graphics.LEFT);
      graphics.drawString("PAUSE " + (this.keyIndex == 3 ? "?" : (this.keyIndex > 2 ? GameCanvas.keyName(GameCanvas.pauseKey) : "")), left, top + lineHeight * 3, Graphics.TOP | Graphics.LEFT);
      graphics.drawString("EXIT " + (this.keyIndex == 4 ? "?" : (this.keyIndex > 3 ? GameCanvas.keyName(GameCanvas.menuKey) : "")), left, top + lineHeight * 4, Graphics.TOP | Graphics.LEFT);
   }
}
