/*
 * Maps numbered actions to scene changes. navigate sets GameCanvas.position and the Stage state,
 * then hands configured scenes to the MidLet's scene manager. After showing the play scene or the
 * stage scenes, it waits until LoadingThread reports that loading is done. preload configures
 * already existing scenes, using the same numbering, with the values 2 and 3. The reset action
 * creates three stage scenes and then continues into the load action.
 */
package app.menu;

public class Router {
    public static final int ACTION_START = 1;
    public static final int ACTION_OPTIONS = 2;
    public static final int ACTION_RESET = 3;
    public static final int ACTION_LOAD = 4;

    /**
     * Values other than the four constants do nothing.
     */
    public static void navigate(int action) {
        final MainMidlet.SceneManager SceneManager = MainMidlet.instance.sceneManager;
        switch (action) {
            case ACTION_START:
                OptionsMenu.loadOptions();
                GameCanvas.position = 0;
                // Only this case creates the Stage; the other cases dereference Stage.instance
                // directly, so they depend on it already existing.
                if (Stage.instance == null)
                    new Stage();
                Stage.instance.setState(2);
                SceneManager.show(new MenuScene().configure(0).configure(1));
                break;
            case ACTION_OPTIONS:
                GameCanvas.position = 80;
                GameCanvas.canvas.setPaused(false);
                Stage.instance.setState(1);
                System.gc();
                SceneManager.show(new PlayScene().configure(0).configure(1));
                // The calling thread spins, yielding, until LoadingThread clears its flag, so this
                // call does not return while loading is in progress.
                while(LoadingThread.isLoading())
                	Thread.yield();
                System.gc();
                break;
            case ACTION_RESET:
                GameCanvas.position = 279172;
                Stage.instance.setState(0);
                new StageOneScene().configure(0);
                new StageTwoScene().configure(0);
                new StageThreeScene().configure(0);
                // falls through to load the freshly created stages
            case ACTION_LOAD:
                // On a plain load the existing stage scenes get configure(2) first; reset skips
                // this because it has just built and configured new ones.
                if(action != ACTION_RESET){
                	StageOneScene.stageOne.configure(2);
                	StageTwoScene.stageTwo.configure(2);
                	StageThreeScene.stageThree.configure(2);
        		}
                Stage.instance.setState(3);
                SceneManager.show(StageOneScene.stageOne.configure(1));
                SceneManager.show(StageTwoScene.stageTwo.configure(1));
                SceneManager.show(StageThreeScene.stageThree.configure(1));
                while(LoadingThread.isLoading())
                	Thread.yield();
                break;
        }
    }

    /**
     * Cases 1 to 3 match ACTION_START, ACTION_OPTIONS and ACTION_RESET; any other value, including
     * 4, does nothing.
     */
    public static void preload(int action) {
    	switch (action) {
    		case 1:
    			MenuScene.menu.configure(2).configure(3);
    			System.gc();
    			break;
    		case 2:
    			PlayScene.cl.configure(2).configure(3);
    			System.gc();
    			break;
    		case 3:
    			StageOneScene.stageOne.configure(2).configure(3);
    			StageTwoScene.stageTwo.configure(2).configure(3);
    			StageThreeScene.stageThree.configure(2).configure(3);
    			break;
    	}
    }
}
