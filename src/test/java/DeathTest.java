/*
 * Starts the game with no enemies and checks that one frame on the start cell adds health, and
 * that near zero health one frame shows a red message. After further frames the level reloads with
 * the player back at its start, and the enemies return a frame later.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class DeathTest {

    @Test
    public void theStartCellHealsAndDeathRestartsTheLevelAfterTheMessage() throws Exception {
        Game.start();
        GameCanvas.enemies.removeAllElements();
        PlayerTank.health = 50f;
        Game.step(1);
        // One frame on the start cell adds 0.3 health, so 50 becomes 50.3.
        assertEquals(50.3f, PlayerTank.health, 0.001f);

        PlayerTank.health = 0.5f;
        // With health at 0.5, this frame brings up the restart message.
        Game.step(1);
        // The red restart message stands just above the middle of the screen.
        int red = 0;
        for (int y = GameCanvas.screenCenterY - 13; y < GameCanvas.screenCenterY; ++y) {
            for (int x = 0; x < GameCanvas.screenWidth; ++x) {
                red += Game.pixel(x, y) == 0xffff0000 ? 1 : 0;
            }
        }
        assertTrue(red > 20);
        // RIGHT is held through the message frames, yet the player ends at column 4 (world x 96,
        // four 24 pixel cells) facing up, direction 0.
        Game.press(Canvas.RIGHT);
        Game.step(149);
        assertEquals(96, PlayerTank.worldX);
        assertEquals(0f, PlayerTank.direction, 0f);
        assertTrue(GameCanvas.enemies.isEmpty());
        Game.step(1);
        // Enemies return only on the frame after the reload; level one has two.
        assertEquals(2, GameCanvas.enemies.size());
        assertEquals(100, GameCanvas.mapData[10][4]);
    }
}
