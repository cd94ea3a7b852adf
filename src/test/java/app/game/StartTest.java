/*
 * Walks app.game from launch through the intro and menu into level 1, then checks that the player
 * moves under key input. The static helpers are shared with PlayTest. waitFor gives every wait a
 * 20 second limit, menuWaits means the menu is blinking, and playing means a player in state 3
 * with no loading under way.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import emulator.Phone;

public class StartTest {
    static final int LEFT = -3, RIGHT = -4, UP = -1, FIRE = -5;

    static boolean waitFor(Phone.Condition c) throws Exception {
        return Phone.waitFor(c, 20000);
    }

    static DisplayAccess keys() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static boolean menuWaits() {
        return MenuScreen.instance != null && MenuScreen.instance.state == MenuScreen.STATE_BLINKING;
    }

    static boolean playing() {
        return Player.instance != null && Player.instance.state == 3 && !LoadingThread.isLoading();
    }

    @Test
    public void titleMenuAndLevelOne() throws Exception {
        Phone.start("app.game.GameMidlet");
        // the title drops in, then "-PUSH KEY-" blinks
        assertTrue(waitFor(new Phone.Condition() {
            public boolean holds() {
                return IntroScreen.instance != null && IntroScreen.instance.isVisible();
            }
        }));
        assertTrue(waitFor(new Phone.Condition() {
            public boolean holds() {
                return !IntroScreen.instance.isVisible();
            }
        }));
        Phone.press('1');
        assertTrue(waitFor(new Phone.Condition() {
            public boolean holds() {
                return menuWaits();
            }
        }));
        // the menu fills the whole screen
        Board.dirty = true;
        int[] screen = Phone.screen(176, 208);
        // Index 176 * 208 - 1 is the bottom-right pixel of the painted image, and the masked
        // colour there must be 0x50.
        assertEquals(0x50, screen[176 * 208 - 1] & 0xffffff);

        // right to OPTIONS and left back to NEW GAME
        int[] moves = {RIGHT, LEFT};
        for (int i = 0; i < moves.length; i++) {
            Phone.press(moves[i]);
            // The short sleep lets the menu leave its blinking state first. Otherwise the wait
            // below could pass before the move is handled.
            Thread.sleep(100);
            assertTrue(waitFor(new Phone.Condition() {
                public boolean holds() {
                    return menuWaits();
                }
            }));
        }
        Phone.press(FIRE);
        assertTrue(waitFor(new Phone.Condition() {
            public boolean holds() {
                return playing();
            }
        }));
        assertEquals(0, Board.instance.stage);

        final int x = Player.instance.posX;
        // LEFT is held down, not just pressed once, until the player is at least 16 pixels left of
        // where he started.
        keys().keyPressed(LEFT);
        assertTrue(waitFor(new Phone.Condition() {
            public boolean holds() {
                return Player.instance.posX <= x - 16;
            }
        }));
        keys().keyReleased(LEFT);
        Phone.press(UP);
        // After UP, the player's y must drop below 176 - 40 = 136.
        assertTrue(waitFor(new Phone.Condition() {
            public boolean holds() {
                return Player.instance.posY < 176 - 40;
            }
        }));
    }
}
