/*
 * Creates the player's tank at a grid cell. It loads 16 frames of 24 by 24 pixels cut side by side
 * from one strip image, plus a ring image. Position, cell, facing and health are static fields, so
 * the whole game shares one set of player values. Construction also marks the start cell with 100
 * in GameCanvas.mapData, one of the two values enemy tanks look for when scanning.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class PlayerTank {

    public static int worldX;
    public static int worldY;
    public static int cellX;
    public static int cellY;
    static int healthMax;
    public static float health;
    int shellKind = 2;
    private int frameWidth;
    private int frameHeight;
    final int halfWidth;
    final int halfHeight;
    public static float direction;
    int targetDirection;
    int horizontalSteps;
    int verticalSteps;
    boolean movingUp;
    boolean movingRight;
    boolean movingDown;
    boolean movingLeft;
    boolean turnStarted = false;
    boolean turnReversed = false;
    Image[] images;
    Sprite sprite;
    Image ringImage;
    int reloadTimer;
    int bulletStep = 4;
    boolean alive = true;
    int maxHealth;
    int displayHealth;
    int maxBarWidth;
    int healthPercent;
    int barWidth;
    float offsetX;
    float offsetY;


    public PlayerTank(int column, int row) {
        cellX = column;
        cellY = row;
        healthMax = 100;
        health = 100;
        this.images = new Image[16];
        try {
            for (int i = 0; i < 16; ++i) {
                // Frame i comes from x = i * 24 of the strip, so frame 15 starts at pixel 360; the
                // strip image is loaded again for each frame.
                this.images[i] = Image.createImage(Image.createImage("/playerTank.png"), i * 24, 0, 24, 24, Sprite.TRANS_NONE);
            }

            this.ringImage = Image.createImage("/ring.png");
        } catch (IOException e) {
            ;
        }

        this.sprite = GameCanvas.healBarSprite;
        this.frameWidth = this.images[0].getWidth();
        this.frameHeight = this.images[0].getHeight();
        this.halfWidth = this.frameWidth / 2;
        this.halfHeight = this.frameHeight / 2;
        // Pixel position is the cell times the frame size, so cell 3 gives 72 with 24-pixel
        // frames.
        worldX = cellX * this.frameWidth;
        worldY = cellY * this.frameHeight;
        GameCanvas.mapData[cellY][cellX] = 100;
        this.maxHealth = healthMax;
        this.maxBarWidth = this.frameWidth - 2;
        System.gc();
    }
}
