/*
 * Switches between scene groups through static calls that set GameCanvas.fadeLevel and the Board
 * state, build the scene objects and queue them on the game loop. Each queued object is the result
 * of chained changeState calls. Scenes 3 and 4 share the play setup: 3 builds new play scenes, and
 * 4 restarts the existing ones. releaseScene tears scenes down with changeState(2) followed by
 * changeState(3).
 */
package app.game;

public class Scenes {
   public static final int SCENE_INTRO = 1;
   public static final int SCENE_MENU = 2;
   public static final int SCENE_RESET = 3;
   public static final int SCENE_PLAY = 4;

   public static void switchScene(int scene) {
      GameMidlet.GameLoop host = GameMidlet.instance.gameLoop;
      switch(scene) {
      case 1:
         OptionsMenu.loadSettings();
         GameCanvas.fadeLevel = 0;
         // The Board is created only once and reused on later intro switches.
         if (Board.instance == null) {
            new Board();
         }

         Board.instance.setState(2);
         // changeState returns a Scene, so the object returned by changeState(1) is what gets
         // queued.
         host.addPending((new IntroScreen()).changeState(0).changeState(1));
         break;
      case 2:
         GameCanvas.fadeLevel = 80;
         GameCanvas.instance.setKeysLocked(false);
         Board.instance.setState(1);
         System.gc();
         host.addPending((new MenuScreen()).changeState(0).changeState(1));

         // Busy-waits with yields until loading finishes, so the following gc runs after loading.
         while(LoadingThread.isLoading()) {
            Thread.yield();
         }

         System.gc();
         break;
      case 3:
         GameCanvas.fadeLevel = 279172;
         Board.instance.setState(0);
         (new GameScreen()).changeState(0);
         (new Player()).changeState(0);
         (new SpriteScene()).changeState(0);
      // Scene 3 creates fresh play screens and falls through; scene 4 instead restarts the
      // existing ones with changeState(2).
      case 4:
         // Skipped when falling through from scene 3, whose screens were just created.
         if (scene != 3) {
            GameScreen.instance.changeState(2);
            Player.instance.changeState(2);
            SpriteScene.instance.changeState(2);
         }

         Board.instance.setState(3);
         host.addPending(GameScreen.instance.changeState(1));
         host.addPending(Player.instance.changeState(1));
         host.addPending(SpriteScene.instance.changeState(1));

         // Scenes 3 and 4 wait for loading too, but without the extra gc.
         while(LoadingThread.isLoading()) {
            Thread.yield();
         }
      default:
      }
   }

   public static void releaseScene(int scene) {
      switch(scene) {
      // Only values 1 to 3 are released; any other value does nothing.
      case 1:
         IntroScreen.instance.changeState(2).changeState(3);
         System.gc();
         break;
      case 2:
         MenuScreen.instance.changeState(2).changeState(3);
         System.gc();
         break;
      case 3:
         GameScreen.instance.changeState(2).changeState(3);
         Player.instance.changeState(2).changeState(3);
         SpriteScene.instance.changeState(2).changeState(3);
      }

   }
}
