/*
 * Checks the high score rules and the resource reader. store writes one record of name:points;
 * pairs to the sc store, and save drives the entry form. The tests cover order, blank names, a
 * full table and reads that span the data files. The game starts once for the whole class.
 */
package adventurer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import emulator.Phone;

public class RulesTest {
    @BeforeClass
    public static void title() throws Exception {
        assertTrue(Play.title());
    }

    static void store(String scores) throws Exception {
        // Deleting first leaves exactly one record; a missing store throws, which is ignored.
        try {
            RecordStore.deleteRecordStore("sc");
        } catch (Exception e) {
            // none yet
        }
        RecordStore r = RecordStore.openRecordStore("sc", true);
        // The byte count matches length() for these ASCII strings.
        r.addRecord(scores.getBytes(), 0, scores.length());
        r.closeRecordStore();
    }

    /** Offers the score as the end of a game does, OK, the name, Save; back at a new title menu. */
    static void save(int score, String name) throws Exception {
        TitleScreen title = TitleScreen.instance;
        ScoreEntryForm form = new ScoreEntryForm();
        form.score = score;
        // Waits for this form to become current before OK is pressed.
        assertTrue(Play.shown(ScoreEntryForm.class));
        Phone.command("OK");
        assertTrue(Play.shown(TextBox.class));
        form.nameBox.setString(name);
        Phone.command("Save");
        assertTrue(Play.titleAgain(title));
    }

    @Test
    public void savedScoresStayHighestFirst() throws Exception {
        store("ann:50;bob:30;");
        // The colon and semicolon in the name come back as underscores, and 40 sorts between 50
        // and 30.
        save(40, "c:t;");
        Vector v = ScoreEntryForm.loadScores();
        assertEquals(3, v.size());
        assertTrue(((String) v.elementAt(1)).startsWith("c_t_."));
        Play.choose(2);
        assertTrue(Play.shown(ScoreMenu.class));
        List list = (List) Phone.current();
        String[] names = {"ann", "c_t_", "bob"};
        String[] points = {"50", "40", "30"};
        for (int i = 0; i < names.length; i++) {
            assertTrue(list.getString(i).startsWith(names[i] + "."));
            assertTrue(list.getString(i).endsWith("." + points[i]));
        }
        Phone.command("Exit");
        assertTrue(Play.back());
    }

    @Test
    public void anEmptyNameStoresNothing() throws Exception {
        store("ann:50;");
        // With a blank name, the record keeps only ann's entry.
        save(99, "  ");
        assertEquals(1, ScoreEntryForm.loadScores().size());
    }

    @Test
    public void tenScoresNoneLowerSkipTheEntry() throws Exception {
        // Nine entries leave a place free; the tenth fills the table with scores of 9.
        store("a:9;a:9;a:9;a:9;a:9;a:9;a:9;a:9;a:9;");
        assertFalse(ScoreEntryForm.missesTable());
        store("a:9;a:9;a:9;a:9;a:9;a:9;a:9;a:9;a:9;a:9;");
        assertTrue(ScoreEntryForm.missesTable());
    }

    @Test
    public void dataIsReadAcrossItsFiles() throws Exception {
        byte[] blob = new byte[8 * 4096];
        for (int i = 0; i < 8; i++) {
            // Files /0 to /7 hold 4096 bytes each, laid end to end into one 32768-byte blob.
            new DataInputStream(getClass().getResourceAsStream("/" + i)).readFully(blob, i * 4096, 4096);
        }
        // These reads cross file edges: 3149 + 5824 = 8973 runs to 14797, past 12288, and 28600 +
        // 200 passes 28672; 26445 is where level blocks begin.
        int[][] reads = {{0, 288}, {3149 + 5824, 5824}, {28600, 200}, {26445, 40}};
        for (int i = 0; i < reads.length; i++) {
            byte[] expected = new byte[reads[i][1]];
            System.arraycopy(blob, reads[i][0], expected, 0, expected.length);
            assertArrayEquals(expected, Game.instance.readResource(reads[i][0], reads[i][1]));
        }
    }
}
