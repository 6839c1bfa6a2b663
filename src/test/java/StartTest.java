/*
 * Checks that the splash stays current after its logo animation and that FIRE switches the display
 * to the game canvas. It then checks that, half a second later, no thread is still running
 * SplashCanvas code.
 */
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.Test;

public class StartTest {

    @Test
    public void theSplashWaitsForFireAndThenShowsTheGame() throws Exception {
        Game.start();
        Display display = Display.getDisplay(TanKchiki.instance);
        // The logo animation takes about 1.5 seconds, then the splash waits.
        Thread.sleep(2500);
        assertTrue(display.getCurrent() instanceof SplashCanvas);
        SplashCanvas splash = (SplashCanvas) display.getCurrent();
        splash.keyPressed(splash.getKeyCode(Canvas.FIRE));
        // The display is polled up to 100 times at 50 ms, so the wait is five seconds at most.
        for (int i = 0; i < 100 && !(display.getCurrent() instanceof GameCanvas); ++i) {
            Thread.sleep(50);
        }
        assertTrue(display.getCurrent() instanceof GameCanvas);
        // The splash's repaint thread ends once the game is shown.
        Thread.sleep(500);
        // Searches every live thread's stack for a frame in SplashCanvas.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                assertNotEquals("SplashCanvas", frame.getClassName());
            }
        }
    }
}
