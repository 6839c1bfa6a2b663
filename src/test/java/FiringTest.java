/*
 * Holds fire facing up towards concrete. Only one shell leaves in the first 13 frames. It explodes
 * at the concrete, whose cell stays 4, and a second shell follows. After turning left, a kind 2
 * shell clears a brick, while a kind 1 shell only brings the next brick down to 2.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class FiringTest {

    @Test
    public void shellsWaitForTheReloadAndBreakBricksButNotConcrete() throws Exception {
        Game.start();
        GameCanvas.enemies.removeAllElements();
        // Facing up from column 4, row 10, with concrete at row 7.
        Game.press(Canvas.FIRE);
        Game.step(13);
        // Thirteen held frames give exactly one shell.
        assertEquals(1, Game.shells(false));
        Game.step(12);
        assertEquals(1, Game.shells(false));
        assertTrue(((Bullet) GameCanvas.shells.elementAt(0)).exploding);
        assertEquals(4, GameCanvas.mapData[7][4]);
        // The exploding shell still has a kind above 0, so no kind 0 explosion is counted yet.
        assertEquals(0, Game.shells(true));
        Game.step(1);
        // One frame later, 26 held frames in all, a second shell is out.
        assertEquals(2, Game.shells(false));
        Game.release(Canvas.FIRE);

        // The player's kind 2 shell clears the brick at column 2.
        Game.press(Canvas.LEFT);
        Game.step(1);
        Game.release(Canvas.LEFT);
        // One frame of LEFT starts the turn; the turn settles within the twenty frames that
        // follow.
        Game.step(20);
        Game.press(Canvas.FIRE);
        Game.step(1);
        Game.release(Canvas.FIRE);
        Game.step(10);
        assertEquals(0, GameCanvas.mapData[10][2]);
        assertEquals(0, GameCanvas.wallLayer.getCell(2, 10));
        assertEquals(1, Game.shells(true));

        // A kind 1 shell only weakens the brick behind it.
        GameCanvas.shells.addElement(new Bullet(1, 1, 12, PlayerTank.worldX, PlayerTank.worldY));
        Game.step(20);
        assertEquals(2, GameCanvas.mapData[10][1]);
        // Both mapData and the wall layer must show the weakened brick as 2.
        assertEquals(2, GameCanvas.wallLayer.getCell(1, 10));
    }
}
