/*
 * Something the render list draws each frame and can query for completion.
 */
package adventurer;

import com.nokia.mid.ui.DirectGraphics;

public interface Renderable
{
    void render(DirectGraphics gr);

    boolean isDone();

}
