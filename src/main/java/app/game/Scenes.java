package app.game;

public class Scenes {
   public static final int SCENE_MENU = 1;
   public static final int SCENE_INTRO = 2;
   public static final int SCENE_RESET = 3;
   public static final int SCENE_PLAY = 4;

   public static void switchScene(int scene) {
      Game.ScreenHost host = Game.instance.display;
      switch(scene) {
      case 1:
         OptionsMenu.loadSettings();
         // The progress values here are markers that other code reads to follow scene switching.
         Display2.progress = 0;
         if (Board.instance == null) {
            new Board();
         }

         Board.instance.setState(2);
         host.showScreen((new IntroScreen()).transition(0).transition(1));
         break;
      case 2:
         Display2.progress = 80;
         Display2.canvas.setPaintEnabled(false);
         Board.instance.setState(1);
         System.gc();
         host.showScreen((new MenuScreen()).transition(0).transition(1));

         // Waits for background delay work to finish before the collector runs again.
         while(DelayThread.isPending()) {
            Thread.yield();
         }

         System.gc();
         break;
      case 3:
         Display2.progress = 279172;
         Board.instance.setState(0);
         (new GameScreen()).transition(0);
         (new Player()).transition(0);
         (new Hud()).transition(0);
      // Scene 3 creates fresh play screens and falls through; scene 4 instead restarts the
      // existing ones with transition(2).
      case 4:
         if (scene != 3) {
            GameScreen.instance.transition(2);
            Player.instance.transition(2);
            Hud.instance.transition(2);
         }

         Board.instance.setState(3);
         host.showScreen(GameScreen.instance.transition(1));
         host.showScreen(Player.instance.transition(1));
         host.showScreen(Hud.instance.transition(1));

         while(DelayThread.isPending()) {
            Thread.yield();
         }
      default:
      }
   }

   public static void preloadScene(int scene) {
      switch(scene) {
      case 1:
         IntroScreen.instance.transition(2).transition(3);
         System.gc();
         break;
      case 2:
         MenuScreen.instance.transition(2).transition(3);
         System.gc();
         break;
      case 3:
         GameScreen.instance.transition(2).transition(3);
         Player.instance.transition(2).transition(3);
         Hud.instance.transition(2).transition(3);
      }

   }
}
