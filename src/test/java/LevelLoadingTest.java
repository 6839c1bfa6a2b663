/*
 * Reads level one's map file directly and checks each cell against the loaded level. The file
 * holds a column byte, a row byte, then one byte per cell, row by row.
 */
import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;

import org.junit.Test;

public class LevelLoadingTest {

    @Test
    public void levelOneTakesItsWallsThePlayerAndTheEnemiesFromItsMap() throws Exception {
        Game.start();
        DataInputStream map = Game.resource("/map01.lvl");
        int cols = map.readByte();
        int rows = map.readByte();
        assertEquals(cols, GameCanvas.mapCols);
        assertEquals(rows, GameCanvas.mapRows);
        int enemies = 0;
        for (int row = 0; row < rows; ++row) {
            for (int col = 0; col < cols; ++col) {
                int cell = map.readByte();
                // The wall layer keeps values 0 to 4 as they are and holds 0 for anything above 4.
                assertEquals(cell > 4 ? 0 : cell, GameCanvas.wallLayer.getCell(col, row));
                // Value 5 marks the player's start, which mapData stores as 100.
                if (cell == 5) {
                    assertEquals(100, GameCanvas.mapData[row][col]);
                    assertEquals(col, PlayerTank.cellX);
                    assertEquals(row, PlayerTank.cellY);
                } else if (cell > 5) {
                    EnemyTank enemy = (EnemyTank) GameCanvas.enemies.elementAt(enemies++);
                    assertEquals(col, enemy.cellX);
                    assertEquals(row, enemy.cellY);
                    assertEquals(cell == 6 ? 100 : 180, enemy.health);
                    assertEquals(110, GameCanvas.mapData[row][col]);
                } else {
                    assertEquals(cell, GameCanvas.mapData[row][col]);
                }
            }
        }
        // The loaded level has no enemies beyond those in the file.
        assertEquals(enemies, GameCanvas.enemies.size());
    }
}
