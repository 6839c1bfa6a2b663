/*
 * Holds the state of one shell or one explosion; the shown code queues both in GameCanvas.shells.
 * A positive kind makes a shell fired by owner in a facing direction. It takes its speed, damage,
 * image and hit sprite from the shared GameCanvas assets. A kind of zero or less makes an
 * explosion at the given position, using the big explosion and light sprites, and finds its map
 * cell from a point 12 pixels right of and below that position.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Bullet {

    int spriteOffset;
    int damage;
    float speed;
    int kind;
    float x;
    float y;
    int cellColumn;
    int cellRow;
    int direction;
    boolean exploding;
    boolean finished;
    boolean flashFading;
    boolean flashVisible;
    float explosionFrame;
    float flashFrame;
    int lastExplosionFrame;
    Image image;
    Sprite sprite;
    Sprite flashSprite;
    float animFrame;
    Sprite impactSprite;
    int owner;


    /**
     * direction uses the tank facing values 0, 4, 8 and 12 for up, right, down and left, and x and
     * y are the firing tank's pixel position.
     */
    public Bullet(int kind, int owner, int direction, int x, int y) {
        if (kind > 0) {
            // Создаёт обычную пулю
            this.kind = kind;
            this.owner = owner;
            this.direction = direction;
            this.x = x;
            this.y = y;
            // Kind 1 and kind 2 shells differ in speed, damage, image and hit sprite; other
            // positive kinds get none of these.
            if (this.kind == 1) {
                this.speed = 4.0F;
                this.damage = 10;
                this.image = GameCanvas.lightShellImage;
                this.sprite = GameCanvas.smallExplosion;
                this.lastExplosionFrame = 17;
                this.spriteOffset = 5;
            }

            if (this.kind == 2) {
                this.speed = 5.0F;
                this.damage = 20;
                this.image = GameCanvas.heavyShellImage;
                this.sprite = GameCanvas.mediumExplosion;
                this.lastExplosionFrame = 12;
                this.spriteOffset = -8;
            }

        } else {
            // Создаёт взрыв
            this.impactSprite = GameCanvas.bigExplosion;
            this.flashSprite = GameCanvas.lightSprite;
            this.flashVisible = true;
            this.x = x;
            this.y = y;
            // Example: with tiles 24 wide, x 40 gives (40 + 12) / 24 = 2 after truncation, the
            // cell holding the point 12 pixels in.
            this.cellColumn = (int) ((this.x + 12.0F) / GameCanvas.tileWidth);
            this.cellRow = (int) ((this.y + 12.0F) / GameCanvas.tileHeight);
        }
    }
}
