/*
 * Shows the player's final score and offers to save it into a top-ten table kept in the record
 * store "advs", with each record holding a name and a score as two UTF strings. The form's "OK"
 * command opens a name box. The box's "Save" command inserts the entry into the list read by
 * loadScores, trims the list to ten and rewrites the whole store. Saving and cancelling both end
 * by putting the game canvas back on screen and starting a loading thread.
 */
package app.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class SaveScoreForm extends Form implements CommandListener {
    
    /**
     * Field initializers run before this body, so the commands and name box already exist when
     * they are added here; the constructor also makes the form current itself.
     */
    public SaveScoreForm() {
        super("Enter Score");
        setCommandListener(this);
        addCommand(okCommand);
        addCommand(cancelCommand);
        append(new StringItem("","You score: " + Board.instance.getScore()));
        append(new StringItem("","Save the score ?"));
        nameBox.addCommand(saveCommand);
        nameBox.setCommandListener(this);
        Display.getDisplay(GameMidlet.instance).setCurrent(this);
    }
    Command okCommand = new Command("OK", Command.BACK, 1);
    Command cancelCommand = new Command("Cancel", Command.EXIT, 1);
    
    TextBox nameBox = new TextBox("Entret you name", "",
            15, TextField.ANY);
    
    Command saveCommand = new Command("Save", Command.OK, 1);
    
    /**
     * Dispatches on command type rather than on the command object: the form's "OK" is a BACK
     * command and opens the name box, "Cancel" is EXIT, and only the box's "Save" is OK.
     */
    public void commandAction(Command command, Displayable screen) {
        switch (command.getCommandType()) {
            case Command.OK:
                String name = nameBox.getString();
                if (name != null && name.trim().length() != 0) {
                    try {
                        Vector v = loadScores();
                        int i = 0;
                        // Skips entries whose score is higher. With 900, 500, 300 stored and a new
                        // 500, i stops at 1, so the new entry goes ahead of the old 500 and a
                        // descending list stays descending.
                        for (Enumeration e = v.elements();
                                e.hasMoreElements() && Board.instance.getScore() <
                                Integer.parseInt(((String[]) e.nextElement())[1]);) {
                            i++;
                        }
                        v.insertElementAt(new String[]{name,
                                    Board.instance.getScore() + ""}, i);
                        // Keeps at most ten entries; whatever sorts below tenth place is dropped.
                        if (v.size() > 10) {
                            v.setSize(10);
                        }
                        
                        // Deleting first lets the loop below rebuild the store with only the
                        // trimmed list; the exception thrown when no store exists yet is ignored.
                        try {
                            RecordStore.deleteRecordStore("advs");
                        } catch (Exception e) {
                        }
                        
                        RecordStore rms = RecordStore.openRecordStore("advs", true);
                        for (i = 0; i < v.size(); i++) {
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            DataOutputStream dos = new DataOutputStream(baos);
                            String[] s = (String[]) v.elementAt(i);
                            dos.writeUTF(s[0]);
                            dos.writeUTF(s[1]);
                            rms.addRecord(baos.toByteArray(), 0, baos.size());
                        }
                        rms.closeRecordStore();
                        
                    } catch (Exception e) {
                    }
                }
            // There is no break above, so after a save attempt or a blank name, control falls
            // through here and leaves the same way as Cancel.
            case Command.EXIT:
                Display.getDisplay(GameMidlet.instance).setCurrent(
                        GameCanvas.instance);
                new LoadingThread(5000).start();
                GameMidlet.instance.switchState(2);
                break;
            case Command.BACK:
                Display.getDisplay(GameMidlet.instance).setCurrent(nameBox);
                break;
        }
    }
    
    /**
     * Returns name/score pairs as String arrays and creates the store if it is missing; if reading
     * fails partway, it returns the pairs read so far.
     */
    public static Vector loadScores() {
        Vector v = new Vector();
        try {
            RecordStore rms = RecordStore.openRecordStore("advs", true);
            RecordEnumeration e = rms.enumerateRecords(null, null, false);
            while (e.hasNextElement()) {
                DataInputStream dis = new DataInputStream(
                        new ByteArrayInputStream(e.nextRecord()));
                String[] s = {dis.readUTF(), dis.readUTF()};
                // Each record is put at the front, so the vector holds the records in reverse of
                // the enumeration's order.
                v.insertElementAt(s, 0);
            }
            rms.closeRecordStore();
        } catch (Exception e) {
        }
        return v;
    }
}
