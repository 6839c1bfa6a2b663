/*
 * Reads a numbered level file into a grid of wall cells and builds the two tile layers shown for
 * it. The file gives width and height as bytes, then one byte per cell, row by row. Values above 4
 * are markers that leave an empty cell: 5 sets the player's start, and 6 and 7 add enemies of kind
 * 1 and 2 through GameCanvas. The constructor must run first, since buildWalls copies cells into a
 * wall layer and buildGrass uses the same width and height for randomly chosen tiles 1 or 2.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

public final class Level {

    int width;
    int height;
    // Walls and grass are cut in tiles of 24 by 24 pixels.
    int tileWidth = 24;
    int tileHeight = 24;
    private DataInputStream input;
    int startCol;
    int startRow;
    byte[][] cells = null;


    public Level(int levelNumber) {
        try {
            // Level 3 reads the resource /map03.lvl.
            this.input = new DataInputStream(this.getClass().getResourceAsStream("/map0" + levelNumber + ".lvl"));
            this.width = this.input.readByte();
            this.height = this.input.readByte();
            this.cells = new byte[this.height][this.width];

            for (int row = 0; row < this.height; ++row) {
                for (int col = 0; col < this.width; ++col) {
                    this.cells[row][col] = this.input.readByte();
                    byte cellType;
                    // Values 0 to 4 are kept as wall tile indexes, and 0 leaves the cell empty.
                    if ((cellType = this.cells[row][col]) > 4) {
                        this.cells[row][col] = 0;
                        switch (cellType) {
                            case 5:
                                this.startCol = col;
                                this.startRow = row;
                                break;
                            case 6:
                                // Enemies are registered while the file is read, before any layer
                                // is built.
                                GameCanvas.addEnemy(col, row, 1);
                                break;
                            case 7:
                                GameCanvas.addEnemy(col, row, 2);
                        }
                    }
                }
            }

            this.input.close();
        } catch (IOException e) {
            ;
        }

    }

    public final TiledLayer buildGrass() {
        TiledLayer layer = null;

        try {
            layer = new TiledLayer(this.width, this.height, Image.createImage("/grass.png"), 24, 24);
        } catch (IOException e) {
            ;
        }

        for (int row = 0; row < this.height; ++row) {
            for (int col = 0; col < this.width; ++col) {
                layer.setCell(col, row, RandomUtil.randomInt(1, 2));
            }
        }

        return layer;
    }

    public final TiledLayer buildWalls() {
        TiledLayer layer = null;

        try {
            layer = new TiledLayer(this.width, this.height, Image.createImage("/walls.png"), 24, 24);
        } catch (IOException e) {
            ;
        }

        for (int row = 0; row < this.height; ++row) {
            for (int col = 0; col < this.width; ++col) {
                layer.setCell(col, row, this.cells[row][col]);
            }
        }

        return layer;
    }
}
