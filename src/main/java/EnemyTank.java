/*
 * Drives one enemy tank on the shared grid GameCanvas.mapData, with update run once per game tick.
 * When the tank is idle and facing its target, it picks a step: modes 1 to 4 mean up, right, down
 * or left. A free cell (0) ahead is reserved with 111, and a blocked one leads to another random
 * direction. A move advances one pixel per tick until a whole tile is crossed; the tank then marks
 * its new cell 110 and passes the cell it left to GameCanvas.clearTile. Facing turns by half a
 * step per tick. Last, the tank scans along its barrel for the player's value 100 or 101 and, on a
 * hit, enters firing mode 5.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class EnemyTank {

    int pixelX;
    int pixelY;
    int cellX;
    int cellY;
    /**
     * 100 for kind 1 and 180 for any other kind; it is also the maximum that the health bar uses.
     */
    private int initialHealth;
    int health;
    private int kind;
    final int width;
    final int height;
    private int halfWidth;
    private int halfHeight;
    /**
     * Facing on a 16-step scale: 0 up, 4 right, 8 down, 12 left. It changes by 0.5 per tick while
     * turning; 16 appears only for an instant in the turn from up to left.
     */
    float direction = 0.0F;
    int targetDirection;
    /**
     * Pixels moved in the current horizontal step. The step ends when this equals
     * GameCanvas.tileWidth; verticalTicks works the same way with tileHeight.
     */
    private int horizontalTicks;
    private int verticalTicks;
    private boolean movingUp;
    private boolean movingRight;
    private boolean movingDown;
    private boolean movingLeft;
    /**
     * These two flags force the wrap-around turns between up and left. turnStarted counts down
     * from 16 to 12, and turnReversed counts up from 12, wrapping to 0 once 15 is passed.
     */
    private boolean turnStarted = false;
    private boolean turnReversed = false;
    Image[] images;
    Sprite sprite;
    private int fireTimer;
    private int fireStep;
    boolean dead;
    /**
     * 1 to 4 choose a move up, right, down or left; 5 means fire.
     */
    private int mode;
    int lastShotDirection;
    private boolean needsNewMode = true;
    /**
     * Counts completed steps since the player was last seen. Above 5 it forces a fresh random
     * mode.
     */
    int idleCounter;
    /**
     * Number of cells the barrel scan looks ahead along either axis.
     */
    private int sightRange = 10;
    private int maxHealth;
    private int displayHealth;
    private int maxBarWidth;
    private int healthPercent;
    int barWidth;
    /**
     * Camera values saved at the start of update and written back before its death and sighting
     * steps, so GameCanvas.cameraX and cameraY leave the movement part as they came in.
     */
    float savedOffsetX;
    float savedOffsetY;


    /**
     * The pixel position is the cell times the size of the first shared tank frame, and the bar is
     * two pixels narrower than the frame.
     */
    public EnemyTank(int cellX, int cellY, int kind) {
        this.cellX = cellX;
        this.cellY = cellY;
        this.kind = kind;

        if (this.kind == 1) {
            this.initialHealth = 100;
        } else {
            this.initialHealth = 180;
        }

        this.fireStep = 2;

        this.health = this.initialHealth;
        this.images = GameCanvas.tankFrames;
        this.sprite = GameCanvas.healBarSprite;

        this.width = this.images[0].getWidth();
        this.height = this.images[0].getHeight();
        this.halfWidth = this.width / 2;
        this.halfHeight = this.height / 2;

        this.pixelX = this.cellX * this.width;
        this.pixelY = cellY * this.height;

        this.maxHealth = this.initialHealth;
        this.maxBarWidth = this.width - 2;

        System.gc();
    }


    /**
     * Runs one tick in this order: step choice, firing, movement, turning, health bar, death, then
     * sighting. Later steps see the state that earlier ones set in the same tick.
     */
    public final void update() {
        this.savedOffsetX = GameCanvas.cameraX;
        this.savedOffsetY = GameCanvas.cameraY;

        // A new step is chosen only when the tank faces its target and sits between no cells, so
        // it never changes course in the middle of a move.
        if (this.direction == this.targetDirection && this.horizontalTicks == 0 && this.verticalTicks == 0) {
            // ИИ врага: выбор следующего шага

            if (this.mode == 2) {
                // Идти вправо
                this.targetDirection = 4;
                if (this.cellX + 1 < GameCanvas.mapCols) {
                    if (GameCanvas.mapData[this.cellY][this.cellX + 1] == 0) {
                        // If the tank is not yet facing right, only targetDirection is set here.
                        // The turn below runs first, and the move starts on a later tick when this
                        // check passes.
                        if (this.direction == 4.0F) {
                            this.movingRight = true;
                            // Reserving the destination with 111 stops other enemies from picking
                            // it, because they move only into cells holding 0.
                            GameCanvas.mapData[this.cellY][this.cellX + 1] = 111;
                        }
                    } else {
                        // A blocked cell draws a random mode from 1 to 4, with a repeat of right
                        // turned into down. The blocks run in the order right, left, up, down, so
                        // a new mode belonging to a later block is tried in this same tick.
                        this.mode = RandomUtil.randomInt(1, 4);
                        if (this.mode == 2) {
                            this.mode = 3;
                        }
                    }
                } else {
                    // At the map edge the mode is redrawn further down in this tick.
                    this.needsNewMode = true;
                }
            }

            if (this.mode == 4) {
                // Идти влево
                this.targetDirection = 12;
                if (this.cellX - 1 >= 0) {
                    if (GameCanvas.mapData[this.cellY][this.cellX - 1] == 0) {
                        if (this.direction == 12.0F) {
                            this.movingLeft = true;
                            GameCanvas.mapData[this.cellY][this.cellX - 1] = 111;
                        }
                    } else {
                        this.mode = RandomUtil.randomInt(1, 4);
                        if (this.mode == 4) {
                            this.mode = 1;
                        }
                    }
                } else {
                    this.needsNewMode = true;
                }
            }

            if (this.mode == 1) {
                // Идти вверх
                this.targetDirection = 0;
                if (this.cellY - 1 >= 0) {
                    if (GameCanvas.mapData[this.cellY - 1][this.cellX] == 0) {
                        if (this.direction == 0.0F) {
                            this.movingUp = true;
                            GameCanvas.mapData[this.cellY - 1][this.cellX] = 111;
                        }
                    } else {
                        this.mode = RandomUtil.randomInt(1, 4);
                        if (this.mode == 1) {
                            this.mode = 2;
                        }
                    }
                } else {
                    this.needsNewMode = true;
                }
            }

            if (this.mode == 3) {
                // Идти вниз
                this.targetDirection = 8;
                if (this.cellY + 1 < GameCanvas.mapRows) {
                    if (GameCanvas.mapData[this.cellY + 1][this.cellX] == 0) {
                        if (this.direction == 8.0F) {
                            this.movingDown = true;
                            GameCanvas.mapData[this.cellY + 1][this.cellX] = 111;
                        }
                    } else {
                        this.mode = RandomUtil.randomInt(1, 4);
                        if (this.mode == 3) {
                            this.mode = 4;
                        }
                    }
                } else {
                    this.needsNewMode = true;
                }
            }
        }

        if (this.idleCounter > 5) {
            this.needsNewMode = true;
            this.idleCounter = 0;
        }

        if (this.needsNewMode) {
            this.mode = RandomUtil.randomInt(1, 4);
            this.needsNewMode = false;
        }

        // In mode 5 the timer rises by fireStep (2) each tick and is clamped at 50, so a shot
        // comes after 25 ticks spent in this mode.
        if (this.mode == 5) {
            // Огонь
            this.fireTimer += this.fireStep;
            if (this.fireTimer > 50) {
                this.fireTimer = 50;
            }

            if (this.fireTimer == 50) {
                this.fireTimer = 0;
                // A shell is fired only when the tank faces exactly along an axis and the cell
                // ahead lies inside the map. The shell's kind matches the tank's kind, and its
                // owner value is 2.
                if (this.direction == 0.0F && this.cellY - 1 >= 0) {
                    // Стреляет вверх
                    GameCanvas.shells.addElement(new Bullet(this.kind, 2, 0, this.pixelX, this.pixelY));
                } else if (this.direction == 4.0F && this.cellX + 1 < GameCanvas.mapCols) {
                    // Стреляет вправо
                    GameCanvas.shells.addElement(new Bullet(this.kind, 2, 4, this.pixelX, this.pixelY));
                }

                // This check is separate from the pair above, but the facing values cannot match
                // both, so a tick makes at most one shot.
                if (this.direction == 8.0F && this.cellY + 1 < GameCanvas.mapRows) {
                    // Стреляет вниз
                    GameCanvas.shells.addElement(new Bullet(this.kind, 2, 8, this.pixelX, this.pixelY));
                } else if (this.direction == 12.0F && this.cellX - 1 >= 0) {
                    // Стреляет влево
                    GameCanvas.shells.addElement(new Bullet(this.kind, 2, 12, this.pixelX, this.pixelY));
                }
            }
        }

        // Example: moving right from pixelX 24, after tileWidth ticks pixelX is 48. With a
        // 24-pixel tile and a half width of 12, (48 + 12) / 24 gives cell 2.
        if (this.movingRight) {
            ++this.horizontalTicks;
            ++this.pixelX;
            if (this.horizontalTicks == GameCanvas.tileWidth) {
                this.movingRight = false;
                this.horizontalTicks = 0;
                this.cellX = (this.pixelX + this.halfWidth) / GameCanvas.tileWidth;
                // On arrival the reservation 111 becomes 110, and the wall layer is emptied at the
                // new cell.
                GameCanvas.mapData[this.cellY][this.cellX] = 110;
                GameCanvas.wallLayer.setCell(this.cellX, this.cellY, 0);
                GameCanvas.clearTile(this.cellX - 1, this.cellY);
                // Each completed step counts toward the idle limit of 5.
                ++this.idleCounter;
            }
        }

        if (this.movingLeft) {
            ++this.horizontalTicks;
            --this.pixelX;
            if (this.horizontalTicks == GameCanvas.tileWidth) {
                this.movingLeft = false;
                this.horizontalTicks = 0;
                this.cellX = (this.pixelX + this.halfWidth) / GameCanvas.tileWidth;
                GameCanvas.mapData[this.cellY][this.cellX] = 110;
                GameCanvas.wallLayer.setCell(this.cellX, this.cellY, 0);
                GameCanvas.clearTile(this.cellX + 1, this.cellY);
                ++this.idleCounter;
            }
        }

        if (this.movingUp) {
            ++this.verticalTicks;
            --this.pixelY;
            if (this.verticalTicks == GameCanvas.tileHeight) {
                this.movingUp = false;
                this.verticalTicks = 0;
                this.cellY = (this.pixelY + this.halfHeight) / GameCanvas.tileHeight;
                GameCanvas.mapData[this.cellY][this.cellX] = 110;
                GameCanvas.wallLayer.setCell(this.cellX, this.cellY, 0);
                GameCanvas.clearTile(this.cellX, this.cellY + 1);
                ++this.idleCounter;
            }
        }

        if (this.movingDown) {
            ++this.verticalTicks;
            ++this.pixelY;
            if (this.verticalTicks == GameCanvas.tileHeight) {
                this.movingDown = false;
                this.verticalTicks = 0;
                this.cellY = (this.pixelY + this.halfHeight) / GameCanvas.tileHeight;
                GameCanvas.mapData[this.cellY][this.cellX] = 110;
                GameCanvas.wallLayer.setCell(this.cellX, this.cellY, 0);
                GameCanvas.clearTile(this.cellX, this.cellY - 1);
                ++this.idleCounter;
            }
        }

        // Turns by 0.5 per tick toward targetDirection, so a quarter turn takes 8 ticks. Only the
        // turn between up (0) and left (12) crosses the wrap, and the flags make it go the short
        // way.
        if (this.direction != this.targetDirection) {
            if (this.targetDirection == 12 && this.direction == 0.0F) {
                this.turnStarted = true;
                this.direction = 16.0F;
            }

            if (this.targetDirection == 0 && this.direction == 12.0F) {
                this.turnReversed = true;
            }

            if (this.targetDirection > this.direction || this.turnReversed) {
                this.direction += 0.5F;
                if (this.direction > 15.0F) {
                    // Passing 15 wraps to 0, which ends the turn from left to up.
                    this.direction = 0.0F;
                }
            } else if (this.targetDirection < this.direction || this.turnStarted) {
                this.direction -= 0.5F;
                if (this.direction < 0.0F) {
                    this.direction = 0.0F;
                }
            }

            if (this.direction == this.targetDirection) {
                this.turnStarted = false;
                this.turnReversed = false;
            }
        }

        // Example: health 45 of 100 with a 24-pixel frame gives 45 percent of 22, which integer
        // division makes a barWidth of 9.
        this.displayHealth = this.health;
        this.healthPercent = this.displayHealth * 100 / this.maxHealth;
        this.barWidth = this.maxBarWidth * this.healthPercent / 100;
        
        GameCanvas.cameraX = this.savedOffsetX;
        GameCanvas.cameraY = this.savedOffsetY;

        // On death, ground tiles 1 to 4 under the tank's centre become a random tile 5 or 6. The
        // tank's cell and any cell it was moving into are set to 0, an explosion is queued at its
        // pixel position, and dead is set.
        if (this.health <= 0) {
            int cell;
            if ((cell = GameCanvas.groundLayer.getCell((this.pixelX + this.halfWidth) / GameCanvas.tileWidth, (this.pixelY + this.halfHeight) / GameCanvas.tileHeight)) == 1 || cell == 2 || cell == 3 || cell == 4) {
                GameCanvas.groundLayer.setCell((this.pixelX + this.halfWidth) / GameCanvas.tileWidth, (this.pixelY + this.halfHeight) / GameCanvas.tileHeight, RandomUtil.randomInt(5, 6));
            }

            GameCanvas.mapData[this.cellY][this.cellX] = 0;
            int dx = 0;
            int dy = 0;
            if (this.movingRight) {
                dx = 1;
            } else if (this.movingLeft) {
                dx = -1;
            }

            if (this.movingDown) {
                dy = 1;
            } else if (this.movingUp) {
                dy = -1;
            }

            // Frees the reserved destination. When the tank is not moving, dx and dy are 0 and
            // this clears the same cell again.
            GameCanvas.mapData[this.cellY + dy][this.cellX + dx] = 0;
            GameCanvas.shells.addElement(new Bullet(0, 0, 0, this.pixelX, this.pixelY));
            this.dead = true;
        }

        // Mode 5 lasts one tick. The tank goes back to the mode for the direction where the player
        // was seen, and the scan below sets 5 again if the player is still in line.
        if (this.mode == 5) {
            this.mode = this.lastShotDirection;
        }

        // The scan runs only when the tank faces exactly up, right, down or left; in the middle of
        // a turn the method returns here.
        int tileX = this.cellX;
        int tileY = this.cellY;
        int dx = 0;
        int dy = 0;
        if (this.direction == 0.0F) {
            dy = -1;
        } else if (this.direction == 8.0F) {
            dy = 1;
        } else if (this.direction == 12.0F) {
            dx = -1;
        } else {
            if (this.direction != 4.0F) {
                return;
            }

            dx = 1;
        }

        // Поиск игрока по линии ствола до первой стены
        do {
            // Each pass steps one cell along the barrel. The loop ends at a wall value from 1 to
            // 4, while reserved and occupied tank cells do not block the view.
            tileX += dx;
            tileY += dy;
            if (tileY < 0 || tileY + 1 > GameCanvas.mapRows || tileX < 0 || tileX + 1 > GameCanvas.mapCols || Math.abs(this.cellX - tileX) > this.sightRange || Math.abs(this.cellY - tileY) > this.sightRange) {
                return;
            }

            // The mode set for firing matches the direction of the scan: 2 for right, 4 for left,
            // 1 for up and 3 for down.
            if (GameCanvas.mapData[tileY][tileX] == 100 || GameCanvas.mapData[tileY][tileX] == 101) {
                if (dx == 1) {
                    this.lastShotDirection = 2;
                } else if (dx == -1) {
                    this.lastShotDirection = 4;
                }

                if (dy == -1) {
                    this.lastShotDirection = 1;
                } else if (dy == 1) {
                    this.lastShotDirection = 3;
                }

                this.mode = 5;
                this.idleCounter = 0;
                return;
            }
        } while (GameCanvas.mapData[tileY][tileX] != 1 && GameCanvas.mapData[tileY][tileX] != 2 && GameCanvas.mapData[tileY][tileX] != 3 && GameCanvas.mapData[tileY][tileX] != 4);
    }
}
