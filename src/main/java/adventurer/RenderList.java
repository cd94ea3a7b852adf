package adventurer;

import com.nokia.mid.ui.DirectGraphics;

import java.util.Vector;

/**
 * Keeps two ordered lists of Renderable objects and draws both on each renderAll call: first the
 * foreground list, then the background list, so background entries paint over foreground ones.
 * Within a list, index 0 is painted first.
 */
public class RenderList
{
    private Vector foreground = new Vector();
    private Vector background = new Vector();

    /** adds sprite somewhere to the list */
    public void insertAt(Renderable s, int index)
    {
        foreground.insertElementAt(s, index);
    }

    /** adds sprite to the foreground list */
    public void addForeground(Renderable s)
    {
        foreground.addElement(s);
    }

    /** adds sprite to the background list */
    public void addBackground(Renderable s)
    {
        background.addElement(s);
    }

    public void renderAll(DirectGraphics gr)
    {
        int i;
        for(i = 0; i < foreground.size(); i++)
            ((Renderable)foreground.elementAt(i)).render(gr);
        // The size is re-read on every iteration. An entry that removes itself while rendering, as
        // DissolveEffect does, shifts the next entry into its slot.
        if(background.size() > 0)
            for(i = 0; i < background.size(); i++)
                ((Renderable)background.elementAt(i)).render(gr);

    }

    public void removeForeground(Renderable r)
    {
        foreground.removeElement(r);
    }

    public void removeBackground(Renderable r)
    {
        background.removeElement(r);
    }


}
