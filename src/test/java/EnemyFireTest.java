/*
 * Puts an enemy below the player behind a wall and checks that no shell appears and no health is
 * lost. It then removes the wall, puts the enemy next to the player and checks that health falls.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EnemyFireTest {

    @Test
    public void anEnemyFiresAtThePlayerInLineButNotThroughAWall() throws Exception {
        Game.start();
        GameCanvas.enemies.removeAllElements();
        // The player is at column 4, row 10; a new enemy faces up from below it.
        GameCanvas.setTile(4, 11, 1);
        GameCanvas.addEnemy(4, 12, 1);
        Game.step(40);
        // After forty frames with the wall between them, not a single shell exists.
        assertTrue(GameCanvas.shells.isEmpty());
        assertEquals(100f, PlayerTank.health, 0f);

        GameCanvas.enemies.removeAllElements();
        GameCanvas.clearTile(4, 11);
        GameCanvas.addEnemy(4, 11, 1);
        Game.step(30);
        assertTrue(PlayerTank.health < 95f);
    }
}
