/*
 * MIDlet entry point that shows the splash screen at once, builds the game screen, and stores
 * itself in instance so that the splash can call showGame to switch displays.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class TanKchiki extends MIDlet {

    private Display display = Display.getDisplay(this);
    private GameCanvas gameScreen;
    public static TanKchiki instance;

    public TanKchiki() {
        SplashCanvas splash = new SplashCanvas();
        display.setCurrent(splash);
        gameScreen = new GameCanvas();
        instance = this;
        System.gc();
    }


    public void showGame() {
        display.setCurrent(gameScreen);
    }

    /**
     * Start and pause do nothing; all setup happens in the constructor.
     */
    public void startApp() {
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        System.gc();
        notifyDestroyed();
    }
}
