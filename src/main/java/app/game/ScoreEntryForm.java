/*
 * Asks at game end whether to save the score, collects a name, and stores the high-score table in
 * the adv_score record store. The table is kept as one record of name:score; pairs. loadScores
 * turns it into display strings padded with dots. Saving inserts the new entry in descending
 * order, turns the padded strings back into pairs and rewrites the store. missesTable lets callers
 * skip the form when the score would not make the table. Cancel and Save both return to the game
 * canvas and restart.
 */
package app.game;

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

public class ScoreEntryForm extends Form implements CommandListener  
{
    static String fileName = "score.bin";
    
    int finalScore = 0;

	Command okCommand = new Command("OK", Command.OK, 1);
	Command cancelCommand = new Command("Cancel", Command.EXIT, 1);

	TextBox nameBox = new TextBox("Entret you name", "", 15, TextField.ANY);
    Command saveCommand = new Command("Save", Command.OK, 1);
	    
    StringItem scoreItem;
    StringItem questionItem;
 
    public ScoreEntryForm() 
    {
        super("Enter Score");
        // The score is captured once here, and that value is what gets shown and saved.
        finalScore = Playfield.instance.getScore();
        setCommandListener(this);
        
        try
        {
        	buildForm();
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
        
        Display.getDisplay(MainMidlet.instance).setCurrent(this);
    }
    
    private void buildForm() throws Exception
    {
    	final String finalNoteString = "Save the score ?";
        questionItem = new StringItem("", finalNoteString);
        scoreItem = new StringItem("", "You score: " + finalScore);
            
        addCommand(okCommand);
        addCommand(cancelCommand);
                
		append(scoreItem);
        append(questionItem);
        
    	nameBox.addCommand(saveCommand);
        nameBox.setCommandListener(this);
    }
   
    public void commandAction(Command c, Displayable d) 
    {
        // Commands are matched by their label text. OK only opens the name box, while Save and
        // Cancel also reach the return step at the end.
        if(c.getLabel().equals("OK"))
            Display.getDisplay(MainMidlet.instance).setCurrent(nameBox);
        else if(c.getLabel().equals("Save"))
        {
            //SAVE
            String data = nameBox.getString();
            if(data != null)
            {
				data = data.trim();
				// Dots are replaced because loadScores uses them as padding and the parsers split
				// on them; colons and semicolons are the record separators.
				data = data.replace('.', '_');
				data = data.replace(':', '_');
				data = data.replace(';', '_');

				int dataLength = data.length();

				if(dataLength != 0)
				{
					try 
					{
						// The name is cut to six characters: "  a.b:c;defgh " becomes "a_b_c_",
						// stored as "a_b_c_:1200;" for a score of 1200.
						data = new StringBuffer().append(data.substring(
								0, dataLength > 6 ? 6 : dataLength)).append(":")
								.append(finalScore).append(";").toString();
						Vector scores = loadScores();

						// recalculate position
						int pos = 0;
						Enumeration entries = scores.elements();

						while (entries.hasMoreElements()) 
						{
							String score = (String) entries.nextElement();
							// Loaded entries carry the score after their last padding dot.
							int scoreInt = Integer.parseInt(score.substring(score.lastIndexOf('.') + 1));

							// The table is kept highest first, and a tie puts the new entry above
							// the old one; with scores 900, 500, 300 and a new 500, pos is 1.
							if (finalScore >= scoreInt)
								break;

							pos++;
						}

						scores.insertElementAt(data, pos);
						StringBuffer toSave = new StringBuffer();

						// serialize
						for (entries = scores.elements(); entries.hasMoreElements();) 
						{
							String record = (String) entries.nextElement();

							// Loaded entries are split at the first and last dot back into
							// name:score; form. The new entry has no dot and is already in that
							// form.
							if (record.indexOf('.') > 0) 
							{
								toSave.append(record.substring(0, record.indexOf('.')));
								toSave.append(":");
								toSave.append(record.substring(record.lastIndexOf('.') + 1));
								toSave.append(";");
							} 
							else 
								toSave.append(record);
						}

						byte[] scoresByte = toSave.toString().getBytes();
						
						try
						{
							// Deleting the store first leaves it with exactly one record; the
							// error raised when it does not exist yet is ignored.
							RecordStore.deleteRecordStore("adv_score");
						} catch (Exception e)
						{
						}
						
						RecordStore rs = RecordStore.openRecordStore("adv_score", true);
						rs.addRecord(scoresByte, 0, scoresByte.length);
						rs.closeRecordStore();

                    } catch (Exception ex) {
                        System.out.println(ex);
                    }
                }
            }
        }
        
		if (c.getLabel().equals("Cancel") || c.getLabel().equals("Save"))
		{
			Display.getDisplay(MainMidlet.instance).setCurrent(GameCanvas.instance);
			new LoadingThread(5000).start();
			MainMidlet.instance.restartLevel(2);
		}
    }
    
    public static boolean missesTable()
    {
    	int lowest = Integer.MAX_VALUE;
        Vector v = loadScores();
        
        for(Enumeration e = v.elements(); e.hasMoreElements();)
        {
            String item = (String)e.nextElement();
            int t = Integer.parseInt(item.substring(item.lastIndexOf('.')+1));
            
            if(lowest > t)
                lowest = t;
        }

        // true when the table is full and the score does not beat its lowest entry
        return v.size() >= 10 && lowest >= Playfield.instance.getScore();
    }
    
    public static Vector loadScores()
    {
    	byte[] data = null;
    	
    	try
        {
        	RecordStore rs = RecordStore.openRecordStore("adv_score", true);
        	RecordEnumeration record = rs.enumerateRecords(null, null, false);
        	
        	// Only the first record is read.
        	if(record.hasNextElement())
        		data = record.nextRecord();
        	
        	rs.closeRecordStore();
        }
    	catch(Exception e)
    	{
    		return new Vector();
    	}
    	
    	if(data == null)
    		return new Vector();
    	
        String scoreData = new String(data);
        int start = 0, stop = 0;
        
        Font f = Font.getDefaultFont();
        
        Vector vec = new Vector();
        
        // Each pass takes one name:score; pair; the loop ends once the last ';' reaches the end of
        // the text.
        while(stop + 1 < scoreData.length()) 
        {
            stop = scoreData.indexOf(";", start);
            int sepIndex = scoreData.indexOf(":", start);
            
            String name = scoreData.substring(start, sepIndex);
            String score = scoreData.substring(sepIndex + 1, stop);
            
            // While name plus score is no wider than 120 pixels in the default font, dots are
            // added. This lines up the scores and leaves the dots that the parsers split on.
            while(f.stringWidth(name + score) <= 120)
                name += ".";
            
            vec.addElement(name + score);
            //skipping ; 
            start = stop + 1;
        }
        
        return vec;
    }

}
