package emulator;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts a MIDlet in MicroEmulator's Headless mode and works it as a user does: keys, soft
 * commands and a look at the screen. One MIDlet a JVM: surefire forks one for each test class.
 */
public final class Phone {
    private Phone() {
    }

    public static MIDlet start(String midletClass) {
        Headless.main(new String[] {"--appclassloader", "system", midletClass});
        return MIDletBridge.getCurrentMIDlet();
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    public static Displayable current() {
        return display().getCurrent();
    }

    /** Presses and releases a key on the current screen. */
    public static void press(int keyCode) {
        display().keyPressed(keyCode);
        display().keyReleased(keyCode);
    }

    /** Chooses the soft command with this label on the current screen. */
    public static void command(String label) throws Exception {
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        Displayable screen = current();
        Vector all = (Vector) commands.invoke(screen);
        for (int i = 0; i < all.size(); i++) {
            Command command = (Command) all.elementAt(i);
            if (command.getLabel().equals(label)) {
                display().commandAction(command, screen);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + screen);
    }

    /** Paints the current screen into an image of this size and returns its pixels. */
    public static int[] screen(int width, int height) {
        Image image = Image.createImage(width, height);
        display().paint(image.getGraphics());
        int[] pixels = new int[width * height];
        image.getRGB(pixels, 0, width, 0, 0, width, height);
        return pixels;
    }

    /** Waits up to the time given for the condition; true when it held. */
    public static boolean waitFor(Condition condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
        return true;
    }

    /** Threads of this class alive now. */
    public static int running(Class threadClass) {
        int n = 0;
        for (Iterator i = Thread.getAllStackTraces().keySet().iterator(); i.hasNext();) {
            if (threadClass.isInstance(i.next())) {
                n++;
            }
        }
        return n;
    }

    public interface Condition {
        boolean holds() throws Exception;
    }
}
