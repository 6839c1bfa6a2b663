/*
 * After key 1, each time the enemy list is emptied one frame loads the next level file, from level
 * 2 to 5, and that level has one more enemy than its number. Once level 5 is empty, nothing
 * further loads.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class LevelsTest {

    @Test
    public void keyOneLoadsTheNextLevelOnceNoEnemyIsLeftUpToLevelFive() throws Exception {
        Game.start();
        // Key 1 is passed as a raw key code, not through a game action.
        Game.canvas.keyPressed(Canvas.KEY_NUM1);
        Game.step(1);
        assertEquals(10, GameCanvas.mapCols);
        for (int level = 2; level <= 5; ++level) {
            GameCanvas.enemies.removeAllElements();
            Game.step(1);
            DataInputStream map = Game.resource("/map0" + level + ".lvl");
            assertEquals(map.readByte(), GameCanvas.mapCols);
            assertEquals(map.readByte(), GameCanvas.mapRows);
            assertEquals(level + 1, GameCanvas.enemies.size());
        }
        byte[][] last = GameCanvas.mapData;
        GameCanvas.enemies.removeAllElements();
        Game.step(1);
        // assertSame compares array identity, so it proves that no new map was read.
        assertSame(last, GameCanvas.mapData);
    }
}
