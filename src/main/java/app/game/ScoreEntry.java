/*
 * Offers to save the current score to a high-score table kept as one UTF string in the record
 * store advs. The form shows the score taken from Board at construction; OK opens a name box,
 * whose Save command inserts the entry in descending order and rewrites the store. Save and Cancel
 * both return to the game canvas, start a LoadingThread and switch the midlet to state 2.
 * loadScores turns the stored text into dot-padded lines that ScoreList shows and that missesTable
 * and the insert step parse back.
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
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class ScoreEntry extends Form implements CommandListener {
    /**
     * Read once in the constructor, so later score changes are neither shown nor saved.
     */
    int score = 0;
    Command okCommand = new Command("OK", Command.BACK, 1);
    Command cancelCommand = new Command("Cancel", Command.EXIT, 1);
    TextBox nameBox = new TextBox("Entret you name", "", 15, TextField.ANY);
    Command saveCommand = new Command("Save", Command.OK, 1);
    StringItem scoreItem;
    StringItem promptItem;

    public ScoreEntry() {
        super("Enter Score");
        score = Board.instance.getScore();

        setCommandListener(this);
        try {
            buildItems();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Display.getDisplay(GameMidlet.instance).setCurrent(this);
    }

    private void buildItems() throws Exception {
        promptItem = new StringItem("", "Save the score ?");
        scoreItem = new StringItem("", "You score: " + score);

        addCommand(okCommand);
        addCommand(cancelCommand);

        append(scoreItem);
        append(promptItem);

        nameBox.addCommand(saveCommand);
        nameBox.setCommandListener(this);
    }

    public void commandAction(Command cmd, Displayable disp) {

        // Commands are matched by label, so these strings must match those given to the Command
        // objects.
        if (cmd.getLabel().equals("OK")) {
            Display.getDisplay(GameMidlet.instance).setCurrent(nameBox);
        } else if (cmd.getLabel().equals("Save")) {
            String name = nameBox.getString();

            if (name != null) {
                name = name.trim();

                // The separators of the stored "name:score;" format are not allowed in names
                name = name.replace('.', '_');
                name = name.replace(':', '_');
                name = name.replace(';', '_');

                int length = name.length();
                if (length != 0) {

                    try {
                        // Names keep at most 6 characters; " Alexandra " becomes "Alexan" before
                        // ":score;" is added.
                        String newEntry = name.substring(0, length > 6 ? 6 : length) + ":" + score + ";";
                        Vector data = loadScores();
                        int idx = 0;

                        // The insertion index is the first stored entry whose score is not above
                        // the new one, keeping the list descending with ties placed above older
                        // entries; with 900, 500, 300 a new 500 goes at index 1.
                        for (Enumeration it = data.elements(); it.hasMoreElements();) {
                            String s = (String) it.nextElement();
                            int entryScore = Integer.parseInt(s.substring(s.lastIndexOf('.') + 1));
                            if (score >= entryScore) {
                                break;
                            }
                            idx++;
                        }

                        data.insertElementAt(newEntry, idx);

                        StringBuffer nData = new StringBuffer();
                        // Loaded lines are dot-padded, so each is cut back to name:score;. The new
                        // entry has no dots, since they were replaced, so it is appended as it is.
                        for (Enumeration e = data.elements(); e.hasMoreElements();) {
                            String line = (String) e.nextElement();
                            if (line.indexOf('.') > 0) {
                                nData.append(line.substring(0, line.indexOf('.')));
                                nData.append(":");
                                nData.append(line.substring(line.lastIndexOf('.') + 1));
                                nData.append(";");
                            } else {
                                nData.append(line);
                            }
                        }

                        ByteArrayOutputStream buf = new ByteArrayOutputStream();
                        DataOutputStream outputStream = new DataOutputStream(buf);
                        outputStream.writeUTF(nData.toString());
                        
                        final byte[] record = buf.toByteArray();
                                                
                        try {
                            // The store is deleted and recreated so it holds one record, the one
                            // loadScores reads; the delete throws when no store exists, which is
                            // ignored.
                            RecordStore.deleteRecordStore("advs");
                        } catch (Exception e) {
                        }
                        
                        RecordStore store = RecordStore.openRecordStore("advs", true);
                        store.addRecord(record, 0, record.length);
                        store.closeRecordStore();
                    } catch (Exception e) {
                    }
                }
            }
        }

        // Runs after the Save branch, so a failure caught there still returns to the game.
        if (cmd.getLabel().equals("Cancel") || cmd.getLabel().equals("Save")) {
            Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
            new LoadingThread(5000L).start();
            GameMidlet.instance.switchState(2);
        }
    }

    /**
     * True when the table already has at least 10 entries and none is below the current score;
     * with fewer than 10 entries it is false whatever the scores.
     */
    public static boolean missesTable() {
        int minScore = Integer.MAX_VALUE;
        Vector data = loadScores();
        for (Enumeration e = data.elements(); e.hasMoreElements();) {
            String line = (String) e.nextElement();
            int score = Integer.parseInt(line.substring(line.lastIndexOf('.') + 1));
            if (minScore > score) {
                minScore = score;
            }
        }

        return data.size() >= 10 && minScore >= Board.instance.getScore();
    }

    public static Vector loadScores() {
        Vector parsed = new Vector();
        byte record[] = null;
        try {
            // Opening with create set makes an empty store on first use; any store error yields an
            // empty list.
            RecordStore recordstore = RecordStore.openRecordStore("advs", true);
            RecordEnumeration enumeration = recordstore.enumerateRecords(null, null, false);
            // Only the first record is read.
            if (enumeration.hasNextElement()) {
                record = enumeration.nextRecord();
            }
            recordstore.closeRecordStore();
        } catch (Exception exception) {
            return parsed;
        }

        if (record == null) {
            return parsed;
        }

        ByteArrayInputStream buf = new ByteArrayInputStream(record);
        DataInputStream inputStream = new DataInputStream(buf);
        // A failed readUTF leaves the empty string, so the loop below adds nothing.
        String stored = "";
        try {
            stored = inputStream.readUTF();
        } catch (Exception e) {
        }

        String scoreText;
        int start = 0;
        int end = 0;
        Font.getDefaultFont();
        // Each "name:score;" entry becomes the name padded with dots to more than 20 characters, then the score
        while (end + 1 < stored.length()) {
            end = stored.indexOf(";", start);
            int colon = stored.indexOf(":", start);
            String name = stored.substring(start, colon);
            scoreText = stored.substring(colon + 1, end);

           // "ann:120;" pads "ann" with 15 dots to 21 characters, "ann...............120", so
           // lastIndexOf('.') + 1 later finds the score.
           while ((name + scoreText).length() <= 20) {
                name += ".";
            }

            parsed.addElement(name + scoreText);
            start = end + 1;
        }

        return parsed;
    }

}
