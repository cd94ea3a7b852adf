/*
 * Builds the options list for toggling sound and vibration, and opens the key-definition screen.
 * Selecting a row flips the matching MainMidlet flag and relabels that row. Back saves the
 * options, then returns to the game canvas and resumes play. loadOptions and saveOptions share one
 * fixed record layout in the "advo" record store: two booleans followed by seven key-code ints.
 * Both methods must keep the same order.
 */
package app.menu;

import app.game.GameCanvas;
import app.game.MainMidlet;
import app.game.MenuScreen;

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

        // In an IMPLICIT list, selecting a row fires the list's select command, whose type is
        // Command.SCREEN, so row choices arrive in that case of commandAction.
        super("Options", List.IMPLICIT);

        try {
            setCommandListener(this);
            addCommand(new Command("Back", Command.BACK, 1));

            // Row order must match the indices tested in commandAction and optionLabel: 0 sound, 1
            // vibra, 2 define keys.
            this.append(optionLabel(0), null);
            this.append(optionLabel(1), null);
            this.append("Define keys", null);
        } catch (Exception e) {
        }

        // The menu makes itself current as soon as it is built.
        Display.getDisplay(MainMidlet.instance).setCurrent(this);
    }

    public void commandAction(Command c, Displayable d) {
        switch (c.getCommandType()) {
            case Command.SCREEN:
                final int i = this.getSelectedIndex();
                if(i == 0)MainMidlet.instance.sound = !MainMidlet.instance.sound;
                if(i == 1)MainMidlet.instance.vibra = !MainMidlet.instance.vibra;
                // The define-keys row has fixed text, so it breaks before the relabel.
                if(i == 2){
                    new KeyDefineScreen();
                    break;
                }
            	this.set(i, optionLabel(i), null);
                break;
            case Command.BACK:
                // Options are written before the screen switches back, so toggles survive a
                // restart.
                saveOptions();
                MenuScreen.instance.handleInput(8787872L);
                Display.getDisplay(MainMidlet.instance).setCurrent(GameCanvas.instance);
                MainMidlet.instance.resumeGame();

        }
    }

    /**
     * Index 0 gives the sound label; any other index gives the vibra label.
     */
    private String optionLabel(int ids) {
        if (ids == 0) {
            return "Sound ".concat(MainMidlet.instance.sound ? "ON" : "OFF");
        }
        return "Vibra ".concat(MainMidlet.instance.vibra ? " ON" : "OFF");
    }

    public static void loadOptions() {
        try {
            // Defaults are set first, so they remain when the store is new and holds no record.
            GameCanvas.initKeyCodes();
            RecordStore rs = RecordStore.openRecordStore("advo", true);
            RecordEnumeration records = rs.enumerateRecords(null, null, false);
            // Only the first record is read; saveOptions keeps the store at a single record.
            if (records.hasNextElement()) {
                byte b[] = records.nextRecord();
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(b));
                MainMidlet.instance.sound = dis.readBoolean();
                MainMidlet.instance.vibra = dis.readBoolean();
                GameCanvas.leftKey = dis.readInt();
                GameCanvas.rightKey = dis.readInt();
                GameCanvas.upKey = dis.readInt();
                GameCanvas.keyUpLeft = dis.readInt();
                GameCanvas.keyUpRight = dis.readInt();
                GameCanvas.pauseKey = dis.readInt();
                GameCanvas.menuKey = dis.readInt();
            }
            rs.closeRecordStore();
        } catch (Exception exc) {
            // A failed or short read resets the key codes, but sound and vibra keep any value read
            // before the failure.
            GameCanvas.initKeyCodes();
        }
    }

    public static void saveOptions() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bytes);
            dos.writeBoolean(MainMidlet.instance.sound);
            dos.writeBoolean(MainMidlet.instance.vibra);
            dos.writeInt(GameCanvas.leftKey);
            dos.writeInt(GameCanvas.rightKey);
            dos.writeInt(GameCanvas.upKey);
            dos.writeInt(GameCanvas.keyUpLeft);
            dos.writeInt(GameCanvas.keyUpRight);
            dos.writeInt(GameCanvas.pauseKey);
            dos.writeInt(GameCanvas.menuKey);
            try {
                // Deleting the whole store before reopening it leaves exactly one record; the
                // error raised when no store exists yet is ignored.
                RecordStore.deleteRecordStore("advo");
            } catch (Exception err) {
            }

            RecordStore rs = RecordStore.openRecordStore("advo", true);
            byte outData[] = bytes.toByteArray();
            rs.addRecord(outData, 0, outData.length);
            rs.closeRecordStore();
        } catch (Exception err) {
            // A failed save resets the in-memory key codes to their defaults.
            GameCanvas.initKeyCodes();
        }
    }
}
