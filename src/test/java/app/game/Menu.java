package app.game;

import emulator.Phone;

/** Works app.game from its start to its menu, as a player does. */
final class Menu {
    static final int LEFT = -3, RIGHT = -4, UP = -1, FIRE = -5;

    private Menu() {
    }

    /** Starts the game and opens the menu with a key; returns once the menu waits for a choice. */
    static void open() throws Exception {
        Phone.start("app.game.GameMidlet");
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                if (MenuScreen.instance == null) {
                    Phone.press('1');
                }
                return ready();
            }
        }, 20000);
    }

    static boolean ready() {
        return MenuScreen.instance != null && MenuScreen.instance.state == MenuScreen.STATE_BLINKING;
    }

    /**
     * Moves right (left when negative) by that many items and takes the one reached; from the
     * first menu's NEW GAME: 1 OPTIONS, 2 SCORES, 3 ABOUT, 4 EXIT.
     */
    static void choose(int moves) throws Exception {
        move(moves);
        Phone.press(FIRE);
    }

    static void move(int moves) throws Exception {
        for (int i = 0; i < Math.abs(moves); i++) {
            Phone.press(moves < 0 ? LEFT : RIGHT);
            Phone.waitFor(new Phone.Condition() {
                public boolean holds() {
                    return !ready();
                }
            }, 2000);
            waitReady();
        }
    }

    static boolean waitReady() throws Exception {
        return Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return ready();
            }
        }, 10000);
    }

    /** Waits for the menu that replaces this one (score entry closes into a new menu). */
    static boolean waitNewMenu(final MenuScreen old) throws Exception {
        return Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return MenuScreen.instance != old && ready();
            }
        }, 20000);
    }

    static boolean waitShown(final Class screen) throws Exception {
        return Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return screen.isInstance(Phone.current());
            }
        }, 10000);
    }

    /** Game loops alive now. */
    static int loops() {
        return Phone.running(GameMidlet.GameLoop.class);
    }
}
