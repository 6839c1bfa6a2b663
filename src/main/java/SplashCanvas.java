/*
 * Shows the full-screen splash: a top logo and a bottom strip cut from one image, drawn centred,
 * moved apart and back by slideOffset, then handed over to the game. A thread repaints about every
 * 16 ms until finished is set, and paint drives a phase counter. The phases are a wait of about 60
 * frames, a fade of a white overlay off the top logo while the parts separate, a prompt waiting
 * for FIRE from a key or a touch, a closing move, and then the switch to the game screen. The key
 * and pointer handlers only record the action that paint reads.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SplashCanvas extends Canvas implements Runnable {

    private int screenWidth;
    private int screenHeight;
    private Image topLogo;
    private Image bottomLogo;
    private Image overlayImage;
    private int bottomLogoY;
    private int bottomLogoX;
    private int topLogoY;
    private int topLogoX;
    private int[] pixelBuffer;
    private int color = -1;
    private int slideOffset;
    private int phase = -60;
    private boolean finished;
    private int pressedAction;


    public SplashCanvas() {
        this.setFullScreenMode(true);
        this.screenWidth = this.getWidth();
        this.screenHeight = this.getHeight();

        try {
            this.topLogo = Image.createImage(Image.createImage("/tankchikilogo.png"), 25, 0, 74, 82, Sprite.TRANS_NONE);
            this.bottomLogo = Image.createImage(Image.createImage("/tankchikilogo.png"), 0, 82, 128, 18, Sprite.TRANS_NONE);
        } catch (Exception e) {
            ;
        }

        // 74 by 82 pixels, the size of the top logo cut, so the overlay covers that logo exactly.
        this.pixelBuffer = new int[6068];
        this.overlayImage = this.createColorImage(this.color);
        // These offsets are half the part sizes: 37 and 41 for the 74 by 82 logo, and 64 and 9 for
        // the 128 by 18 strip. Both parts start centred and overlap in the middle.
        this.topLogoX = this.screenWidth / 2 - 37;
        this.topLogoY = this.screenHeight / 2 - 41;
        this.bottomLogoX = this.screenWidth / 2 - 64;
        this.bottomLogoY = this.screenHeight / 2 - 9;
        (new Thread(this)).start();
    }

    protected final void paint(Graphics g) {
        g.setColor(16777215);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        g.drawImage(this.topLogo, this.topLogoX, this.topLogoY - this.slideOffset, Graphics.TOP | Graphics.LEFT);
        g.drawImage(this.overlayImage, this.topLogoX, this.topLogoY - this.slideOffset, Graphics.TOP | Graphics.LEFT);
        g.drawImage(this.bottomLogo, this.bottomLogoX, this.bottomLogoY + this.slideOffset, Graphics.TOP | Graphics.LEFT);
        if (this.phase > 0) {
            Font font;
            switch (this.phase) {
                case 1:
                    this.overlayImage = this.createColorImage(this.color);
                    // Subtracting 0x08000000 lowers the alpha byte by 8 each frame, fading the
                    // white overlay to reveal the logo below it.
                    this.color -= 134217728;
                    ++this.slideOffset;
                    // After 32 frames each part has moved 32 pixels from its centred place, and
                    // the prompt phase begins.
                    if (this.slideOffset == 32) {
                        ++this.phase;
                        return;
                    }
                    break;
                case 2:
                    font = Font.getDefaultFont();
                    g.setColor(0);
                    g.drawString("жми огонь", this.screenWidth / 2 - font.stringWidth("жми огонь") / 2, this.screenHeight - font.getHeight(), Graphics.TOP | Graphics.LEFT);
                    g.drawString("Новогодний конкурс 2014", this.screenWidth / 2 - font.stringWidth("Новогодний конкурс 2014") / 2, 0, Graphics.TOP | Graphics.LEFT);
                    // FIRE comes from the game action of a key or from any touch inside the
                    // screen.
                    if (this.pressedAction == FIRE) {
                        ++this.phase;
                    }

                    // color is reused from here on as the step size of the next phases.
                    this.color = 0;
                    return;
                case 3:
                    // The halves move back with speed growing by one each frame, then start to fly
                    // apart as the game is shown.
                    this.slideOffset -= this.color++;
                    // Example: from 32, steps of 0, 1, 2 and so on give 32, 31, 29, 26, 22, 17 and
                    // 11, so phase 4 starts at 11.
                    if (this.slideOffset < 16) {
                        ++this.phase;
                        return;
                    }
                    break;
                case 4:
                    this.slideOffset += this.color++;
                    // The first phase 4 paint already switches to the game, after which the splash
                    // is no longer painted, so its thread ends here.
                    this.finished = true;
                    TanKchiki.instance.showGame();
            }

        } else {
            ++this.phase;
        }
    }

    /**
     * Requests a repaint and then sleeps out the rest of a 16 ms frame; a frame that took longer
     * gets no sleep. repaint only queues painting, so the phases advance in paint, not here.
     */
    public final void run() {
        while (!this.finished) {
            long time = System.currentTimeMillis();
            this.repaint();

            long sleep;
            try {
                if ((sleep = System.currentTimeMillis() - time) > 16L) {
                    sleep = 0L;
                } else {
                    sleep = 16L - sleep;
                }

                Thread.sleep(sleep);
            } catch (InterruptedException e) {
                ;
            }
        }

    }

    protected final void pointerPressed(int x, int y) {
        if (x >= 0 && x <= this.getWidth() && y >= 0 && y <= this.getHeight()) {
            this.pressedAction = FIRE;
        }

    }

    public final void keyPressed(int keyCode) {
        // Stores the game action of the latest key, so only the last press counts.
        this.pressedAction = this.getGameAction(keyCode);
    }

    /**
     * Fills the shared buffer with one ARGB value and makes a 74 by 82 image with alpha from it.
     */
    private Image createColorImage(int color) {
        for (int i = 0; i < this.pixelBuffer.length; ++i) {
            this.pixelBuffer[i] = color;
        }

        return Image.createRGBImage(this.pixelBuffer, 74, 82, true);
    }
}
