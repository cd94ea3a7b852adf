package adventurer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

import emulator.Phone;

public class MenuTest {
    /** The chosen item's label stands shown at the top left while its screen is open. */
    static void headerShown() throws Exception {
        TitleScreen title = TitleScreen.instance;
        Sprite item = ((Sprite[]) Play.field(title, "sprites"))[((Integer) Play.field(title, "selectedIndex")).intValue()];
        assertTrue(item.isDone());
        assertEquals(0, item.getX());
        assertEquals(0, item.getY());
    }

    /** Opens the screen of the item that many steps up, checks the loop rests, and exits back. */
    static void openAndExit(int items, Class screen) throws Exception {
        Play.choose(items);
        assertTrue(Play.shown(screen));
        Thread.sleep(300);
        headerShown();
        assertEquals(0, Play.loops());
        Phone.command("Exit");
        assertTrue(Play.back());
        // one loop again: the menu animates at its normal speed
        assertEquals(1, Play.loops());
    }

    @Test
    public void optionsScoresAndHelpOpenAndReturn() throws Exception {
        assertTrue(Play.title());
        openAndExit(1, OptionsMenu.class);
        openAndExit(1, ScoreMenu.class);
        Play.choose(1);
        assertTrue(Play.shown(HelpForm.class));
        headerShown();
        String help = ((StringItem) ((Form) Phone.current()).get(0)).getText();
        assertTrue(help.indexOf("4 left, 6 right, 2 up") >= 0);
        assertTrue(help.indexOf("Right soft key: pause. #: exit") >= 0);
        Phone.command("Exit");
        assertTrue(Play.back());
        assertEquals(1, Play.loops());
    }
}
