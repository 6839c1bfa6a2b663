import static org.junit.Assert.assertNotEquals;

import java.io.DataInputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's windowless runner, as the phone starts it, and runs its game
 * canvas one step per paint while the splash stays on screen.
 */
final class Game {

    static GameCanvas canvas;
    static Image screen;

    static void start() throws Exception {
        // The system class loader makes the game's static fields the same ones these tests read
        // and set.
        Headless.main(new String[] {"--appclassloader", "system", "TanKchiki"});
        // The game screen field is private, so it is read by reflection.
        Field gameScreen = TanKchiki.class.getDeclaredField("gameScreen");
        gameScreen.setAccessible(true);
        canvas = (GameCanvas) gameScreen.get(TanKchiki.instance);
        // The canvas paints into this off-screen image, which pixel() then samples.
        screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
    }

    static void step(int frames) {
        // An 80 by 13 corner, one text line tall, is where an error would appear.
        int[] corner = new int[80 * 13];
        for (int i = 0; i < frames; ++i) {
            canvas.paint(screen.getGraphics());
            // A step that throws draws the error in green over the top left corner.
            screen.getRGB(corner, 0, 80, 0, 0, 80, 13);
            for (int j = 0; j < corner.length; ++j) {
                assertNotEquals(0xff00ff00, corner[j]);
            }
        }
    }

    static void press(int action) {
        // Key codes come from the canvas's own mapping, so game actions work whatever keypad is
        // emulated.
        canvas.keyPressed(canvas.getKeyCode(action));
    }

    static void release(int action) {
        canvas.keyReleased(canvas.getKeyCode(action));
    }

    /** Counts the shells in flight or exploding, or else the kind 0 explosions. */
    static int shells(boolean explosions) {
        int count = 0;
        for (int i = 0; i < GameCanvas.shells.size(); ++i) {
            // Kind 0 is an explosion and any higher kind is a shell.
            if (((Bullet) GameCanvas.shells.elementAt(i)).kind > 0 != explosions) {
                ++count;
            }
        }
        return count;
    }

    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0];
    }

    static DataInputStream resource(String path) {
        // A missing path gives a stream that fails on its first read.
        return new DataInputStream(Game.class.getResourceAsStream(path));
    }
}
