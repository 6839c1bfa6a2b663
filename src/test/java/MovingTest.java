import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MovingTest {

    @Test
    public void theTankTurnsThenMovesATileUntilAWallOrTheEdge() throws Exception {
        Game.start();
        GameCanvas.enemies.removeAllElements();
        // The player starts at column 4, row 10 facing up; bricks stand at columns 1 and 2.
        Game.press(Canvas.LEFT);
        Game.step(1);
        // Turning goes half a unit a frame: one frame gives 15.5, and eight frames give 12.
        assertEquals(15.5f, PlayerTank.direction, 0f);
        Game.step(7);
        assertEquals(12f, PlayerTank.direction, 0f);
        assertEquals(4, PlayerTank.cellX);
        Game.step(1);
        // The cell ahead is reserved as 101 before the tank enters it.
        assertEquals(101, GameCanvas.mapData[10][3]);
        // On arrival the old cell is cleared and the new one holds 100.
        Game.step(11);
        assertEquals(3, PlayerTank.cellX);
        assertEquals(100, GameCanvas.mapData[10][3]);
        assertEquals(0, GameCanvas.mapData[10][4]);
        Game.step(30);
        assertEquals(3, PlayerTank.cellX);
        // The brick at column 2 stops the tank at 3 * 24 = 72.
        assertEquals(72, PlayerTank.worldX);
        Game.release(Canvas.LEFT);

        Game.press(Canvas.DOWN);
        Game.step(100);
        assertEquals(GameCanvas.mapRows - 1, PlayerTank.cellY);
        // The bottom row, 12, is at 12 * 24 = 288.
        assertEquals(12 * 24, PlayerTank.worldY);
        // The map is 240 by 312 on a 176 by 220 screen: the camera stops at its left and bottom.
        assertEquals(0f, GameCanvas.cameraX, 0f);
        assertEquals(220 - 312, GameCanvas.cameraY, 0f);
    }
}
