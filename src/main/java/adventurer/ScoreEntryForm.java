package adventurer;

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

/**
 * Asks whether to save the final score and, on OK, opens a name box. Save stores the name and
 * score in the record store "sc", and both Cancel and Save return to the game screen and the title
 * state. Scores are kept as one record of "name:score;" entries, highest first. loadScores parses
 * that record into dot-padded display strings, which ScoreMenu lists and missesTable checks.
 * Saving turns those strings back into the record form.
 */
public class ScoreEntryForm extends Form implements CommandListener {
	
	int score = 0;
	Command okCommand = new Command("OK", Command.OK, 1);
	Command cancelCommand = new Command("Cancel", Command.EXIT, 1);
	TextBox nameBox = new TextBox("Enter you name", "", 15, TextField.ANY);
	Command saveCommand = new Command("Save", Command.SCREEN, 1);
 	StringItem scoreLabel, promptLabel;
	
	public ScoreEntryForm() {
		super("Enter Score");
		// The score is fixed when the form is built, so later changes in World do not reach the
		// label or the saved entry.
		score = World.instance.getScore();
		setCommandListener(this);
		
			try {
				buildForm();	
	
		} catch (Exception e) {
			e.printStackTrace();
		}
		Display.getDisplay(Game.instance).setCurrent(this);
		
	}
	
	private void buildForm() throws Exception {
		
		promptLabel = new StringItem("", "Save the score ?");

		scoreLabel = new StringItem("", "You score: " + score);
		addCommand(okCommand);
		addCommand(cancelCommand);
		append(scoreLabel);
		append(promptLabel);
		
		nameBox.addCommand(saveCommand);		
		nameBox.setCommandListener(this);
	}
	
	public void commandAction(Command c, Displayable s) {
		
		// Commands are told apart by their label, so changing a Command's label changes which
		// branch runs.
		if (c.getLabel().equals("OK")) 
			Display.getDisplay(Game.instance).setCurrent(nameBox);
		else
			if (c.getLabel().equals("Save")) {
				String text = nameBox.getString();
				if (text != null) {
					// Dots, colons and semicolons become underscores, because ':' and ';' delimit
					// stored entries and '.' is the padding that loadScores adds. For example, "
					// Al.ex " becomes "Al_ex".
					text = text.trim();
					text = text.replace('.', '_');
					text = text.replace(':', '_');
					text = text.replace(';', '_');					
							
					int length = text.length();
					if (length != 0) {
						                      
						try {
							
														
							// Names are cut to six characters, so "Alexander" with a score of 120
							// is stored as "Alexan:120;".
							text = text.substring(0, (length > 6) ? 6 : length) + ":" + score + ";";
						
							Vector v = loadScores();
							int index = 0;
							
							Enumeration enumeration = v.elements();
							
							while (enumeration.hasMoreElements()) {
								String element = (String)enumeration.nextElement();
								int elScore = Integer.parseInt(
										element.substring(element.lastIndexOf('.')+1));
								// Each stored score is read after the last padding dot. The new
								// entry goes before the first entry it equals or beats, so the
								// newest comes first among ties. For example, with stored scores
								// 300, 120 and 90, a new 120 gets index 1.
								if (score >= elScore) {
									break;
								}
								index++;
							}
						
							v.insertElementAt(text, index);

							 
							StringBuffer temp = new StringBuffer();	            					
							
							enumeration = v.elements();
						
							while (enumeration.hasMoreElements()) {
								String element = (String)enumeration.nextElement();	
								// Loaded entries are padded, so the name is the part before the
								// first dot and the score the part after the last one. The new
								// entry holds no dot and is already in record form, so it is
								// appended unchanged.
								if (element.indexOf('.')>0)
									temp.append(element.substring(0, element.indexOf('.'))).append(":").
										append(element.substring(element.lastIndexOf('.')+1)).append(";");
								else 
									temp.append(element);
							}
	
							byte[] bs = temp.toString().getBytes();
							try {
								// Deleting and recreating the store leaves exactly one record,
								// which is all that loadScores reads. The exception thrown when
								// the store does not exist yet is ignored.
								RecordStore.deleteRecordStore("sc");
							} catch (Exception e) {
							}
							RecordStore r = RecordStore.openRecordStore("sc", true);
							r.addRecord(bs, 0, bs.length);
							r.closeRecordStore();
							
						
							
						} catch (Exception ex) {
						}	
					}
				}
			}

		
		// OK does not leave the form here. An empty name on Save still returns to the title
		// without storing anything.
		if (c.getLabel().equals("Cancel") || c.getLabel().equals("Save")) {
			Display.getDisplay(Game.instance).setCurrent(GameScreen.instance);
			new Flasher(5000).start();
			Game.instance.changeState(GameStates.STATE_TITLE);
		}
		
	}
	
	/**
	 * Returns true when the table already holds at least ten entries and none
	 * of them is lower than the current score.
	 */
	public static boolean missesTable() {
		int min = Integer.MAX_VALUE;
		Vector v = loadScores();
		
		Enumeration enumeration = v.elements();
		
		while (enumeration.hasMoreElements()) {
			String element = (String)enumeration.nextElement();
			int elementScore = Integer.parseInt(
					element.substring(element.lastIndexOf('.')+1));
			if (min > elementScore)
				min = elementScore;
		}
		
		return v.size() >= 10 && min >= World.instance.getScore();

	}
	

	public static Vector loadScores() {
		
		Vector v = new Vector();
		byte[] record = null;
		try {						
			RecordStore r = RecordStore.openRecordStore("sc", true);
			RecordEnumeration enumeration = r.enumerateRecords(null, null, false);					
			// Only the first record is read. A missing store is created empty, and a failure or an
			// empty store gives an empty list.
			if (enumeration.hasNextElement()) {
				   record = enumeration.nextRecord();				
			}
			r.closeRecordStore();
		} catch (Exception e) {
			return v;
		}
		
		if (record == null)
			return v;

		String score = new String(record);
		
		int start =0, end = 0;
		
		Font font = Font.getDefaultFont();
		
		// Each pass takes one "name:points;" segment. The loop stops once the last ';' found is
		// the final character.
		while (end+1 < score.length()) {
		
			end = score.indexOf(";", start);

			int divider = score.indexOf(":", start);
		
			String name = score.substring(start, divider);
			String points = score.substring(divider+1, end);
			// Dots are added until the default font's width of name plus points passes 84 pixels,
			// so the scores line up on the right of a list, as in "Bob", then dots, then "50".
			while (font.stringWidth(name + points) <= 84)
				name = name + '.';
		
			v.addElement(name + points);
		
			start = end + 1;
		}
		

		return v;
		
	}
	
}
