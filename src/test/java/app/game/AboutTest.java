/*
 * Opens the menu and takes ABOUT, three moves right of NEW GAME. It checks that the form's first
 * item shows the bytes loaded from resource "/1" and is not blank. Back must return to a ready
 * menu with exactly one game loop thread alive.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.StringItem;

import org.junit.Test;

import emulator.Phone;

public class AboutTest {
    @Test
    public void aboutShowsTheTextAndBackReturnsToTheMenu() throws Exception {
        Menu.open();
        Menu.choose(3);
        assertTrue(Menu.waitShown(AboutForm.class));
        String text = ((StringItem) ((AboutForm) Phone.current()).get(0)).getText();
        assertEquals(new String(GameMidlet.instance.loadBytes("/1", 552L)), text);
        assertTrue(text.trim().length() > 0);

        Phone.command("Back");
        assertTrue(Menu.waitShown(GameCanvas.class));
        assertTrue(Menu.waitReady());
        Thread.sleep(500);
        assertEquals(1, Menu.loops());
    }
}
