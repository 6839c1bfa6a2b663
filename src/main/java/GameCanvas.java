/*
 * Runs a grid-based tank game on an MIDP Canvas. The constructor loads images and fonts, then
 * loadLevel builds the ground and wall layers, the byte grid mapData and the player for a level
 * number. Each paint call is one frame: it reads the key flags that keyPressed and keyReleased
 * keep, moves and turns the player, updates enemies and shells, eases and clamps the camera, then
 * draws layers, tanks, shells, the minimap and messages, pads the frame to 12 ms and calls repaint
 * to schedule the next frame. mapData is the occupancy model that movement, shells and the minimap
 * all read, and clearTile and setTile keep it in step with the wall layer. Most state is static,
 * so static helpers such as addEnemy, clearTile and setTile reach it without a GameCanvas
 * reference.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * The tank game canvas.  The constructor loads the resources and the
 * first level; paint(g) runs one game step and draws the frame.
 */
final class GameCanvas extends Canvas {
    /**
     * Read once in the constructor, after full-screen mode is set. The center is the point the
     * camera aims the tank at and the anchor for centered messages.
     */
    public static int screenWidth, screenHeight, screenCenterX, screenCenterY;
    /**
     * World-to-screen offset in pixels, added to every map position when drawing. After clamping
     * it is at most 0 on a map larger than the screen, and shell hits and blasts can jitter it by
     * a few pixels for a shake.
     */
    public static float cameraX, cameraY;
    private int gameAction;
    /**
     * Ground values 1 and 2 are turned into 3 or 4 by shells that destroy a wall, and values 1 to
     * 4 under the player become 5 or 6 when the player dies. Walls are drawn over the ground.
     */
    public static TiledLayer groundLayer, wallLayer;
    /**
     * Indexed as [row][col]. In this code 0 is free, 1 to 3 are walls that light shells wear down
     * one stage per hit, 4 stops shells without changing, 100 is the player's cell, 101 is a cell
     * reserved by a step in progress and 110 marks an enemy.
     */
    public static byte[][] mapData;
    /**
     * Set by loadLevel for each level. The half sizes are used to center a map that is smaller
     * than the screen.
     */
    public static int mapPixelWidth, mapPixelHeight,
            halfMapWidth, halfMapHeight,
            tileWidth, tileHeight,
            mapCols, mapRows;
    /**
     * Line height of the green font, used to place the messages just above the screen center.
     */
    private int textHeight;
    public static Image lightShellImage, heavyShellImage;
    public static Sprite bigExplosion, smallExplosion, mediumExplosion,
            lightSprite;
    private Sprite spawnSprite;
    public static int startCol, startRow;
    /**
     * Sixteen 24x24 frames, indexed by a tank's direction value; in the movement code 0, 4, 8 and
     * 12 are up, right, down and left.
     */
    public static Image[] tankFrames;
    public static Sprite healBarSprite;
    private PlayerTank player;
    /**
     * shells holds both projectiles (kind above 0) and blast effects (kind 0). Both lists are
     * emptied on each level load, so nothing outlives a restart.
     */
    public static Vector shells, enemies;
    /**
     * Two pixels per map cell. It is redrawn from mapData on every frame while showMinimap is on.
     */
    private Image minimapImage;
    private int minimapWidth, minimapHeight;
    private Graphics minimapGraphics;
    private boolean showMinimap;
    /**
     * Set by keyPressed and cleared by keyReleased, then polled once per frame by paint. paint
     * also clears firePressed itself while the restart message runs.
     */
    public static boolean clearBackground, firePressed,
            rightPressed, leftPressed, upPressed, downPressed;
    private static boolean key1Pressed;
    private BitmapFont greenFont, redFont;
    /**
     * Runs from 1 to 5. It is kept across restarts and grows by one when key 1 is pressed after a
     * level is cleared.
     */
    private static int level = 1; // players always begin at the first level.
    /**
     * Set in the frame the player's health drops below 1, and consumed later in that same paint to
     * start the restart message.
     */
    public static boolean playerDead;
    private boolean showRestartMessage;
    /**
     * Frames left in the restart message. While it is above 0, no new move is accepted.
     */
    public static int messageTimer;

    public GameCanvas() {
        setFullScreenMode(true);
        screenHeight = getHeight();
        screenWidth = getWidth();
        screenCenterX = screenWidth / 2;
        screenCenterY = screenHeight / 2;

        // load resources!
        try {
            // Each frame is cut from the strip at x = i * 24, so frame 3 covers pixels 72 to 95.
            tankFrames = new Image[16]; // 16 frames of 24x24, cut from the enemy tank strip.
            for (int i = 0; i < tankFrames.length; ++i)
                tankFrames[i] = Image.createImage(Image.createImage("/enemyTank.png"), // image to pass to clipping method
                        i * 24, 0, 24, 24, Sprite.TRANS_NONE);

            lightSprite = new Sprite(Image.createImage("/light.png"), 100, 100);
            bigExplosion = new Sprite(Image.createImage("/bigExpl.png"),
                    35, 35); // width/height of individual sprites.
            smallExplosion = new Sprite(Image.createImage("/shellExpl1.png"), 15, 15); // Identifies the size of each sprite in the image strip, instead of the size of the image itself.
            mediumExplosion = new Sprite(Image.createImage("/shellExpl2.png"), 40, 40); // Identifies the size of each sprite in the image strip, instead of the size of the image itself.
            spawnSprite = new Sprite(Image.createImage("/spawn.png"));

            // shells.png holds two 24x24 images side by side: one at x 0 and one at x 24.
            lightShellImage = Image.createImage(Image.createImage("/shells.png"),
                    0, // x position
                    0, // y position
                    24, // width of each image.
                    24, // height of each image.
                    Sprite.TRANS_NONE);
            heavyShellImage = Image.createImage(Image.createImage("/shells.png"),
                    24, // x position
                    0, // y position
                    24, // width of each image.
                    24, // height of each image.
                    Sprite.TRANS_NONE);

            healBarSprite = new Sprite(Image.createImage("/healBar.png"));
        } catch (IOException e) {
        }

        greenFont = new BitmapFont("/13fnt", 0xff00, 0);
        redFont = new BitmapFont("/13fnt", 0xff0000, 0);

        // create a random number generator
        new RandomUtil();
        textHeight = greenFont.lineHeight;

        shells = new Vector();
        enemies = new Vector();

        // The static level counter starts at 1, so the first level is built here.
        loadLevel(level);

    }

    // We want to specify which level to load.
    private void loadLevel(int level) {

        // start by clearing old sprite data.
        enemies.removeAllElements();
        // Both lists are cleared first, so no tank or shell from the previous level or life
        // survives a restart.
        shells.removeAllElements();

        // new level loading
        Level template = new Level(level);
        groundLayer = template.buildGrass();
        // The field points at the Level's own array, so changes made during play go into that
        // array.
        mapData = template.cells;
        wallLayer = template.buildWalls();
        startCol = template.startCol;
        startRow = template.startRow;

        // The player is created at the level's start cell, which is also the cell where it heals.
        player = new PlayerTank(startCol, startRow);

        mapCols = template.width;
        mapRows = template.height;
        // For example, 20 columns of 24-pixel tiles give 480 pixels, and halfMapWidth becomes 240.
        mapPixelWidth = mapCols * template.tileWidth;
        mapPixelHeight = mapRows * template.tileHeight;
        // Calculate these once because they're used frequently.
        halfMapWidth = mapPixelWidth / 2;
        halfMapHeight = mapPixelHeight / 2;
        tileWidth = template.tileWidth;
        tileHeight = template.tileHeight;

        // A new image is made per level because map sizes can differ. A 20 by 15 map gives a 40 by
        // 30 image.
        minimapImage = Image.createImage(template.width * 2, template.height * 2);
        minimapGraphics = minimapImage.getGraphics();
        minimapWidth = minimapImage.getWidth();
        minimapHeight = minimapImage.getHeight();

        // marks enemy locations on the map.
        for (int i = 0; i < enemies.size(); i++) {
            EnemyTank character = (EnemyTank) enemies.elementAt(i);
            mapData[character.cellY][character.cellX] = 110;
        }

        // Runs after the previous level's layers, grid and tanks have been replaced.
        System.gc();
    }

    /**
     * Static, so a tank can be added from anywhere, with no canvas reference. Each tank is
     * appended to the shared list that paint updates and draws.
     */
    public static void addEnemy(int col, int row, int kind) {
        enemies.addElement(new EnemyTank(col, row, kind));
    }

    // Runs one game step and draws the frame.
    public final void paint(Graphics g) {

        // frame start time.
        long startTime = System.currentTimeMillis();

        // The whole frame runs in one try block. An exception is drawn as text instead of ending
        // the loop, and the sleep and repaint below still run.
        try {
            // set default camera position.
            player.offsetX = cameraX;
            // The player's offset starts from the camera of the previous frame, shake included, so
            // the easing below continues from there.
            player.offsetY = cameraY;

            // check player state.
            if (player.direction == player.targetDirection
                    && player.horizontalSteps == 0 && player.verticalSteps == 0 && messageTimer <= 0) {

                // if the player can move and wants to move, move them!
                // /////////////////////////////////////////// RIGHT /////////////////////////////
                if (rightPressed) {
                    // A new move is taken only when the tank faces its target, no step is running
                    // and no restart message is showing. A press sets the target first, and the
                    // tank steps only once it already faces that way, so pressing a new direction
                    // first turns the tank and later steps it.
                    player.targetDirection = 4;
                    // The bounds check comes before indexing. The target cell must hold 0, and it
                    // is marked 101 at once so that nothing else takes it while the tank slides
                    // in.
                    if ((player.cellX + 1) < mapCols) {
                        // check tank's move
                        if (player.direction == 4) {
                            // tile is free?
                            if (mapData[player.cellY][player.cellX + 1] == 0) {
                                // move!
                                player.movingRight = true;
                                // mark it as occupied.
                                mapData[player.cellY][player.cellX + 1] = 101;
                            }
                        }
                    }
                }

                // /////////////////////////////////////////// LEFT /////////////////////////////
                if (leftPressed) {
                    // Same pattern as right, with 12 as the left direction and column 0 as the
                    // bound.
                    player.targetDirection = 12;
                    if ((player.cellX - 1) >= 0) {
                        // check tank's move
                        if (player.direction == 12) {
                            // tile is free?
                            if (mapData[player.cellY][player.cellX - 1] == 0) {
                                // move!
                                player.movingLeft = true;
                                // mark it as occupied.
                                mapData[player.cellY][player.cellX - 1] = 101;
                            }
                        }
                    }
                }

                // /////////////////////////////////////////// UP /////////////////////////////
                if (upPressed) {
                    // Same pattern, with 0 as up and row 0 as the bound.
                    player.targetDirection = 0;
                    if ((player.cellY - 1) >= 0) {
                        // check tank's move
                        if (player.direction == 0) {
                            // tile is free?
                            if (mapData[player.cellY - 1][player.cellX] == 0) {
                                // move!
                                player.movingUp = true;
                                // mark it as occupied.
                                mapData[player.cellY - 1][player.cellX] = 101;
                            }
                        }
                    }
                }

                // /////////////////////////////////////////// DOWN /////////////////////////////
                if (downPressed) {
                    // Same pattern, with 8 as down and mapRows as the bound.
                    player.targetDirection = 8;
                    if ((player.cellY + 1) < mapRows) {
                        // check tank's move
                        if (player.direction == 8) {
                            // tile is free?
                            if (mapData[player.cellY + 1][player.cellX] == 0) {
                                // move!
                                player.movingDown = true;
                                // mark it as occupied.
                                mapData[player.cellY + 1][player.cellX] = 101;
                            }
                        }
                    }
                }
            } else if (messageTimer > 1) {
                // Reached when no move can be taken. While the restart timer is above 1, a held
                // fire key is dropped, so the tank does not shoot as it respawns.
                firePressed = false;
            }

            // reload counter
            player.reloadTimer += player.bulletStep;
            // reloadTimer grows by bulletStep each frame and is capped at 50, and a shot needs
            // exactly 50. With a bulletStep of 5, that is 10 frames between shots.
            if (player.reloadTimer > 50) player.reloadTimer = 50;

            // A shot is fired only when the direction is exactly 0, 4, 8 or 12, so none leaves
            // during a turn at values like 12.5. The next cell in the firing direction must also
            // lie inside the map.
            if (firePressed && player.reloadTimer == 50) {
                player.reloadTimer = 0;
                // FIRED
                if (player.direction == 0 &
                        (player.cellY - 1) >= 0) {
                    // The second argument is the owner. The shell loop treats 1 as the player's
                    // shell and 2 as an enemy's.
                    shells.addElement(new Bullet(player.shellKind, 1, 0, player.worldX, player.worldY));
                } else if (player.direction == 4 & player.cellX + 1 < mapCols) {
                    shells.addElement(new Bullet(player.shellKind, 1, 4, player.worldX, player.worldY));
                }
                if (player.direction == 8 & player.cellY + 1 < mapRows) {
                    shells.addElement(new Bullet(player.shellKind, 1, 8, player.worldX, player.worldY));
                } else if (player.direction == 12 & player.cellX - 1 >= 0) {
                    shells.addElement(new Bullet(player.shellKind, 1, 12, player.worldX, player.worldY));
                }
            }

            // While the tank slides, its old cell still holds 100 and the target cell holds 101,
            // so both stay blocked.
            if (player.movingRight) {
                // The tank slides 2 pixels per frame. The step ends only when horizontalSteps
                // equals tileWidth exactly, so tile sizes must be even or the step never finishes.
                player.horizontalSteps += 2;
                player.worldX += 2;

                // if player has fully moved one tile's length, finish the
                // movement.

                if (player.horizontalSteps == tileWidth) {
                    // Example with tileWidth 24 and halfWidth 12: moving from worldX 48 to 72
                    // takes 12 frames, and the new column is (72 + 12) / 24 = 3.
                    player.movingRight = false;
                    player.horizontalSteps = 0;

                    // adjust internal player counter to reflect new location
                    player.cellX = (player.worldX + player.halfWidth) / tileWidth;
                    // mark the new location as occupied, and erase the old location
                    mapData[player.cellY][player.cellX] = 100;
                    // The new cell becomes 100 and its wall tile is cleared. The cell left behind
                    // is cleared in both mapData and the wall layer.
                    wallLayer.setCell(player.cellX, player.cellY, 0);
                    clearTile(player.cellX - 1, player.cellY);
                }
            }

            // Mirror of the right step: worldX drops by 2 per frame, and the column to the right
            // is cleared on arrival.
            if (player.movingLeft) {
                player.horizontalSteps += 2;
                player.worldX -= 2;

                // if player has fully moved one tile's length, finish the
                // movement.

                if (player.horizontalSteps == tileWidth) {
                    player.movingLeft = false;
                    player.horizontalSteps = 0;

                    // adjust internal player counter to reflect new location
                    player.cellX = (player.worldX + player.halfWidth) / tileWidth;
                    // mark the new location as occupied, and erase the old location
                    mapData[player.cellY][player.cellX] = 100;
                    wallLayer.setCell(player.cellX, player.cellY, 0);
                    clearTile(player.cellX + 1, player.cellY);
                }
            }

            if (player.movingUp) {
                // Vertical steps count in verticalSteps and horizontal ones in horizontalSteps.
                // Both counters must be 0 before the next input is accepted.
                player.verticalSteps += 2;
                player.worldY -= 2;

                // if player has fully moved one tile's length, finish the
                // movement.

                if (player.verticalSteps == tileHeight) {
                    // On arrival the row is recomputed from the tank's center, and the row below,
                    // which was just left, is cleared.
                    player.movingUp = false;
                    player.verticalSteps = 0;

                    // adjust internal player counter to reflect new location
                    player.cellY = (player.worldY + player.halfHeight) / tileHeight;
                    // mark the new location as occupied, and erase the old location
                    mapData[player.cellY][player.cellX] = 100;
                    wallLayer.setCell(player.cellX, player.cellY, 0);
                    clearTile(player.cellX, player.cellY + 1);
                }
            }

            if (player.movingDown) {
                player.verticalSteps += 2;
                player.worldY += 2;

                // if player has fully moved one tile's length, finish the
                // movement.

                if (player.verticalSteps == tileHeight) {
                    // Mirror of the up step. The row above is cleared on arrival.
                    player.movingDown = false;
                    player.verticalSteps = 0;

                    // adjust internal player counter to reflect new location
                    player.cellY = (player.worldY + player.halfHeight) / tileHeight;
                    // mark the new location as occupied, and erase the old location
                    mapData[player.cellY][player.cellX] = 100;
                    wallLayer.setCell(player.cellX, player.cellY, 0);
                    clearTile(player.cellX, player.cellY - 1);
                }
            }

            // turn the tank frame toward the target direction

            if (player.direction != player.targetDirection) {
                // turning from up to left wraps through frame 16
                if (player.targetDirection == 12 &&
                        player.direction == 0)
                {
                    // Setting 16 lets the decrement below take the direction to 15.5 in this same
                    // frame, so frame 16 is never drawn. The turn then runs 15.5, 15 and on down
                    // to 12.
                    player.turnStarted = true;
                    player.direction = 16;
                }
                // turning from left to up wraps through frame 15
                if (player.targetDirection == 0 &&
                        player.direction == 12)
                {
                    // The increment branch then runs 12.5 up to 15, and the next step gives 15.5,
                    // which is above 15 and wraps to 0.
                    player.turnReversed = true;
                }
                // The tank turns half a frame per paint, so a quarter turn of 4 frames, such as 0
                // to 4, takes 8 paints. The two flags force the short way round across the 15 to 0
                // seam.
                if (player.targetDirection > player.direction || player.turnReversed) {
                    player.direction += 0.5;
                    if (player.direction > 15) {
                        player.direction = 0;
                    }

                } else if (player.targetDirection < player.direction || player.turnStarted) {
                    player.direction -= 0.5;
                    if (player.direction < 0) {
                        player.direction = 0;
                    }
                }
                // On arrival both wrap flags are cleared, so the next turn chooses its direction
                // from the values alone.
                if (player.direction == player.targetDirection) {
                    player.turnStarted = false;
                    player.turnReversed = false;
                }

            }

            // ease the camera toward the player.
            player.offsetX += (screenCenterX - player.worldX
                    - player.halfWidth - player.offsetX) / 20f;
            // Each frame the offset covers one twentieth of the gap to the value that centers the
            // tank. With a gap of -100, it moves by -5 and then by -4.75.
            player.offsetY += (screenCenterY - player.worldY
                    - player.halfHeight - player.offsetY) / 20f;

            // Logic to keep camera strictly in bounds.
            if (mapPixelWidth > screenWidth) {
                // The offset is kept between -(mapPixelWidth - screenWidth) and 0. A 480-pixel map
                // on a 240-pixel screen gives a range of -240 to 0, so the view never passes the
                // map edge.
                if (player.offsetX > 0) {
                    player.offsetX = 0;
                } else if (player.offsetX < -mapPixelWidth + screenWidth) {
                    player.offsetX = -mapPixelWidth + screenWidth;
                }
            } else {
                // When the map is narrower than the screen it is centered instead. clearBackground
                // makes the frame start with a black fill, so the uncovered edges do not keep old
                // pixels.
                clearBackground = true;

                player.offsetX = screenCenterX - halfMapWidth;
            }

            if (mapPixelHeight > screenHeight) {
                if (player.offsetY > 0) {
                    player.offsetY = 0;
                } else if (player.offsetY < -mapPixelHeight + screenHeight) {
                    player.offsetY = -mapPixelHeight + screenHeight;
                }
            } else {
                // Same centering for height. A 200-pixel map on a 320-pixel screen gives an offset
                // of 160 - 100 = 60.
                clearBackground = true;

                player.offsetY = screenCenterY - halfMapHeight;
            }

            // Heal while standing on the spawn cell.
            if (player.health < player.healthMax &&
                    player.cellX == startCol &&
                    player.cellY == startRow)
                player.health += 0.3;

            // These lines derive the width of the health bar. For example, health 30.7 gives 30;
            // 30 * 100 / 50 = 60 percent; with maxBarWidth 20 the bar is 20 * 60 / 100 = 12
            // pixels.
            player.displayHealth = (int) player.health;
            player.healthPercent = (player.displayHealth * 100) / player.maxHealth;
            player.barWidth = (player.maxBarWidth * player.healthPercent) / 100;

            // Death is handled in this block. The ground cell under the tank's center, which can
            // be between cells in the middle of a step, is read once per test.
            if (player.health < 1) {

                if (groundLayer.getCell((player.worldX + player.halfWidth) / tileWidth, (player.worldY + player.halfHeight) / tileHeight) == 1
                        || groundLayer.getCell((player.worldX + player.halfWidth) / tileWidth, (player.worldY + player.halfHeight) / tileHeight) == 2
                        || groundLayer.getCell((player.worldX + player.halfWidth) / tileWidth, (player.worldY + player.halfHeight) / tileHeight) == 3
                        || groundLayer.getCell((player.worldX + player.halfWidth) / tileWidth, (player.worldY + player.halfHeight) / tileHeight) == 4) {
                    // A ground value from 1 to 4 under the tank is replaced with the result of
                    // RandomUtil.randomInt(5, 6).
                    groundLayer.setCell((player.worldX + player.halfWidth) / tileWidth, (player.worldY + player.halfHeight) / tileHeight, RandomUtil.randomInt(5, 6));
                }

                // This frees the tank's own cell. The cell reserved by a step in progress is freed
                // just below.
                mapData[player.cellY][player.cellX] = 0;

                // dx and dy are the column and row offsets of the reserved cell. Both are 0 when no
                // step is in progress.
                int dx = 0, dy = 0;

                if (player.movingRight) {
                    dx = 1;
                } else if (player.movingLeft) {
                    dx = -1;
                }

                if (player.movingDown) {
                    dy = 1;
                } else if (player.movingUp) {
                    dy = -1;
                }

                // With no step in progress, dx and dy are 0, and this writes 0 to the same cell a
                // second time.
                mapData[player.cellY + dy][player.cellX + dx] = 0;
                player.movingLeft = false;
                player.movingDown = false;
                player.movingRight = false;
                player.movingUp = false;
                // A kind 0 shell at the tank's position plays the blast and flash effect, and it
                // can shake the camera.
                shells.addElement(new Bullet(0, 0, 0, player.worldX, player.worldY));
                // Health is refilled and alive is set false, which hides the tank. playerDead
                // starts the restart message later in this frame.
                player.health = player.healthMax;
                playerDead = true;
                player.alive = false;
            }

            // The camera is committed only after easing and clamping. The shell loop may still add
            // shake to it.
            cameraX = player.offsetX;
            cameraY = player.offsetY;

            // ENEMY AI
            for (int i = 0; i < enemies.size(); i++) {
                EnemyTank enemy = (EnemyTank) enemies.elementAt(i);
                enemy.update();

                // remove destroyed tanks.
                if (enemy.dead) {
                    enemies.removeElementAt(i);
                    // The next tank has shifted into place i.
                    i--;
                }
            }

            // LOOP shells!
            for (int i = 0; i < shells.size(); i++) {
                Bullet shell = (Bullet) shells.elementAt(i);

                // tempX and tempY start from the camera, take any shake this shell adds, and are
                // written back after the shell. Shake from several shells in one frame therefore
                // adds up.
                float tempX = cameraX, tempY = cameraY;
                // Shells of kind above 0 are projectiles, and kind 0 entries are blast effects
                // with their own timers.
                if (shell.kind > 0) {
                    // SHOTS
                    if (!shell.exploding) {

                        // A projectile moves speed pixels per frame along its direction. Speed is
                        // a float, so the position is a fraction until it is cast when drawn.
                        if (shell.direction == 0)
                            shell.y -= shell.speed; // UP
                        if (shell.direction == 4)
                            shell.x += shell.speed; // RIGHT
                        if (shell.direction == 8)
                            shell.y += shell.speed; // DOWN
                        if (shell.direction == 12)
                            shell.x -= shell.speed; // LEFT

                        // 2 - enemy, 1 - player
                        if (shell.owner == 2) {
                            // A narrow core of the shell, x + 8 to x + 10, is tested against the
                            // tank's 24-pixel box inset by 2. With worldX 100, a shell at x 85
                            // overlaps, because 95 > 102 fails; a shell at x 93 hits, because 103
                            // > 102 and 101 < 122.
                            if (shell.x + 10 > (player.worldX + 2) &&
                                    shell.x + 8 < (player.worldX + 22) &&
                                    shell.y + 10 > (player.worldY + 2) &&
                                    shell.y + 8 < (player.worldY + 22)) {
                                player.health -= shell.damage;
                                // A hit on the player jitters the camera by
                                // RandomUtil.randomInt(-2, 2) on each axis.
                                tempX += RandomUtil.randomInt(-2, 2);
                                tempY += RandomUtil.randomInt(-2, 2);
                                shell.exploding = true;
                            }
                        } else if (shell.owner == 1) {
                            // is there an enemy tank?
                            for (int j = 0; j < enemies.size(); j++) {
                                EnemyTank enemy = (EnemyTank) enemies.elementAt(j);

                                // There is no break, so a shell that overlaps two tanks hurts both
                                // in the same frame.
                                if (shell.x + 10 > (enemy.pixelX + 2) &&
                                        shell.x + 8 < (enemy.pixelX + 22) &&
                                        shell.y + 10 > (enemy.pixelY + 2) &&
                                        shell.y + 8 < (enemy.pixelY + 22)) {
                                    enemy.health -= shell.damage;
                                    // The enemy is turned to face where the shell came from. A
                                    // shell moving up (0) came from below, so the target becomes
                                    // 8.
                                    if (shell.direction == 0) {
                                        enemy.targetDirection = 8;
                                        enemy.lastShotDirection = 3;
                                    } else if (shell.direction == 8) {
                                        enemy.targetDirection = 0;
                                        enemy.lastShotDirection = 1;
                                    } else if (shell.direction == 12) {
                                        enemy.targetDirection = 4;
                                        enemy.lastShotDirection = 2;
                                    } else if (shell.direction == 4) {
                                        enemy.targetDirection = 12;
                                        enemy.lastShotDirection = 4;
                                    }

                                    // idleCounter is reset on each hit, together with the new
                                    // direction.
                                    enemy.idleCounter = 0;
                                    shell.exploding = true;
                                }
                            }
                        }

                        // The cell is taken from the center of the 24-pixel shell image. With x 60
                        // and tileWidth 24, the column is (60 + 12) / 24 = 3.
                        shell.cellColumn = (int) ((shell.x + 12) / tileWidth);
                        shell.cellRow = (int) ((shell.y + 12) / tileHeight);

                        // A value of 4 only stops the shell; the wall is left unchanged.
                        if (mapData[shell.cellRow][shell.cellColumn] == 4) {
                            shell.exploding = true;
                        }

                        // The tests run in the order 3, 2, 1, and setTile only raises a value. So
                        // a hit that turns 1 into 2, or 2 into 3, is not tested again in this
                        // frame, and each hit wears a wall down one stage.
                        if (mapData[shell.cellRow][shell.cellColumn] == 3) {
                            int ground = groundLayer.getCell(shell.cellColumn, shell.cellRow);

                            // Ground is scorched only when animFrame is still 0 and the ground
                            // value is 1 or 2. The new value comes from RandomUtil.randomInt(3,
                            // 4).
                            if (shell.animFrame == 0 && (ground == 1 || ground == 2)) {
                                groundLayer.setCell(shell.cellColumn, shell.cellRow, RandomUtil.randomInt(3, 4));
                            }

                            clearTile(shell.cellColumn, shell.cellRow);   // COMPLETE DESTRUCTION
                            shell.exploding = true;
                            // The blast is appended to shells, and the loop re-reads the size, so
                            // it is first processed later in this same loop.
                            shells.addElement(new Bullet(0, 0, 0, shell.cellColumn * tileWidth, shell.cellRow * tileHeight));
                        }

                        if (mapData[shell.cellRow][shell.cellColumn] == 2) {
                            if (shell.kind == 1) {
                                // A light shell (kind 1) raises 2 to 3, while a heavy shell (kind
                                // 2) clears the wall at once.
                                setTile(shell.cellColumn, shell.cellRow, 3);
                            } else if (shell.kind == 2) {
                                int ground = groundLayer.getCell(shell.cellColumn, shell.cellRow);

                                if (shell.animFrame == 0 && (ground == 1 || ground == 2)) {
                                    groundLayer.setCell(shell.cellColumn, shell.cellRow, RandomUtil.randomInt(3, 4));
                                }

                                clearTile(shell.cellColumn, shell.cellRow);   // COMPLETE DESTRUCTION
                                shells.addElement(new Bullet(0, 0, 0, shell.cellColumn * tileWidth, shell.cellRow * tileHeight));
                            }
                            shell.exploding = true;
                        }

                        if (mapData[shell.cellRow][shell.cellColumn] == 1) {
                            if (shell.kind == 1) {
                                // Three light hits clear a wall that starts at 1: 1 becomes 2, 2
                                // becomes 3, and 3 is cleared with a blast.
                                setTile(shell.cellColumn, shell.cellRow, 2);
                            } else if (shell.kind == 2) {
                                int ground = groundLayer.getCell(shell.cellColumn, shell.cellRow);

                                if (shell.animFrame == 0 && (ground == 1 || ground == 2)) {
                                    groundLayer.setCell(shell.cellColumn, shell.cellRow, RandomUtil.randomInt(3, 4));
                                }

                                clearTile(shell.cellColumn, shell.cellRow);   // COMPLETE DESTRUCTION
                                shells.addElement(new Bullet(0, 0, 0, shell.cellColumn * tileWidth, shell.cellRow * tileHeight));
                            }
                            shell.exploding = true;
                        }

                        // shells slow down over time
                        shell.speed -= 0.01f;
                        // Speed drops by 0.01 per frame, so a shell fired at 3 explodes after
                        // about 300 frames if it hits nothing.
                        if (shell.speed < 0)
                            shell.exploding = true;

                    } else {
                        // EXPLOSION
                        shell.explosionFrame += 0.45f;
                        // The explosion advances 0.45 frames per paint, and the shell is marked
                        // finished once it passes lastExplosionFrame.
                        if (shell.explosionFrame > shell.lastExplosionFrame)
                            shell.finished = true;
                    }
                } else {
                    // FIRE
                    shell.animFrame += 0.5f;
                    // A blast advances half a frame per paint, so it ends after about 55 paints,
                    // once animFrame passes 27.
                    if (shell.animFrame > 27) {
                        shell.finished = true;
                    }

                    // The flash rises by 0.25 to 3.9, which takes 16 paints, then falls back to 0
                    // and is hidden.
                    if (!shell.flashFading) {
                        shell.flashFrame += 0.25f;
                    } else {
                        shell.flashFrame -= 0.25f;
                    }
                    if (shell.flashFrame > 3.9f) {
                        shell.flashFrame = 3.9f;
                        shell.flashFading = true;
                    }
                    if (shell.flashFrame < 0) {
                        shell.flashFrame = 0;
                        shell.flashVisible = false;
                    }

                    // shake the camera if the blast is on screen
                    if (((int) shell.animFrame == 2) && (shell.x + tempX > 0 &
                            shell.x + tempX < screenWidth &
                            shell.y + tempY > 0 &
                            shell.y + tempY < screenHeight))
                    {
                        // Shake happens only while (int) animFrame is 2, which means two paints at
                        // 2.0 and 2.5, and only when the blast is on screen.
                        tempX += RandomUtil.randomInt(-2, 2);
                        tempY += RandomUtil.randomInt(-2, 2);
                    }
                }

                // In the removal test below, cameraX and cameraY sit on both sides of every bound
                // and cancel out. A shell is therefore dropped when it is finished or its x or y
                // lies outside 0 to the map size minus one tile.
                cameraX = tempX;
                cameraY = tempY;

                // remove finished shells and shells that left the map.
                if (shell.finished | shell.x + cameraX < 0 + cameraX ||
                        shell.x + cameraX > mapPixelWidth - tileWidth + cameraX ||
                        shell.y + cameraY < 0 + cameraY ||
                        shell.y + cameraY > mapPixelHeight - tileHeight + cameraY) {
                    // Removing element i shifts later shells down one place, so i is taken again.
                    shells.removeElementAt(i);
                    i--;
                }
            }

            // Set layer positions to the camera offset.
            groundLayer.setPosition((int) cameraX, (int) cameraY);
            // From here on, items are drawn in this order: background fill, ground, spawn marker,
            // walls, player, enemies, shells, minimap and text. Later items cover earlier ones.
            wallLayer.setPosition((int) cameraX, (int) cameraY);

            // Reset the screen if flagged for anything.
            if (clearBackground) {
                // Fills the screen black, so the area around a centered map does not keep old
                // pixels.
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
            }

            groundLayer.paint(g);

            spawnSprite.setPosition(startCol * tileWidth + (int) cameraX, startRow * tileHeight + (int) cameraY); // This is placed in relation to the tile map...
            spawnSprite.paint(g);                          //...so it scrolls with the ground layer seamlessly.

            wallLayer.paint(g);

            if (player.alive) {
                // Uses the final camera, which includes any shake from the shell loop.
                player.offsetX = cameraX;
                player.offsetY = cameraY;

                // The ring is drawn 2 pixels up and to the left of the tank.
                g.drawImage(player.ringImage,
                        player.worldX - 2 + (int) player.offsetX,
                        player.worldY - 2 + (int) player.offsetY,
                        Graphics.TOP | Graphics.LEFT);

                // The frame is (int) direction, so a turn at 12.5 still shows frame 12.
                g.drawImage(player.images[(int) player.direction],
                        player.worldX + (int) player.offsetX,
                        player.worldY + (int) player.offsetY,
                        Graphics.TOP | Graphics.LEFT);

                // health bar above the tank, or inside it on the top row.
                if (player.cellY > 0) {
                    // The bar sits 4 pixels above the tank. On the top row that space would be
                    // outside the map, so the else branch draws the bar inside the tank.
                    player.sprite.setPosition(player.worldX + (int) player.offsetX, player.worldY - 4 + (int) player.offsetY);
                    player.sprite.paint(g);

                    // The bar is two 1 pixel lines, light over dark, barWidth pixels wide.
                    g.setColor(0, 0xfa, 0);
                    // Two 1-pixel rows, light over dark, each barWidth pixels wide.
                    g.fillRect(player.worldX + 1 + (int) player.offsetX,
                            player.worldY - 3 + (int) player.offsetY,
                            player.barWidth, 1);

                    g.setColor(0, 0x96, 0);
                    g.fillRect(player.worldX + 1 + (int) player.offsetX,
                            player.worldY - 2 + (int) player.offsetY,
                            player.barWidth, 1);
                } else {
                    player.sprite.setPosition(player.worldX + (int) player.offsetX, player.worldY + (int) player.offsetY);
                    player.sprite.paint(g);

                    g.setColor(0, 0xfa, 0);
                    g.fillRect(player.worldX + 1 + (int) player.offsetX,
                            player.worldY + 1 + (int) player.offsetY,
                            player.barWidth, 1);

                    g.setColor(0, 0x96, 0);
                    g.fillRect(player.worldX + 1 + (int) player.offsetX,
                            player.worldY + 2 + (int) player.offsetY,
                            player.barWidth, 1);
                }
            }

            // Now it draws the actual moving enemies.
            EnemyTank character;

            for (int i = 0; i < enemies.size(); i++) {
                character = (EnemyTank) enemies.elementAt(i);

                // draw only if onscreen.
                if ((character.pixelX + character.savedOffsetX > -character.width) &
                        (character.pixelX + character.savedOffsetX < screenWidth) &
                        (character.pixelY + character.savedOffsetY > -character.height) &
                        (character.pixelY + character.savedOffsetY < screenHeight)) {
                    // The on-screen test uses the offset saved the last time the tank was drawn.
                    // That offset is then replaced by the current camera for this draw.
                    character.savedOffsetX = cameraX;
                    character.savedOffsetY = cameraY;

                    // The frame is chosen by (int) direction, as for the player.
                    g.drawImage(character.images[(int) character.direction],
                            character.pixelX + (int) character.savedOffsetX,
                            character.pixelY + (int) character.savedOffsetY,
                            Graphics.TOP | Graphics.LEFT);

                    // Same placement as the player's bar, drawn in red shades.
                    if (character.cellY > 0) {
                        character.sprite.setPosition(character.pixelX + (int) character.savedOffsetX, character.pixelY - 4 + (int) character.savedOffsetY);
                        character.sprite.paint(g);

                        g.setColor(0xfa, 0, 0);
                        g.fillRect(character.pixelX + 1 + (int) character.savedOffsetX,
                                character.pixelY - 3 + (int) character.savedOffsetY,
                                character.barWidth, 1);

                        g.setColor(0x96, 0, 0);
                        g.fillRect(character.pixelX + 1 + (int) character.savedOffsetX,
                                character.pixelY - 2 + (int) character.savedOffsetY,
                                character.barWidth, 1);
                    } else {
                        character.sprite.setPosition(character.pixelX + (int) character.savedOffsetX, character.pixelY + (int) character.savedOffsetY);
                        character.sprite.paint(g);

                        g.setColor(0xfa, 0, 0);
                        g.fillRect(character.pixelX + 1 + (int) character.savedOffsetX,
                                character.pixelY + 1 + (int) character.savedOffsetY,
                                character.barWidth, 1);

                        g.setColor(0x96, 0, 0);
                        g.fillRect(character.pixelX + 1 + (int) character.savedOffsetX,
                                character.pixelY + 2 + (int) character.savedOffsetY,
                                character.barWidth, 1);
                    }
                }
            }

            // CYCLE OF DRAWING BULLET
            for (int i = 0; i < shells.size(); i++) {
                Bullet shell = (Bullet) shells.elementAt(i);

                if (shell.kind > 0) {
                    // GENERATE SHOTS
                    if (!shell.exploding) {
                        // The image points up and is turned to the shell's direction.
                        int transform = Sprite.TRANS_NONE;
                        // The shell image points up and is rotated clockwise to match directions
                        // 4, 8 and 12.
                        switch (shell.direction) {
                            case 4:
                                transform = Sprite.TRANS_ROT90; // RIGHT
                                break;
                            case 8:
                                transform = Sprite.TRANS_ROT180; // DOWN
                                break;
                            case 12:
                                transform = Sprite.TRANS_ROT270; // LEFT
                                break;
                            default:
                                break;
                        }

                        // A 24x24 region is drawn, so the direction can be applied as a transform.
                        g.drawRegion(shell.image, // image to clip from
                                0, 0, // x,y of clip upper-left corner
                                24, 24, // width, height of clip
                                transform, // turned to the direction in which the shell was fired
                                (int) (shell.x + cameraX), // where on screen the clip will go
                                (int) (shell.y + cameraY), // where on screen the clip will go
                                Graphics.TOP | Graphics.LEFT);
                    } else if (shell.exploding) {
                        // DISPLAY EXPLOSION OF BULLET AFTER COLLISION
                        shell.sprite.setPosition((int) (shell.x + shell.spriteOffset + cameraX),
                                (int) (shell.y + shell.spriteOffset + cameraY));
                        // The fractional explosion counter is cut down to a frame index.
                        shell.sprite.setFrame((int) shell.explosionFrame);
                        shell.sprite.paint(g);
                    }
                } else {

                    // FIRE ... AND EXPLOSION OF BULLET AFTER COLLISION
                    if (shell.flashVisible) {
                        // Placed from the shell's cell position, shifted 38 pixels up and left of
                        // that cell's corner.
                        shell.flashSprite.setPosition(shell.cellColumn * tileWidth + (int) cameraX - 38, shell.cellRow * tileHeight + (int) cameraY - 38);
                        shell.flashSprite.setFrame((int) shell.flashFrame);
                        shell.flashSprite.paint(g);
                    }
                    // The impact sprite is drawn 5 pixels up and left of the shell position, with
                    // frame (int) animFrame.
                    shell.impactSprite.setPosition((int) (shell.x - 5 + cameraX), (int) (shell.y - 5 + cameraY));
                    shell.impactSprite.setFrame((int) shell.animFrame);
                    shell.impactSprite.paint(g);
                }
            }

            // Displays an overview of the map.
            if (showMinimap) {
                // FILL MINIMAP IMAGE WITH BACKGROUND COLOR
                minimapGraphics.setColor(0x78, 0x82, 0);
                // The whole image is refilled first, because cells holding 0 or 101 draw nothing
                // over the background.
                minimapGraphics.fillRect(0, 0,
                        minimapWidth, minimapHeight);

                // Now run down the map, tile by tile, cell by cell.
                for (int y = 0; y < mapRows; y++)
                    for (int x = 0; x < mapCols; x++) {
                        // Later tests paint over earlier ones, so a start cell holding a tank
                        // shows the tank's color.
                        if (mapData[y][x] == 1) {
                            minimapGraphics.setColor(0x64, 0x46, 0);
                            // x << 1 is x * 2, which maps cell 7 to pixel 14 of the
                            // 2-pixel-per-cell image.
                            minimapGraphics.fillRect(x << 1, y << 1, 2, 2);
                        }
                        if (mapData[y][x] == 2) {
                            minimapGraphics.setColor(0x50, 0x32, 0);
                            minimapGraphics.fillRect(x << 1, y << 1, 2, 2);
                        }
                        if (mapData[y][x] == 3) {
                            minimapGraphics.setColor(0x3c, 0x1e, 0);
                            minimapGraphics.fillRect(x << 1, y << 1, 2, 2);
                        }
                        if (mapData[y][x] == 4) {
                            minimapGraphics.setColor(200, 200, 200);
                            minimapGraphics.fillRect(x << 1, y << 1, 2, 2);
                        }

                        if (x == startCol && y == startRow) {
                            minimapGraphics.setColor(0, 200, 0);
                            minimapGraphics.fillRect(x << 1, y << 1, 2, 2);
                        }

                        if (mapData[y][x] == 100) {
                            minimapGraphics.setColor(0, 255, 0);
                            minimapGraphics.fillRect(x << 1, y << 1, 2, 2);
                        }
                        if (mapData[y][x] == 110) {
                            minimapGraphics.setColor(255, 0, 0);
                            minimapGraphics.fillRect(x << 1, y << 1, 2, 2);
                        }
                    }

                // Drawn in the top-right corner.
                g.drawImage(minimapImage, screenWidth - minimapWidth, 0, Graphics.TOP | Graphics.LEFT);
            }

            if (playerDead) {
                // Cleared here, so the message starts only once per death.
                playerDead = false; // false per once
                showRestartMessage = true;
                // The timer also blocks move input and fire for its duration.
                messageTimer = 150; // 150 frames
            }

            if (showRestartMessage) {
                String restartMessage = "РЕСТАРТ!";

                redFont.drawText(g, restartMessage,
                        screenCenterX - (redFont.measureText(restartMessage) / 2),
                        screenCenterY - textHeight);

                // The timer is set to 150 and drops to 149 in the same frame. It reaches -1 on the
                // 151st frame, and the level is then reloaded.
                --messageTimer;
                // Restart this level once the timer runs out.
                if (messageTimer < 0) {
                    showRestartMessage = false;
                    // Reloads the same level number, which builds a new PlayerTank with full
                    // health at the start cell.
                    loadLevel(level);
                }
            }

            // Decide if we've won yet.
            if (enemies.isEmpty() && (level < 5)) {
                // Shown for levels 1 to 4 once no enemies are left, until key 1 is pressed.
                String levelMessage1 = "Уровень пройден!";
                String levelMessage2 = "жми 1";

                greenFont.drawText(g, levelMessage1,
                        screenCenterX - (greenFont.measureText(levelMessage1) / 2),
                        screenCenterY - textHeight);

                greenFont.drawText(g, levelMessage2,
                        screenCenterX - (greenFont.measureText(levelMessage2) / 2),
                        screenCenterY - (textHeight / 2) + 5);

                if (key1Pressed) {
                    // loadLevel builds the next level in this same frame.
                    ++level;
                    // load the new level.
                    loadLevel(level);
                }
            } else {
                // On level 5, clearing all enemies only shows the final message, and no further
                // level is loaded.
                if ((level == 5) && enemies.isEmpty()) {
                    String levelMessage = "Ты прошёл игру=)";
                    greenFont.drawText(g, levelMessage,
                            screenCenterX - (greenFont.measureText(levelMessage) / 2),
                            screenCenterY - textHeight);
                }
            }

            // show remaining enemy tanks in top corner of screen
            redFont.drawText(g, "Tanks:" + enemies.size(), 0, 0);
        } catch (Throwable t) {
            // Draws the exception's text at x -20, so the frame shows it instead of the loop
            // stopping.
            greenFont.drawText(g, t + "", -20, 0);
        }

        long elapsedTime = System.currentTimeMillis() - startTime;

        // keep each frame at least 12 ms long.
        try {
            // 0x0c is 12. A frame that took 5 ms sleeps 7 ms, and a frame that took 12 ms or more
            // does not sleep.
            Thread.sleep(elapsedTime > 0x0c ? 0 : 0x0c - elapsedTime);
        } catch (InterruptedException ie) {
        }

        // schedule the next frame.
        repaint();
    }


    /**
     * Both switches run for each press. The first maps the key to a game action flag, and the
     * second checks the raw key code for 1 and pound.
     */
    public final void keyPressed(int keyCode) {
        gameAction = getGameAction(keyCode);

        switch (gameAction) {
            case Canvas.UP:
                upPressed = true;
                break;
            case Canvas.LEFT:
                leftPressed = true;
                break;
            case Canvas.RIGHT:
                rightPressed = true;
                break;
            case Canvas.DOWN:
                downPressed = true;
                break;
            case Canvas.FIRE:
                firePressed = true;
                break;
            default:
                break;
        }
        switch (keyCode) {
            case Canvas.KEY_NUM1:
                key1Pressed = true;
                break;
            case Canvas.KEY_POUND:
                // Toggled on press only. keyReleased ignores pound, so one press gives one toggle.
                showMinimap = !showMinimap;
                break;
            case Canvas.KEY_NUM3:
                return;
            default:
                break;
        }
    }

    /**
     * Clears the same flags that keyPressed sets, so a direction counts as held until release.
     */
    public final void keyReleased(int keyCode) {
        gameAction = getGameAction(keyCode);

        switch (gameAction) {
            case Canvas.UP:
                upPressed = false;
                break;
            case Canvas.LEFT:
                leftPressed = false;
                break;
            case Canvas.RIGHT:
                rightPressed = false;
                break;
            case Canvas.DOWN:
                downPressed = false;
                break;
            case Canvas.FIRE:
                firePressed = false;
                break;
            default:
                break;
        }
        switch (keyCode) {
            case Canvas.KEY_NUM1:
                key1Pressed = false;
                break;
            case Canvas.KEY_NUM3:
                return;
            default:
                break;
        }
    }

    // Clears tiles off the map by resetting both the internal model
    // and the wall layer.
    public static void clearTile(int col, int row) {
        // Writes to both the grid and the wall layer, so collision and drawing agree.
        mapData[row][col] = 0;
        wallLayer.setCell(col, row, 0);
    }

    public static void setTile(int col, int row, int tile) {
        // The same value is used as the map code and as the wall tile index. It is cast to byte to
        // fit mapData.
        mapData[row][col] = (byte) tile;
        wallLayer.setCell(col, row, tile);
    }

}
