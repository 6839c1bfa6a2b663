/*
 * Fires the player's shells at an enemy two cells above. One hit takes 20 health and sets the
 * enemy's target direction to 8. A hit at 20 health removes the enemy, sets its map cell to 0 and
 * leaves one kind 0 explosion.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class EnemyKillTest {

    @Test
    public void shellsHurtAndTurnAnEnemyAndKillItAtNoHealth() throws Exception {
        Game.start();
        GameCanvas.enemies.removeAllElements();
        // Lets the reload counter reach 50, then puts an enemy two cells above the player.
        Game.step(13);
        GameCanvas.addEnemy(4, 8, 1);
        // 110 is the value an enemy's cell holds in mapData, as levels store it when they load.
        GameCanvas.mapData[8][4] = 110;
        EnemyTank enemy = (EnemyTank) GameCanvas.enemies.elementAt(0);
        Game.press(Canvas.FIRE);
        Game.step(1);
        // Fire is held for one frame only, so a single shell leaves.
        Game.release(Canvas.FIRE);
        Game.step(6);
        assertEquals(80, enemy.health);
        assertEquals(8, enemy.targetDirection);

        enemy.health = 20;
        Game.press(Canvas.FIRE);
        // Fourteen frames of fire give the reload time to allow another shot and the shell time to
        // reach the enemy.
        Game.step(14);
        Game.release(Canvas.FIRE);
        assertTrue(GameCanvas.enemies.isEmpty());
        assertEquals(0, GameCanvas.mapData[enemy.cellY][enemy.cellX]);
        assertEquals(1, Game.shells(true));
    }
}
