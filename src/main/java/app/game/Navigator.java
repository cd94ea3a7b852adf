/*
 * Switches the game between its menu, score, play and pause stages, all through static methods.
 * enterStage sets the fade level and Playfield mode, creates or reuses the stage's actors, and
 * hands them to the game thread. Actors are entered with changeState(0) then (1). releaseStage
 * sends changeState(2) then (3). The score and play stages spin on Thread.yield until
 * LoadingThread stops loading.
 */
package app.game;

public class Navigator {
    public static final int STAGE_MENU = 1;
    public static final int STAGE_SCORE = 2;
    public static final int STAGE_GAME = 3;
    public static final int STAGE_PAUSE = 4;

    public static void enterStage(int stage) {
        MainMidlet.GameThread game = MainMidlet.instance.gameThread;

        switch (stage) {
            case STAGE_MENU:
                GameCanvas.fadeLevel = 0;
                // The Playfield is created only here. Every other stage uses Playfield.instance
                // directly, so the menu stage must be entered first.
                if (Playfield.instance == null) {
                    new Playfield();
                }
                Playfield.instance.setMode(Playfield.MODE_PLAY);
                game.addActor(new StartScreen().changeState(0).changeState(1));
                break;
            case STAGE_SCORE:
                GameCanvas.fadeLevel = 80;
                GameCanvas.instance.setKeysLocked(false);
                Playfield.instance.setMode(Playfield.MODE_RESET);
                System.gc();
                game.addActor(new MenuScreen().changeState(0).changeState(1));
                // This busy-waits on the calling thread until the loader clears its static flag.
                while (LoadingThread.isLoading()) {
                    Thread.yield();
                }
                System.gc();
                break;
            case STAGE_GAME:
                GameCanvas.fadeLevel = 279172;
                Playfield.instance.setMode(Playfield.MODE_INIT);
                new GameScene().changeState(0);
                new Player().changeState(0);
                new Level().changeState(0);
            // STAGE_GAME falls through into this case. New actors skip state 2 through the check
            // below. Resuming from pause first sends state 2 to the existing instances, then both
            // paths set MODE_END and re-add the actors with state 1.
            case STAGE_PAUSE:
                if (stage != STAGE_GAME) {
                    GameScene.instance.changeState(2);
                    Player.instance.changeState(2);
                    Level.current.changeState(2);
                }

                Playfield.instance.setMode(Playfield.MODE_END);
                game.addActor(GameScene.instance.changeState(1));
                game.addActor(Player.instance.changeState(1));
                game.addActor(Level.current.changeState(1));

                while (LoadingThread.isLoading()) {
                    Thread.yield();
                }
                break;
        }
    }

    public static void releaseStage(int stage) {
        switch (stage) {
            case STAGE_MENU:
                StartScreen.instance.changeState(2).changeState(3);
                System.gc();
                break;
            case STAGE_SCORE:
                MenuScreen.instance.changeState(2).changeState(3);
                System.gc();
                break;
            // Unlike the other two stages, releasing play does not request garbage collection.
            case STAGE_GAME:
                GameScene.instance.changeState(2).changeState(3);
                Player.instance.changeState(2).changeState(3);
                Level.current.changeState(2).changeState(3);
                break;
        }
    }
}
