package adventurer;

import java.lang.reflect.Field;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import emulator.Phone;

/** Works adventurer as a player does: keys held over game ticks, the screen painted as shown. */
final class Play {
    static final int UP = -1, DOWN = -2, SELECT = -6, PAUSE = -7;

    private Play() {
    }

    static DisplayAccess keys() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Holds a key for that many milliseconds (the game reads presses and releases on its ticks). */
    static void hold(int key, long millis) throws Exception {
        keys().keyPressed(key);
        Thread.sleep(millis);
        keys().keyReleased(key);
    }

    /** Paints the screen as the phone would (headless, nothing else paints); returns its pixels. */
    static int[] screen() {
        World.dirty = true;
        return Phone.screen(96, 65);
    }

    /** Waits for the condition, painting every 100 ms as the running game's repaints would. */
    static boolean until(final Phone.Condition c, long millis) throws Exception {
        final long[] painted = {0};
        return Phone.waitFor(new Phone.Condition() {
            public boolean holds() throws Exception {
                if (System.currentTimeMillis() - painted[0] > 100) {
                    painted[0] = System.currentTimeMillis();
                    Phone.screen(96, 65);
                }
                return c.holds();
            }
        }, millis);
    }

    static boolean menuWaits() {
        return TitleScreen.instance != null && TitleScreen.instance.state == TitleScreen.STATE_BLINK;
    }

    /** Starts the game; a digit key on the intro opens the title menu, which then waits. */
    static boolean title() throws Exception {
        Phone.start("adventurer.Game");
        return until(new Phone.Condition() {
            public boolean holds() {
                if (TitleScreen.instance == null) {
                    Phone.press('5');
                }
                return menuWaits();
            }
        }, 20000);
    }

    /** Waits for the title menu that replaces this one. */
    static boolean titleAgain(final TitleScreen old) throws Exception {
        return until(new Phone.Condition() {
            public boolean holds() {
                return TitleScreen.instance != old && menuWaits();
            }
        }, 20000);
    }

    /**
     * From the waiting menu, steps up (down when negative) that many items and takes the one
     * reached; from START: 1 OPTIONS, 2 SCORES, 3 HELP, 4 QUIT.
     */
    static void choose(int items) throws Exception {
        move(items);
        Phone.press(SELECT);
    }

    static void move(int items) throws Exception {
        for (int i = 0; i < Math.abs(items); i++) {
            Phone.press(items < 0 ? DOWN : UP);
            until(new Phone.Condition() {
                public boolean holds() {
                    return !menuWaits();
                }
            }, 2000);
            until(new Phone.Condition() {
                public boolean holds() {
                    return menuWaits();
                }
            }, 5000);
        }
    }

    static boolean standing() {
        return AdventureScreen.instance != null && Player.instance != null
                && Player.instance.state == Player.STATE_STAND && !Flasher.isRunning();
    }

    /** Takes START (that many items away), then waits past the loading bar until the player stands. */
    static boolean stage(int items) throws Exception {
        choose(items);
        return until(new Phone.Condition() {
            public boolean holds() {
                return standing();
            }
        }, 60000);
    }

    static boolean shown(final Class screen) throws Exception {
        return until(new Phone.Condition() {
            public boolean holds() {
                return screen.isInstance(Phone.current());
            }
        }, 10000);
    }

    /** Waits until the title menu shows and waits for a choice again. */
    static boolean back() throws Exception {
        return shown(GameScreen.class) && until(new Phone.Condition() {
            public boolean holds() {
                return menuWaits();
            }
        }, 10000);
    }

    /** The value of the object's private field of that name. */
    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Game loops alive now. */
    static int loops() {
        return Phone.running(Game.GameLoop.class);
    }
}
