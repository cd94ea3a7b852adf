package adventurer;

/** Game state list and associated logic */

public class GameStates
{
    public static final int STATE_INTRO = 1;
    public static final int STATE_TITLE = 2;
    public static final int STATE_NEW_GAME = 3;
    public static final int STATE_NEXT_STAGE = 4;

    /**
     * Loads and stages the objects for the entered state; setPhase returns its object, so the
     * result can go straight into the game loop.
     */
    public static void changeState(int state)
    {
        Game.GameLoop gameLoop = Game.instance.gameLoop;
        switch(state)
        {
            // Falls through into STATE_NEXT_STAGE so the freshly created objects are staged right after
            // their init.
            case STATE_NEW_GAME:
                World.instance.loadStage(0);              // init
                new AdventureScreen().setPhase(0);          // init
                new Player().setPhase(0);                   // init
                new Critter().setPhase(0);                  // init
            case STATE_NEXT_STAGE:
                // Skipped on the score path because the objects there were just created and have
                // never been staged.
                if(state != STATE_NEW_GAME)
                {
                    AdventureScreen.instance.setPhase(2);   // unstage
                    Player.instance.setPhase(2);            // unstage
                    Critter.instance.setPhase(2);           // unstage
                }
                World.instance.loadStage(3);              // stage
                gameLoop.add(AdventureScreen.instance.setPhase(1));// stage
                gameLoop.add(Player.instance.setPhase(1));  // stage
                gameLoop.add(Critter.instance.setPhase(1)); // stage
                // Blocks the calling thread until Flasher reports it is no longer running, and
                // only then requests garbage collection.
                while(Flasher.isRunning())
                    Thread.yield();
                System.gc();
                break;
            case STATE_TITLE:
                GameScreen.instance.setInputBlocked(false);
                World.instance.loadStage(1);  // release
                gameLoop.add(new TitleScreen().setPhase(0)  // init
                                              .setPhase(1)); // stage
                while(Flasher.isRunning())
                    Thread.yield();

                System.gc();
                break;
            case STATE_INTRO:
                // World is created once and reused on every later start.
                if(World.instance == null)
                    new World();
                World.instance.loadStage(2);              // reset
                gameLoop.add(new IntroScene().setPhase(0)   // init
                                             .setPhase(1) ); // stage
                break;

        }
    }

    /**
     * Unstages and releases what changeState staged for the same state value, e.g. STATE_TITLE
     * tears down the title screen.
     */
    public static void releaseState(int state)
    {
        switch(state)
        {
            case GameStates.STATE_NEW_GAME:
                AdventureScreen.instance.setPhase(2)    // unstage
                                        .setPhase(3);   // release
                Player.instance.setPhase(2)             // unstage
                               .setPhase(3);            // release
                Critter.instance.setPhase(2)            // unstage
                                .setPhase(3);           // release
                break;
            case GameStates.STATE_INTRO:
                IntroScene.instance.setPhase(2)         // unstage
                                   .setPhase(3);        // release
                break;
            case GameStates.STATE_TITLE:
                TitleScreen.instance.setPhase(2)        // unstage
                                    .setPhase(3);       // release
        }
    }
}
