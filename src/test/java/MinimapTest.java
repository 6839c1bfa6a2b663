import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MinimapTest {

    @Test
    public void poundShowsTheMinimapAtTheTopRightAndHidesItAgain() throws Exception {
        Game.start();
        // Two pixels a cell: the player's start, column 4 and row 10, and an empty cell below it.
        int left = GameCanvas.screenWidth - GameCanvas.mapCols * 2;
        Game.canvas.keyPressed(Canvas.KEY_POUND);
        Game.step(1);
        // Row 10 at two pixels a row gives y 20, so the minimap's top is at y 0.
        assertEquals(0xff00ff00, Game.pixel(left + 8, 20));
        assertEquals(0xff788200, Game.pixel(left + 8, 22));
        // A second press hides the minimap.
        Game.canvas.keyPressed(Canvas.KEY_POUND);
        Game.step(1);
        assertTrue(Game.pixel(left + 8, 22) != 0xff788200);
    }
}
