/*
 * Runs a scene switch off the caller's thread: it waits for the old loop to end, builds a new loop
 * and render list, and calls Scenes.switchScene before starting the loop.
 */
package app.game;

class StateThread extends Thread {

    private final GameMidlet midlet;
    private final int state;

    StateThread(GameMidlet midlet, int state) {
        this.midlet = midlet;
        this.state = state;
    }

    public void run() {
        try {
            if (midlet.gameLoop != null) {
                midlet.gameLoop.join();
            }

            midlet.gameLoop = new GameMidlet.GameLoop(midlet);
            midlet.screen = new RenderList();

            Scenes.switchScene(state);

            if (midlet.gameLoop != null) {
                midlet.gameLoop.start();
            }
        } catch (Exception e) {
        }
    }
}
