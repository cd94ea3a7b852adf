/*
 * Presents an implicit options List with a sound toggle, a vibration toggle and an entry that
 * opens the key-definition screen. Toggling flips a flag on GameMidlet.instance and relabels that
 * item in place. loadSettings and saveSettings keep both flags and the five GameCanvas key codes
 * in the record store "advo" as one record of two booleans followed by five ints. Back saves the
 * settings, signals MenuScreen, gives the display back to GameCanvas and restarts the game loop.
 */
package app.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class OptionsMenu extends List implements CommandListener {
   public OptionsMenu() {
      super("Options", List.IMPLICIT);
      this.setCommandListener(this);
      this.addCommand(new Command("Back", Command.EXIT, 2));
      this.append(labelFor(0), null);
      this.append(labelFor(1), null);
      this.append("Define keys", null);
      Display.getDisplay(GameMidlet.instance).setCurrent(this);
   }

   public void commandAction(Command command, Displayable displayable) {
      int selectedIndex;
      // SELECT_COMMAND is the List's implicit selection command; items 0 and 1 toggle and are
      // relabelled, and item 2 opens the key screen instead.
      if (command == SELECT_COMMAND) {
         selectedIndex = this.getSelectedIndex();
         if (selectedIndex == 0) {
            GameMidlet.instance.soundOn = !GameMidlet.instance.soundOn;
         }

         if (selectedIndex == 1) {
            GameMidlet.instance.vibrationOn = !GameMidlet.instance.vibrationOn;
         }

         if (selectedIndex == 2) {
            new KeyConfigScreen();
         } else {
            this.set(selectedIndex, labelFor(selectedIndex), null);
         }
      }

      // Back is matched by its label text rather than by the Command object.
      if (command.getLabel().equals("Back")) {
         saveSettings();
         // The numeric argument is a signal value that MenuScreen.handleInput reacts to.
         MenuScreen.instance.handleInput(8787872L);
         Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
         GameMidlet.instance.restartLoop();
      }

   }

   private String labelFor(int index) {
      // Any index other than 0 yields the vibration label.
      return index == 0 ? "Sound " + (GameMidlet.instance.soundOn ? "ON" : "OFF") : "Vibra " + (GameMidlet.instance.vibrationOn ? " ON" : "OFF");
   }

   public static void loadSettings() {
      try {
         // Defaults are applied first, so the keys keep default values when the store has no
         // record.
         GameCanvas.initKeyCodes();
         RecordStore store = RecordStore.openRecordStore("advo", true);
         RecordEnumeration records = store.enumerateRecords(null, null, false);
         // Only the first enumerated record is read, and its field order must match the write
         // order in saveSettings.
         if (records.hasNextElement()) {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(records.nextRecord()));
            GameMidlet.instance.soundOn = in.readBoolean();
            GameMidlet.instance.vibrationOn = in.readBoolean();
            GameCanvas.leftKey = in.readInt();
            GameCanvas.rightKey = in.readInt();
            GameCanvas.upKey = in.readInt();
            GameCanvas.pauseKey = in.readInt();
            GameCanvas.menuKey = in.readInt();
         }

         store.closeRecordStore();
      } catch (Exception e) {
         // Any failure while opening or reading falls back to default key codes and leaves the
         // sound and vibration flags as they were.
         GameCanvas.initKeyCodes();
      }

   }

   public static void saveSettings() {
      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         out.writeBoolean(GameMidlet.instance.soundOn);
         out.writeBoolean(GameMidlet.instance.vibrationOn);
         out.writeInt(GameCanvas.leftKey);
         out.writeInt(GameCanvas.rightKey);
         out.writeInt(GameCanvas.upKey);
         out.writeInt(GameCanvas.pauseKey);
         out.writeInt(GameCanvas.menuKey);

         try {
            // The whole store is deleted before reopening, so it ends up holding one record; the
            // exception when no store exists yet is ignored.
            RecordStore.deleteRecordStore("advo");
         } catch (Exception e) {
         }

         RecordStore store = RecordStore.openRecordStore("advo", true);
         byte[] data = bytes.toByteArray();
         store.addRecord(data, 0, data.length);
         store.closeRecordStore();
      } catch (Exception e) {
         // On a failed write, the in-memory key codes are reset to defaults, while the sound and
         // vibration flags are kept.
         GameCanvas.initKeyCodes();
      }

   }
}
